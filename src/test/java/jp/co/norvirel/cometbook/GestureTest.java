package jp.co.norvirel.cometbook;

import static jp.co.norvirel.cometbook.CometPositionTest.jst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    private StarChartGLSurfaceView view;
    private final MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
    private final MotionEvent move = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 120, 0);

    @Before
    public void setUp() {
        view = new StarChartGLSurfaceView(RuntimeEnvironment.getApplication(), null);
        view.eph = new Ephemeris();
        // The vectors onSurfaceCreated makes before it sets the time.
        view.lookDir = view.mVectorMath.vector(-1, 0, 0);
        view.upDir = view.mVectorMath.vector(0, 1, 0);
        view.eyePos = view.mVectorMath.vector(2, 2, 2);
        view.setTime(jst(2024, 1, 1, 21, 30), false);
        view.setZoom(2, true);
    }

    /** Angle in degrees between lookDir and a chart direction: equatorial (x, y, z) drawn as (-x, z, y). */
    private double offTarget(double ra, double dec) {
        VectorMath.Vector3 l = view.lookDir;
        double x = -Math.cos(dec) * Math.cos(ra), y = Math.sin(dec), z = Math.cos(dec) * Math.sin(ra);
        double n = Math.sqrt(l.x * l.x + l.y * l.y + l.z * l.z);
        return Math.toDegrees(Math.acos(Math.min(1, (l.x * x + l.y * y + l.z * z) / n)));
    }

    @Test
    public void viewAnglesAimTheChart() {
        double lst = view.siderealTime, lat = Math.toRadians(35.7);
        // Azimuth 90 at altitude 35.7 is the north celestial pole (compass: 0 east, 90 north).
        view.setViewAngles(90, 35.7f);
        assertEquals(0, offTarget(0, Math.PI / 2), 0.1);
        // Azimuth 0 on the horizon is the east point: hour angle -6 h, declination 0.
        view.setViewAngles(0, 0);
        assertEquals(0, offTarget(lst + Math.PI / 2, 0), 0.1);
        // Azimuth 180 is west; near the zenith the altitude stops at 89.
        view.setViewAngles(540, 95);
        assertEquals(180, view.viewAzimuth, 0);
        assertEquals(89, view.viewAltitude, 0);
        assertEquals(89, offTarget(lst - Math.PI / 2, 0), 0.1);
        assertEquals(1, offTarget(lst, lat), 0.1);
        view.setViewAngles(-10, -95);
        assertEquals(350, view.viewAzimuth, 0);
        assertEquals(-89, view.viewAltitude, 0);
    }

    @Test
    public void dragPansAndFlingDecays() {
        assertFalse(view.onDown(down));
        assertEquals(45, view.pixelsPerUnit, 0);
        // 0.1 degree per pixel at fovScale 2; 20 px of travel is still a tap.
        view.onScroll(down, move, 10, -10);
        assertEquals(0, view.tapState);
        assertEquals(359, view.viewAzimuth, 1e-4);
        assertEquals(1, view.viewAltitude, 1e-4);
        view.onScroll(down, move, 20, -1000);
        assertEquals(1, view.tapState);
        assertEquals(357, view.viewAzimuth, 1e-4);
        assertEquals(89, view.viewAltitude, 0);
        // The speed is the previous step's.
        assertEquals(10, view.velocityX, 0);

        float start = view.viewAzimuth;
        view.applyInertia(true);
        int calls = 1;
        while (view.inertiaActive) {
            view.applyInertia(false);
            calls++;
        }
        // 10 * 0.95^n drops under 0.05 at n = 104; the steps 0.05 * 10 * 0.95^k add up to
        // 10 * (1 - 0.95^104).
        assertEquals(104, calls);
        assertEquals(start - 10 * (1 - Math.pow(0.95, 104)), view.viewAzimuth, 1e-3);
        assertEquals(89, view.viewAltitude, 0);

        // A pause of more than 100 ms before the next step leaves no speed.
        view.lastTimingTime = 0;
        view.onScroll(down, move, 0, 0);
        assertEquals(0, view.velocityX, 0);

        view.onSingleTapUp(down);
        assertEquals(0, view.tapState);
    }
}
