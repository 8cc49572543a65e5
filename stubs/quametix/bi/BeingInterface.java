// Stand-in for the game host's API: what a creature may ask the host. Ids are the host's creature
// ids; the asking creature is passed first.
package quametix.bi;

import java.util.List;

public interface BeingInterface {
	PointInfo getPointInfo(Being being);

	/** The 8 cells around the creature. */
	List<PointInfo> getNeighbourInfo(Being being);

	float getEnergy(Being being);

	float getMass(Being being, int id);

	/** One object per team: creatures of one team share the same reference. */
	Object getOwner(Being being, Integer id);

	int getId(Being being);

	Location getLocation(Entity entity);

	/** Square distance on the wrap-around map: the larger of the two axis distances. */
	float distance(Location a, Location b);

	Location createLocation(int x, int y);

	/** Every cell within the creature's speed S, its own included. */
	List<Location> getReachableLocations(Being being);

	int getTurnsCount();

	void log(Being being, String text);
}
