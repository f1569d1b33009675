package jp.co.norvirel.cometbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CometPositionTest {

    private StarChartGLSurfaceView view;
    private Ephemeris eph;

    /** Local time in Tokyo (UTC+9), read field by field as the view does. */
    static Calendar jst(int y, int month, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, month - 1, d, h, min);
        return c;
    }

    @Before
    public void setUp() {
        view = new StarChartGLSurfaceView(RuntimeEnvironment.getApplication(), null);
        view.eph = eph = new Ephemeris();
        view.setLocation(9.0, 35.7, 139.7);
        view.lookDir = view.mVectorMath.vector(-1, 0, 0);
        view.mCometTrail = new CometTrail(view.scale, eph, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), 0, 1);
    }

    @Test
    public void defaultCometStandsWhereC2013US10Stood() {
        // 2016-01-01 00:00 UTC
        view.updateTimeAndRender(jst(2016, 1, 1, 9, 0), true);

        VectorMath.EquatorialPosition rd = view.getTargetVector(0);
        assertEquals(14.233, Math.toDegrees(rd.rightAscension) / 15, 0.03);
        assertEquals(18.37, Math.toDegrees(rd.declination), 0.3);
        assertEquals(0.898, rd.distance, 0.01);

        // From RA 14.233 h, Dec 18.37 and local sidereal time 15.986 h at 35.7 N: hour angle
        // 1.753 h, altitude 61.03, azimuth 240.22 from north through east, as the info panel
        // shows it.
        VectorMath.EquatorialPosition hz = view.getTargetPosition(0);
        assertEquals(61.03, Math.toDegrees(hz.declination), 0.4);
        assertEquals(240.22, Math.toDegrees(hz.rightAscension), 0.5);
    }

    @Test
    public void moreThanTenCometsAreAllPlaced() {
        while (eph.comets.size() < 12) {
            eph.comets.add(eph.new CometEntry(2015, 11, 15.72008, 148.87876, 186.14509, 340.36058, 1.00031890, 0.8229559, "C/2013US10", "Catalina", "", "2015/11/28 05:40", "2015/11/29 04:20"));
        }
        view.updateTimeAndRender(jst(2016, 1, 1, 9, 0), true);
        assertTrue(eph.tryUpdate());
        assertEquals(12, eph.comets.size());
        assertEquals(0.898, view.getTargetVector(11).distance, 0.01);
    }

    @Test
    public void ellipticAndParabolicOrbitsFollowKepler() {
        eph.comets.clear();
        // Perihelion at MJD 51544.5; i 30, node 40, argument 90, e 0.5, q 1 (a 2).
        eph.comets.add(eph.new CometEntry(2000, 1, 1.5, 30, 40, 90, 0.5, 1.0, "E", "E", "", "", ""));
        // A parabola (e 1, q 1) in the ecliptic with perihelion at longitude 0.
        eph.comets.add(eph.new CometEntry(2000, 1, 1.5, 0, 0, 0, 1.0, 1.0, "P", "P", "", "", ""));

        // At perihelion the ellipse is at argument of latitude 90: longitude 40 + 90, latitude +30.
        eph.julianDay = 51544.5;
        eph.computeAll();
        assertEquals(1.0, eph.cometHeliocentric[0].distance, 1e-4);
        assertEquals(130, Math.toDegrees(eph.cometHeliocentric[0].longitude), 0.01);
        assertEquals(30, Math.toDegrees(eph.cometHeliocentric[0].latitude), 0.01);

        // Half a period later (P = 2 pi a^1.5 / k = 1033.10 days) it is at aphelion, 3 AU, on
        // the other side: longitude 310, latitude -30.
        eph.julianDay = 51544.5 + Math.PI * Math.pow(2, 1.5) / 0.01720209895;
        // Barker: tan(v/2) = 1 (v = 90, r = 2q) when k (t - T) / sqrt(2) = 1 + 1/3.
        double parabolaDay = 51544.5 + (4.0 / 3.0) * Math.sqrt(2) / 0.01720209895;
        eph.computeAll();
        assertEquals(3.0, eph.cometHeliocentric[0].distance, 1e-3);
        assertEquals(310, Math.toDegrees(eph.cometHeliocentric[0].longitude) + 360, 0.05);
        assertEquals(-30, Math.toDegrees(eph.cometHeliocentric[0].latitude), 0.05);

        eph.julianDay = parabolaDay;
        eph.computeAll();
        assertEquals(2.0, eph.cometHeliocentric[1].distance, 1e-4);
        assertEquals(90, Math.toDegrees(eph.cometHeliocentric[1].longitude), 0.01);
    }

    @Test
    public void closestApproachDateFallsWithinTheWindow() {
        view.setTime(jst(2018, 12, 1, 0, 0), false);
        eph.comets.clear();
        // 46P/Wirtanen: perihelion 2018-12-12.92 TT, q 1.05535, e 0.65903, w 356.341,
        // node 82.160, i 11.748. It passed closest to the Earth, 0.0774 AU, on 2018-12-16 13:00 UTC.
        eph.comets.add(eph.new CometEntry(2018, 12, 12.92, 11.748, 82.160, 356.341, 0.65903, 1.05535, "46P", "Wirtanen", "", "", ""));
        CometCatalog.CometEntry undated = eph.new CometEntry();
        undated.epochCalendar = null;
        eph.comets.add(undated);

        assertFalse(view.computePerihelionDates());
        // Days are tried at the perihelion's time of day, 22:04 UTC (07:04 in Tokyo): the
        // nearest one to the approach is 2018-12-16 22:04 UTC, 9 hours after it.
        Calendar found = eph.comets.get(0).endCalendar;
        double days = (found.getTimeInMillis() - jst(2018, 12, 16, 22, 0).getTimeInMillis()) / 86400000.0;
        assertEquals(0, days, 0.5);
        assertEquals(0.0774, view.separationAt(0, found), 0.003);
    }
}
