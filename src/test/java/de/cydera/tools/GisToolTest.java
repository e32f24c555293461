package de.cydera.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GisToolTest {

	@Test
	public void degreesOfLatitudeAndLongitudeAreScaledApart() {
		// 0.01 degree north is 1.113 km anywhere; 0.01 degree east at 47.7 N is about 0.75 km
		assertEquals(1.113, GisTool.getDistanceKilometer(10.8, 47.7, 10.8, 47.71), 1e-9);
		assertEquals(0.01 * 111.3 * Math.cos(Math.toRadians(47.7)), GisTool.getDistanceKilometer(10.8, 47.7, 10.81, 47.7), 1e-9);
		assertEquals(Math.hypot(1.113, 0.7492), GisTool.getDistanceKilometer(10.8, 47.7, 10.81, 47.71), 1e-3);
	}
}
