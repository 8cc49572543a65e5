/*
 * Keeps a per-cell picture of a wrapping map for the yeti beings. analyzePoints fills it from
 * observed PointInfo: which cells are explored, which grow food and of which class (golden, medium
 * or simple), and the energy seen there. setEnemyPowerInfo adds enemy masses per cell. The source
 * lists built by analyzePoints feed the getNearest* lookups and addGuard, which hands out guard
 * posts by raising guards_count until the per-class limit from the setMax*Guard methods is
 * reached; delGuard releases a post. The exploration helpers search outward for unexplored cells,
 * wrapping neighbourhood coordinates modulo the map size.
 */
package quametix.beings.Yeties;

import java.util.ArrayList;
import java.util.List;

import quametix.bi.Being;
import quametix.bi.BeingInterface;
import quametix.bi.Entity;
import quametix.bi.Location;
import quametix.bi.PointInfo;
import quametix.util.Util;

public class Field {

	/**
	 * Per-cell grids indexed [x][y] and sized max_x by max_y in the constructor. Once a cell
	 * becomes a source, exactly one of golden, medium or simple is also set for it.
	 */
	public boolean[][] is_explored;
	public boolean[][] is_source;
	public boolean[][] is_golden;
	public boolean[][] is_medium;
	public boolean[][] is_simple;
	/**
	 * Guard posts handed out per cell by addGuard and taken back by delGuard, compared against the
	 * MAX_*_GUARDS limit of the cell's class.
	 */
	public int[][] guards_count;
	private List<Yeti_2>[][] guards;
	/**
	 * Last observed count at the cell, reduced by one when it was at least 1.
	 */
	public float[][] energy;
	private boolean[][] occupied;
	/**
	 * Null until setEnemyPowerInfo records that cell; the getEnemy* readers dereference it without
	 * a check.
	 */
	MyPointInfo [][] enemies;
	
	/**
	 * These limits stay 0 until the setters run, and addGuard only offers a site whose count is
	 * below the limit, so a 0 limit blocks every site with a count of 0 or more.
	 */
	public int MAX_GOLDEN_GUARDS;
	public int MAX_MEDIUM_GUARDS;
	public int MAX_SIMPLE_GUARDS;
	
	/**
	 * Each source cell is appended once, because is_source then keeps analyzePoints from
	 * classifying it again.
	 */
	private  List<Location> golden;
	private  List<Location> medium;
	private  List<Location> simple_source;
	
	private int max_x;
	private int max_y;
	/**
	 * Exploration progress of this Field's own map.
	 */
	private boolean all_explored = false;
	/**
	 * Counts distinct explored cells; enoughExplored uses it, and analyzePoints sets all_explored
	 * once it equals max_x*max_y.
	 */
	private int fields_explored = 0;
	
	public Field(int x, int y)
	{
		max_x = x;
		max_y = y;
		
		is_explored = new boolean[max_x][max_y];
		is_source = new boolean [max_x][max_y];
		is_golden = new boolean [max_x][max_y];
		is_medium = new boolean [max_x][max_y];
		is_simple = new boolean [max_x][max_y];
		energy = new float [max_x][max_y];
		occupied = new boolean [max_x][max_y];
		enemies = new MyPointInfo[max_x][max_y];
		guards_count = new int [max_x][max_y];
		guards = new ArrayList[max_x][max_y];
		golden = new ArrayList<Location>();
		medium = new ArrayList<Location>();
		simple_source = new ArrayList<Location>();
		
		int i,j;
		for (i=0; i< max_x; i++)
			for (j=0; j<max_y; j++)
			{
				is_explored[i][j] = false;
				is_source[i][j] = false;
				is_golden[i][j] = false;
				is_medium[i][j] = false;
				is_simple [i][j] =false;
				energy[i][j] = 0;
				guards_count[i][j]=0;
				occupied[i][j] = false;
				guards[i][j] = null;
				enemies[i][j] = null;
			}
	}
	
	synchronized public void setOccupied ( Location loc)
	{
		occupied[loc.getX()][loc.getY()]=true;
	}

	synchronized public void clearOccupied ( Location loc)
	{
		occupied[loc.getX()][loc.getY()]=false;
	}	
	
	synchronized public void setMaxGoldedGuard (int number)
	{
		MAX_GOLDEN_GUARDS = number;
	}
	
	synchronized public void setMaxMediumGuard (int number)
	{
		MAX_MEDIUM_GUARDS = number;
	}

	synchronized public void setMaxSimpleGuard (int number)
	{
		MAX_SIMPLE_GUARDS = number;
	}
	
	public Boolean isGolden (Location loc)
	{
		return is_golden[loc.getX()][loc.getY()];
	}

	public Boolean isMedium (Location loc)
	{
		return is_medium[loc.getX()][loc.getY()];
	}
	
