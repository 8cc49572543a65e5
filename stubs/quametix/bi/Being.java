// Stand-in for the game host's API: a team's creature, driven by the host.
package quametix.bi;

public interface Being extends Entity {
	Event makeTurn(BeingInterface bi);

	void processEvent(BeingInterface bi, Event event);

	String getName();

	String getOwnerName();

	void reinit(UserGameInfo gameInfo);

	BeingParams getParams();
}
