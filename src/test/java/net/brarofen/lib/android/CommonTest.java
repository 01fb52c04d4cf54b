/*
 * Checks by sampling that getRandom covers an inclusive range whichever order the bounds come in.
 */
package net.brarofen.lib.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CommonTest {
	@Test
	public void getRandomCoversBothBoundsInEitherOrder() {
		Set<Integer> seen = new HashSet<Integer>();
		// 300 draws for each order make it very unlikely that one of the three values never comes
		// up.
		for(int i = 0; i < 300; i++) {
			seen.add(Common.getRandom(3, 1));
			seen.add(Common.getRandom(1, 3));
		}
		assertEquals(3, seen.size());
		assertTrue(seen.contains(1) && seen.contains(3));
		assertEquals(0, Common.getRandom(0, 0));
	}
}
