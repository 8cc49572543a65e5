// Stand-in for the game host's API: the kinds of events and actions.
package quametix.bi;

public enum EventKind {
	BEING_BORN, BEING_DEAD, ACTION_MOVE_TO, ACTION_EAT, ACTION_BORN, ACTION_ATTACK, ACTION_MOVE_ATTACK
}
