// Stand-in for the game host's API: the size of the map being played.
package quametix.bi;

public class Constants {
	private static int width;
	private static int height;

	public static int getWidth() {
		return width;
	}

	public static int getHeight() {
		return height;
	}

	/** Set by the host for each new map. */
	public static void setSize(int width, int height) {
		Constants.width = width;
		Constants.height = height;
	}
}
