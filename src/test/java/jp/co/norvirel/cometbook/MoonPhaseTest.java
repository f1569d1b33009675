package jp.co.norvirel.cometbook;

import static jp.co.norvirel.cometbook.CometPositionTest.jst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoonPhaseTest {

    private StarChartGLSurfaceView view;
    private MoonPhase moon;

    @Before
    public void setUp() {
        view = new StarChartGLSurfaceView(RuntimeEnvironment.getApplication(), null);
        view.eph = new Ephemeris();
        moon = view.moonPhase;
        // As onSurfaceCreated configures the view's label layer.
        moon.configure(view.eph, view.utcMillis, view.siderealTime, view.latitudeDeg, view.longitudeDeg, view.timeZoneHours);
    }

    private double illumination(int month, int d, int h, int min) {
        return Math.toDegrees(moon.getPhaseInfo(jst(2024, month, d, h, min)).illuminationAngle);
    }

    @Test
    public void phaseAndHorizonOnNewYear2024() {
        // 2024-01-01 00:00 UTC: phase 236 (0 new, 180 full) is a waning Moon 360 - 236 = 124
        // from the Sun, a separation that shrinks toward the new moon.
        double now = illumination(1, 1, 9, 0);
        assertEquals(124, now, 1.0);
        assertTrue(illumination(1, 1, 21, 0) < now);

        // Moon RA 10.558 h, Dec +12.14 at local sidereal time 15.990 h, 35.7 N: altitude 13.9.
        moon.getPhaseInfo(jst(2024, 1, 1, 9, 0));
        assertEquals(13.9, Math.toDegrees(view.getMoonPosition().declination), 0.5);
        assertEquals(13.9, Math.toDegrees(moon.horizonPoint.declination), 0.5);
        assertTrue(moon.aboveHorizon);
    }

    @Test
    public void separationIsLeastAtTheNewMoon() {
        // New moon 2024-01-11 11:58 UTC (20:58 in Tokyo).
        double atNew = illumination(1, 11, 20, 58);
        assertTrue(atNew < 6);
        assertTrue(atNew < illumination(1, 11, 17, 58));
        assertTrue(atNew < illumination(1, 11, 23, 58));
    }

    @Test
    public void eclipseBranchNearTheFullMoon() {
        // Full moon 2024-01-25 17:54 UTC, far from a node: no eclipse.
        moon.getPhaseInfo(jst(2024, 1, 26, 2, 54));
        assertEquals(0, moon.penumbraAngle, 0);

        // Penumbral eclipse, greatest 2024-03-25 07:13 UTC, gamma 1.061: the shadow axis passes
        // 1.061 Earth radii from the Moon, 1.061 atan(6378.16 km / distance) as seen from it.
        MoonPhase.PhaseInfo info = moon.getPhaseInfo(jst(2024, 3, 25, 16, 13));
        double earthRadius = Math.atan(6378.16 / (view.eph.apparent[Ephemeris.Body.MOON.ordinal()].distance * 1.4959787e+8));
        assertEquals(0.76 * earthRadius, info.penumbraAngle, 1e-6);
        assertEquals(1.061 * earthRadius, info.shadowDistance, Math.toRadians(0.1));
    }

    @Test
    public void sourceBitmapGetsShadowAndGlow() {
        Bitmap source = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        view.setMoonBitmap(source);
        Bitmap shadow = moon.shadowBitmap, glow = moon.glowBitmap;
        assertEquals(100, shadow.getWidth());
        assertEquals(80, shadow.getHeight());
        // The glow reaches 5% past the width on each side of its centre.
        assertEquals(210, glow.getWidth(), 2);
        assertEquals(glow.getWidth(), glow.getHeight());

        view.setMoonBitmap(source);
        assertTrue(shadow.isRecycled() && glow.isRecycled());
        assertEquals(0, moon.observerPosition.longitude, 0);
    }
}
