// Stand-in for the game host's API: an event sent to a creature, or an action it returns.
package quametix.bi;

public record Event(EventKind kind, Object param) {
}