	public Boolean isSimple (Location loc)
	{
		return is_simple[loc.getX()][loc.getY()];
	}

	/**
	 * Scans the 5x5 block around the target. It prefers cells that are free, not a source and
	 * exactly distance 2 away by bi.distance, picking one at random. Failing that, it returns the
	 * first free cell in scan order, which may be a source or the target itself, and null if all
	 * 25 are occupied.
	 */
	public Location selectAssemblyPoint(Location target_location, BeingInterface bi)
	{
		int target_x = target_location.getX();
		int target_y = target_location.getY();
		int distance =2;
		List<Location> list = new ArrayList<Location>(); 
		
		int x,y;
		for (x = - distance; x <= distance; x++)
			for (y= -distance; y <= distance; y++)
			{
				// Adding max_x keeps the value non-negative before %: target x 0 with offset -2 on
				// a 30-wide map gives (30+0-2)%30 = 28.
				int tx = (max_x + target_x+x)%max_x;
				int ty = (max_y + target_y+y)%max_y;
				if (!occupied[tx][ty] && ! is_source[tx][ty] && 
						bi.distance(target_location, bi.createLocation(tx, ty)) == distance) 
				{
					Location potential_point = bi.createLocation(tx, ty); 
					list.add(potential_point);
				}
			}
		if (list.size() > 0)
			return list.get(Util.rnd(list.size()));
		else
		{
			for (x = - distance; x <= distance; x++)
				for (y= -distance; y <= distance; y++)
				{
					int tx = (max_x + target_x+x)%max_x;
					int ty = (max_y + target_y+y)%max_y;
					if (!occupied[tx][ty])
					{
						return bi.createLocation(tx,ty); 
					}
				}
		}
		return null;
	}
	
	public synchronized Location addGoldenGuard (BeingInterface bi, Being guard)
	{		
		return addGuard(bi, guard, golden, MAX_GOLDEN_GUARDS);
	}
		
	public synchronized Location addMediumGuard (BeingInterface bi, Being guard)
	{		
		return addGuard(bi, guard, medium, MAX_MEDIUM_GUARDS);
	}
	
	public synchronized Location addSimpleGuard (BeingInterface bi, Being guard)
	{		
		return addGuard(bi, guard, simple_source, MAX_SIMPLE_GUARDS);
	}
	
	/**
	 * Sites that already hold max_guards posts, or are occupied, go into guard_list, which
	 * getNearest treats as forbidden. The nearest remaining site gets its count raised. Example:
	 * max_guards 2, site A at 2 and site B at 1, so only B qualifies and rises to 2. Returns null
	 * when no site is left.
	 */
	synchronized public Location addGuard (BeingInterface bi, Being guard, List<Location> list, int max_guards)
	{
		List<Location> guard_list = new ArrayList<Location>();
		Location guard_loc = bi.getLocation(guard);
				
		for (Location loc: list)
		{
			if (guards_count[loc.getX()][loc.getY()]<max_guards &&
					!occupied[loc.getX()][loc.getY()] )
			{
				// still has room for a guard, stays selectable
			}
			else
			{
				guard_list.add(loc);				
			}
		}

		Location nearest = getNearest(guard_loc, list, guard_list, bi);			
		
		if (nearest!=null)
		{
			guards_count[nearest.getX()][nearest.getY()]++;
			return nearest;
		}
		else
			return null;
	}
	
	public boolean enoughGoldFound () 
	{
		int free_gold = 0;
		for(Location loc: golden)
		{
			if (!occupied[loc.getX()][loc.getY()])
				free_gold++;
		}
		// Needs at least three golden sites not marked occupied.
		if ( free_gold >= 3)
			return true;
		else
			return false;
	}
	
	public boolean enoughExplored ()
	{
		// The ratio must exceed 0.95: on a 20 by 20 map, 381 of 400 cells (0.9525) passes and 380
		// (exactly 0.95) does not.
		if (((float) fields_explored / (max_x*max_y)) >0.95)
			return true;
		else
			return false;
	}
	
	synchronized public void setEnemyPowerInfo(BeingInterface bi, Yeti_2 yeti, Location loc, int power, List<Integer> list)
	{
		int x = loc.getX();
		int y = loc.getY();
		
		// Replaces any earlier record at this cell, so only the latest list of animals and their
		// masses counts.
		enemies[x][y] = new MyPointInfo();
		
		for (Integer animal: list)
		{
			enemies[x][y].add(animal, bi.getMass(yeti, animal));
		}
	}
	
	public float getTotalEnemyMass(Location loc)
	{
		// Throws NullPointerException unless setEnemyPowerInfo has already recorded this cell.
		return enemies[loc.getX()][loc.getY()].getEnemyTotalMass();
	}
	
