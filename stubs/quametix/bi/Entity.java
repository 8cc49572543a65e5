// Stand-in for the game host's API: anything that stands on the map.
package quametix.bi;

public interface Entity {
}
