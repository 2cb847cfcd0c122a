package engine.ui.kit.core;

/**
 * Stand-in for the ad service that fetches the ad shown with the level info view. No ad network
 * exists here: each request is recorded and ends unanswered at once.
 */
public final class Bonus {

	/** Requests made so far. */
	public static int requests;

	public static void spawn() {
		requests++;
	}

	/** Requests still open: none, as each ends at once. */
	public static int pending() {
		return 0;
	}
}