	public List<Integer> getEnemyIdList (Location loc)
	{
		return enemies[loc.getX()][loc.getY()].getEnemyList();
	}
	
	public float getEnemyMass(Location loc, Integer id)
	{
		return enemies[loc.getX()][loc.getY()].getEnemyMass(id);
	}
	
	synchronized public void delGuard (BeingInterface bi, Being guard ,Location loc)
	{
		// There is no floor here, so each call should match an earlier addGuard that returned this
		// same location.
		guards_count[loc.getX()][loc.getY()]--;
	}
	
	synchronized public int getGuardsNumber (Location loc)
	{
		return guards_count[loc.getX()][loc.getY()];
	}
	
	public boolean atGolden (BeingInterface bi, Entity bk)
	{
		Location loc = bi.getLocation(bk);
		// Uses Location equality, so the being must stand exactly on a recorded golden cell.
		return golden.contains(loc);
	}

	public boolean atMedium (BeingInterface bi, Entity bk)
	{
		Location loc = bi.getLocation(bk);
		return medium.contains(loc);
	}
	
	public List<Location> getGolden ()
	{
		return golden;
	}

	public List<Location> getSimpleSource()
	{
		return simple_source;
	}
	
	public void setGuardsCountList ( int [][] list)
	{
		guards_count = list;
	}
	
	public void setGuardsList (List<Yeti_2> [][] list)
	{
		guards = list;
	}
	
	public List<Yeti_2> getGuards(Location loc)
	{
		return (guards[loc.getX()][loc.getY()]);
	}
	
	/**
	 * Every point's energy is stored first. A cell that is already a source, or that was explored
	 * earlier and now shows a count of 0, is then skipped. Any other cell is marked explored,
	 * counted once and, if its growth rate is positive, made a source and classed.
	 */
	synchronized public void analyzePoints (List<PointInfo> list, Being my)
	{
		for (PointInfo point: list)
		{
			Location loc = point.getLocation();
			int x, y;
			x = loc.getX();
			y = loc.getY();
			
			final double GOLDEN_EDGE = 0.8;
			final float MEDIUM_EDGE = 0.06F;
			// Example: a count of 3.5 is stored as 2.5, and a count of 0.4 stays 0.4.
			energy [x][y] = point.getCount(my);
			if (energy[x][y] >= 1)
				energy[x][y]-=1;
			if (! ((is_explored[x][y] && point.getCount(my)==0) || 
					is_source [x][y] ))
			{
				if ( ! is_explored [x][y])
				{
					is_explored [x][y] = true;						
					fields_explored ++;
				}
				
				if (fields_explored == max_x*max_y) 
				{
					all_explored = true;
				}
				
				float growth_rate = point.getGrowthRate(my);
				point.getMaxCount(my);
				
				// A rate of 0.8 or more is golden, at least 0.06 is medium, and anything else
				// above 0 is simple. For example, 0.5 becomes medium and 0.03 simple.
				if (growth_rate > 0) 
				{	
					is_source[x][y] = true;
					if (growth_rate >= GOLDEN_EDGE) 
					{
						is_golden[x][y] = true;
						golden.add(point.getLocation());
						System.out.println ("golden found!x =" + x + " y=" + y  + " now golden = " + (golden.size() + " growth_rate=" + growth_rate));
					} 
					else if (growth_rate >= MEDIUM_EDGE)
					{
						is_medium [x][y] = true;
						medium.add(point.getLocation());
						System.out.println ("medium found!x =" + x + " y=" + y + " now medium = " + (medium.size() + " growth_rate=" + growth_rate));
					}
					else
					{
						is_simple [x][y] = true;
						simple_source.add(point.getLocation());						
					}
				}
			}
		}
	}
	
	/**
	 * Counts unexplored cells in the wrapped 3x3 block centred on (x, y), centre included, giving
	 * 0 to 9.
	 */
	synchronized private int howManyNonExploredNear (int x, int y)
	{
		int w = 1 ;		
		int cnt = 0;
		for (int i = -w ; i<= w; i++)
			for (int j = -w ; j<= w; j++)
			{
				int nx = (max_x + x +i)%max_x;
				int ny = (max_y + y +j)%max_y;
				if (! is_explored[nx][ny])
					cnt++;
			}
		return cnt;
	}
	
