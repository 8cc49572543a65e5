// Stand-in for the game host's API: a creature's mass M and speed S, and a free parameter that
// goes with a birth.
package quametix.bi;

public class BeingParams {
	public float M;
	public float S;
	public Object parameter;

	public BeingParams(float M, float S) {
		this.M = M;
		this.S = S;
	}
}
