// Stand-in for the game host's API: what the host tells a team at a game's start.
package quametix.bi;

public class UserGameInfo {
	public final String kind;
	public final int maxTurns;

	public UserGameInfo(String kind, int maxTurns) {
		this.kind = kind;
		this.maxTurns = maxTurns;
	}
}