	/**
	 * Every cell within half-width S of start is bucketed by howManyNonExploredNear. Each smaller
	 * square is scanned again for every w, so a cell at offset 1 is added S times and an
	 * outer-edge cell once, which tilts the random pick toward nearby cells. Bucket 0 is never
	 * chosen, and an S below 1 yields null.
	 */
	synchronized public Location getReachableNonExplored ( Location start,
			BeingInterface bi, Yeti_2 my)
	{
		List<Location> [] list= new ArrayList[10]; 
		int max_step = (int)my.S;
				
		for (int i = 0; i<10; i++)
		{
			list[i] = new ArrayList<Location>();
		}
		
		if (all_explored)
			return null;
		
		int start_x = start.getX();
		int start_y = start.getY();
		for (int w = max_step; w>0 ; w--)
		{
			for (int i = -w; i<=w; i++)
				for (int j = -w ; j<= w; j++)
				{
					int x = (max_x + start_x +j)%max_x;
					int y = (max_y + start_y +i)%max_y;
					int cnt = howManyNonExploredNear(x,y);
					list[cnt].add(bi.createLocation(x, y));
				}
		}
		
		// pick a random point among those with the most unexplored neighbours
		for (int i=9; i>0; i--)
		{
			if (list[i].size()>0)
			{				
				int rnd=Util.rnd(list[i].size());
				return list[i].get(rnd);
			}
		}
		return null;
	}
	
	/**
	 * For each offset i, checks the right, left, top and bottom sides of ring w in that order and
	 * returns the first unexplored cell. On a 20 by 10 map with S of 3, w runs from 4 to 11. Once
	 * all_explored is set here, both exploration searches return null immediately.
	 */
	synchronized public Location getNearestNoneExplored ( Location start,
			BeingInterface bi, Yeti_2 my)
	{
		List<Location> [] list= new ArrayList[9]; 
		int max_step = (int)my.S;
				
		if (all_explored)
			return null;

		int start_x = start.getX();
		int start_y = start.getY();
			
		// Walks outward ring by ring, starting just beyond the being's S range, up to half the
		// longer side of the map.
		for (int w = max_step+1; w<=(Math.max(max_x, max_y)/2+1) ; w++)
		{
			// floorMod wraps negative offsets: start x 1 minus w 4 on a 20-wide map gives 17.
			for (int i = -w; i<=w; i++)
			{
				//+w
				int x = Math.floorMod(start_x + w, max_x);
				int y = Math.floorMod(start_y + i, max_y);
				if ( ! is_explored[x][y])
				{
					return bi.createLocation(x, y);
				}
				//-w
				x = Math.floorMod(start_x - w, max_x);
				y = Math.floorMod(start_y + i, max_y);
				if ( ! is_explored[x][y])
				{
					return bi.createLocation(x, y);
				}
				
				//+w
				x = Math.floorMod(start_x + i, max_x);
				y = Math.floorMod(start_y + w, max_y);
				if ( ! is_explored[x][y])
				{
					return bi.createLocation(x, y);
				}
				//-w
				x = Math.floorMod(start_x + i, max_x);
				y = Math.floorMod(start_y - w, max_y);
				if ( ! is_explored[x][y])
				{
					return bi.createLocation(x, y);
				}
			}
		}
		// No unexplored cell within the searched rings, so exploration is treated as done.
		all_explored = true;
		return null;
	}
	
	public Location getNearestSimpleSource(BeingInterface bi, Entity bk)
	{
		return getNearest(bi.getLocation(bk), simple_source, null, bi);
	}
	
	public Location getNearestSimpleSource(BeingInterface bi, Entity bk, List<Location> forbidden)
	{
		return getNearest(bi.getLocation(bk), simple_source, forbidden, bi);
	}
	
	public Location getNearestGolden(BeingInterface bi, Entity bk)
	{
		return getNearest(bi.getLocation(bk), golden, null, bi);
	}
	
	public Location getNearestGolden(BeingInterface bi, Entity bk, List<Location> forbidden)
{
		return getNearest(bi.getLocation(bk), golden, forbidden, bi);
	}
	
	public Location getNearestMedium(BeingInterface bi, Entity bk)
	{
		return getNearest(bi.getLocation(bk), medium, null, bi);
	}
	
	public Location getNearestMedium(BeingInterface bi, Entity bk, List<Location> forbidden)
{
		return getNearest(bi.getLocation(bk), medium, forbidden, bi);
	}
	
	/**
	 * Copies input_list, drops every element equal to one in forbidden_list and keeps the strictly
	 * nearest location, so the earliest wins on ties. Returns null for an empty result, for a null
	 * center (distance stays 10000 and never beats the start value) and when every candidate is
	 * 10000 or farther away.
	 */
	synchronized public Location getNearest (Location center, 
			List<Location> input_list, 
			List<Location> forbidden_list,
			BeingInterface bi)
	{
		Location dest = null;
		float min_distance = 10000;
		float distance;
		
		List<Location> list =  new ArrayList<Location>();
		for (Location loc : input_list)
			list.add(loc);
		
		if (forbidden_list!=null)
			list.removeAll(forbidden_list);
		
		for (Location loc : list)
		{
			distance = min_distance;
			if (center != null)
				 distance = bi.distance(center, loc); 
			
			if (distance < min_distance)
			{
				min_distance = distance;
				dest = loc;
			}
		}
		return dest;
	}

}
