/*
 * Orders locations by bi.distance from the fixed reference loc0, so an ascending sort puts the
 * nearest first; equal distances compare as 0.
 */
package quametix.beings.Yeties;

import java.util.Comparator;

import quametix.bi.BeingInterface;
import quametix.bi.Location;

public class LocationComparator implements Comparator<Location> {
	private BeingInterface bi;
	private Location loc0;

	public LocationComparator (BeingInterface bi, Location loc0)
	{
		this.bi = bi;
		this.loc0 = loc0;
	}
    public int compare (Location loc1, Location loc2 )
    {    	
    	
    	return Float.compare(bi.distance(loc0, loc1), 
    			       bi.distance(loc0, loc2) );
    }
}
