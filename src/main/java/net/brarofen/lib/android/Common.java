/*
 * Small shared helpers. One Random instance serves every call.
 */
package net.brarofen.lib.android;

import java.util.Random;

public class Common {
	private static final Random random = new Random();

	/**
	 * Returns a random number from the smaller bound to the larger one, both included. The bounds
	 * may be given in either order.
	 */
	public static int getRandom(int a, int b) {
		int min = Math.min(a, b);
		// Example: getRandom(3, 1) gives min 1 and nextInt(3), a value from 0 to 2, so the result
		// is 1 to 3. Equal bounds give nextInt(1), so the result is always that bound.
		return min + random.nextInt(Math.abs(a - b) + 1);
	}
}
