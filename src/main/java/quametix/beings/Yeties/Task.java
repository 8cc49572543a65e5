/*
 * Holds a being's waypoints as a stack, so the most recently pushed location is the next one to
 * visit.
 */
package quametix.beings.Yeties;

import java.util.Stack;

import quametix.bi.Location;

public class Task {

	private Stack<Location> waypoints;
	
	public Task()
	{
		waypoints = new Stack<Location>();			
	}
	
	synchronized public void pushWP ( Location loc)
	{
		waypoints.push(loc);
	}
	
	/**
	 * java.util.Stack throws EmptyStackException on an empty stack, so check tasksLeft before
	 * popWP or peekWP.
	 */
	synchronized public void popWP ()
	{
		 waypoints.pop();
	}
	
	synchronized public Location peekWP ()
	{
		return waypoints.peek();
	}
	
	synchronized public boolean tasksLeft()
	{
		return ! (waypoints.empty());
	}
	
}
