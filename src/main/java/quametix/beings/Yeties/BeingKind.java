/*
 * Holds a being's current role and the data each role uses: a task for explorers, a guarded
 * location for guardians, and for warriors a target, an assembly point and attack and victory
 * flags. The role starts as INITIAL unless the constructor is given one.
 */
package quametix.beings.Yeties;

import quametix.bi.Location;

public class BeingKind {
	public enum CurrentType { 
		INITIAL,
		EXPLORER, 
		WARRIOR,
		GUARDIAN,
	}
	private CurrentType current = CurrentType.INITIAL;
	
	// if explorer
	private Task task;		
	
	// if guardian
	private Location to_guard;
	
	// if warrior
	private Location target_point;		// we want to go to here
	private Location assembly_point;	// we want to go to here with companions together and discuss the best strategy
	private boolean attack_flag = false;
	private boolean victory_flag = false;
	
	public BeingKind() {
		current = CurrentType.INITIAL;
	}
	
	public BeingKind(CurrentType kind) {
		current = kind;
	}
	
	public CurrentType getCurrent()	{
		return current;
	}
	/**
	 * Only the role changes; the per-role fields are not cleared, so values set under an earlier
	 * role stay readable after a switch.
	 */
	public void switchTo(CurrentType kind) { 
		current = kind;
	}
	
	public void setAttackFlag(boolean flag) {attack_flag = flag;}
	public boolean getAttackFlag() {return attack_flag;}
	
	public void setVictoryFlag(boolean flag) {victory_flag = flag;}
	public boolean getVictoryFlag() {return victory_flag;}
	
	public void setTask(Task in_task) {task = in_task;}
	public Task getTask() {return task;}
	
	public void setGuardObject(Location in_obj) {to_guard = in_obj;}
	public Location getGuardObject() {return to_guard;}
	
	public void setTargetPoint(Location in_point) {target_point = in_point;}
	public Location getTargetPoint() {return target_point;}
	
	/**
	 * Callers must use the Assemply spelling that these accessors carry.
	 */
	public void setAssemplyPoint(Location in_point) {assembly_point = in_point;}
	public Location getAssemplyPoint() {return assembly_point;}
	
}
