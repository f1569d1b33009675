package jp.co.norvirel.cometbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartTimeTest {

    private static Calendar tokyo(int year, int month, int day, int hour, int minute) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        c.clear();
        c.set(year, month, day, hour, minute, 0);
        return c;
    }

    @Test
    public void localTimeGivesUtcDayCountAndSiderealTime() {
        // 2024-01-01 09:00 JST is 00:00 UTC, MJD 60310; 2024-07-15 12:30 JST is MJD 60506 + 3.5 h.
        long ms = StarChartGLSurfaceView.toMjdMillis(tokyo(2024, Calendar.JANUARY, 1, 9, 0), 9.0);
        assertEquals(60310L * 86400000L, ms);
        assertEquals(15.990, Math.toDegrees(StarChartGLSurfaceView.localSiderealTime(ms, 139.7)) / 15, 0.001);
        assertEquals(60506L * 86400000L + 12600000L, StarChartGLSurfaceView.toMjdMillis(tokyo(2024, Calendar.JULY, 15, 12, 30), 9.0));
    }

    @Test
    public void timeAndPlaceTurnTheSkyToTheHorizon() {
        StarChartGLSurfaceView view = new StarChartGLSurfaceView(RuntimeEnvironment.getApplication(), null);
        view.eph = new Ephemeris();
        view.setLocation(9.0, 35.7, 139.7);
        view.renderer.onSurfaceCreated(null, null);
        Calendar c = tokyo(2024, Calendar.JANUARY, 1, 9, 0);
        view.updateTimeAndRender(c, true);

        // Up: Sun, Moon, Mercury, Venus, Mars, Pluto; down: Jupiter, Saturn, Uranus, Neptune.
        assertArrayEquals(new boolean[]{true, true, true, true, true, false, false, false, false, true}, view.getPlanetRizeStat());
        // The chart's up vector is the zenith, RA = LST and Dec = latitude, on GL axes (-x, z, y).
        double lst = view.siderealTime, lat = Math.toRadians(35.7);
        assertEquals(15.990, Math.toDegrees(lst) / 15, 0.001);
        assertEquals(-Math.cos(lat) * Math.cos(lst), view.upDir.x, 1e-4);
        assertEquals(Math.sin(lat), view.upDir.y, 1e-4);
        assertEquals(Math.cos(lat) * Math.sin(lst), view.upDir.z, 1e-4);

        // The Moon (RA 10.558 h, Dec +12.14) at hour angle LST - RA.
        view.moonPhase.getPhaseInfo(c);
        double dec = Math.toRadians(12.14), ha = lst - Math.toRadians(10.558 * 15);
        double alt = Math.asin(Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(ha));
        assertEquals(Math.toDegrees(alt), Math.toDegrees(view.getMoonPosition().declination), 0.3);

        // C/2013 US10 was 0.898 au from the Earth on 2016-01-01 00:00 UTC.
        view.setTimeAndRender(tokyo(2016, Calendar.JANUARY, 1, 9, 0), true);
        assertEquals(0.898, view.angularDistanceToSun(0), 0.01);
    }
}
