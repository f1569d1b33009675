/*
 * Checks formatAngle: mode 1 gives degrees, minutes and seconds, with a sign for negative angles,
 * and mode 2 gives hours, minutes and seconds.
 */
package jp.co.norvirel.cometbook;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InfoPanelTest {
	@Test
	public void formatsSouthernDeclinationsAndHours() {
		InfoPanel panel = new InfoPanel();
		assertEquals("-23°30'0\"", panel.formatAngle(Math.toRadians(-23.5), 1));
		// The minus sign stays even when the whole degrees round to 0.
		assertEquals("-0°30'0\"", panel.formatAngle(Math.toRadians(-0.5), 1));
		assertEquals("12°30'0\"", panel.formatAngle(Math.toRadians(12.5), 1));
		assertEquals("6h30m0s", panel.formatAngle(Math.toRadians(97.5), 2));
	}
}
