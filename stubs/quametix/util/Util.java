// Stand-in for the game host's utilities: random numbers and the host's log.
package quametix.util;

import java.util.Random;

public class Util {
	private static final Random random = new Random();

	/** A random int from 0 to n-1. */
	public static int rnd(int n) {
		return random.nextInt(n);
	}

	public static void log(String text) {
		System.out.println(text);
	}

	/** The host seeds each game, so that a game with the same seed plays the same. */
	public static void seed(long seed) {
		random.setSeed(seed);
	}
}
