/*
 * Collects the enemies seen at one map cell as id and mass pairs, keeping a running total mass
 * that add updates together with the list.
 */
package quametix.beings.Yeties;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MyPointInfo {
	
	private class EnemyInfo
	{
		public Integer id;
		public float mass;
		
		public EnemyInfo (Integer id, float mass)
		{
			this.id = id;
			this.mass = mass;			
		}
	}
	
	List<EnemyInfo> enemies;
	float total_mass;
	
	public MyPointInfo ()
	{
		enemies = new ArrayList<EnemyInfo>();
		total_mass = 0;		
	}
	
	synchronized public void add (Integer id, float mass)
	{
		EnemyInfo info = new EnemyInfo(id, mass);			
		enemies.add(info);
		// A duplicate id is stored again and its mass is added to the total a second time.
		total_mass+=mass;
	}

	/**
	 * Returns the mass of the first entry with this id, or 0 when the id is absent.
	 */
	public float getEnemyMass (Integer id)
	{
		for (EnemyInfo info: enemies)
		{
			if (Objects.equals(info.id, id))
			{
				return info.mass;
			}
		}
		return 0;
	}
	
	public float getEnemyTotalMass ()
	{
		return total_mass;
	}
	
	public List<Integer> getEnemyList ()
	{
		List<Integer> list = new ArrayList<Integer>();
		for (EnemyInfo info: enemies)
		{
			list.add(info.id);
		}
		return list;		
	}

}
