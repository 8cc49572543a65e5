// Stand-in for the game host's API: what a creature sees of one cell.
package quametix.bi;

import java.util.function.Predicate;

public interface PointInfo {
	Location getLocation();

	float getCount(Being being);

	float getGrowthRate(Being being);

	float getMaxCount(Being being);

	/** Ids of the creatures on the cell, the asker included; a null filter takes them all. */
	Integer[] getEntities(Being being, Predicate<Integer> filter);
}
