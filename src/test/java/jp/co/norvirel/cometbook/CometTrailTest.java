package jp.co.norvirel.cometbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.FloatBuffer;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.norvirel.cometbook.StarChartGLSurfaceView.CoordinateSystem;

@RunWith(RobolectricTestRunner.class)
public class CometTrailTest {

    /** A vertex of a GL buffer back on the chart's axes (GL stores -x, z, y). */
    static double[] point(FloatBuffer b, int vertex) {
        return new double[] { -b.get(vertex * 3), b.get(vertex * 3 + 2), b.get(vertex * 3 + 1) };
    }

    static double length(double[] a) {
        return Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]);
    }

    static double angle(double[] a, double[] b) {
        return Math.toDegrees(Math.acos(Math.min(1, (a[0] * b[0] + a[1] * b[1] + a[2] * b[2]) / length(a) / length(b))));
    }

    @Test
    public void eachCometGetsAHeadATailAwayFromTheSunAndALabel() {
        StarChartGLSurfaceView view = ChartFrameTest.tokyoChart();
        Calendar c = ChartFrameTest.tokyo(2015, Calendar.DECEMBER, 1, 5);
        view.setTime(c, false);
        view.loadCatalog("", false);
        view.renderer.onDrawFrame(null);
        view.updateTimeAndRender(c, true);

        // C/2013 US10 (Catalina) 0.87 au from the Sun, C/2013 X1 2.38 au; the last comet once more
        // as a line.
        CometTrail trail = view.mCometTrail;
        assertEquals(3, trail.getSegmentCount());
        CometTrail.TrailSegment catalina = trail.segments.get(0);
        assertEquals("Catalina", catalina.labels[1]);
        assertEquals(0.871, catalina.distance, 0.005);
        assertEquals(2.38, trail.segments.get(1).distance, 0.01);
        assertTrue(catalina.spriteTexture > 0);
        assertNotEquals(catalina.spriteTexture, trail.segments.get(1).spriteTexture);

        // On the sky: the head on the comet, the tail (line and ribbon) straight away from the
        // Sun; beyond 1.5 au no tail.
        VectorMath M = new VectorMath();
        VectorMath.Point3 s = M.toPoint(view.eph.apparent[Ephemeris.Body.SUN.ordinal()]);
        VectorMath.Point3 p = M.toPoint(catalina.position);
        double[] sun = { s.x, s.y, s.z }, comet = { p.x, p.y, p.z };
        double[] head = point(catalina.pointBuffer, 0), nucleus = point(catalina.lineBuffer, 0), tip = point(catalina.lineBuffer, 1);
        assertEquals(0, angle(head, comet), 0.01);
        assertEquals(16.6, angle(nucleus, tip), 0.5);    // 0.289 rad for r = 0.871 au
        assertEquals(angle(sun, nucleus) + angle(nucleus, tip), angle(sun, tip), 0.1);
        assertTrue(angle(sun, point(catalina.tailBuffer, 1)) > angle(sun, point(catalina.tailBuffer, 0)) + 1);
        assertEquals(0, trail.segments.get(1).length, 0);

        // The solar-system view places the selected comet by its orbit, its arrow turned out from
        // the Sun at the centre.
        view.coordinateSystem = CoordinateSystem.Ecliptic;
        view.selectedId = 0;
        view.updateTimeAndRender(c, true);
        view.renderer.onDrawFrame(null);
        assertEquals(9, catalina.lineBuffer.capacity());
        assertEquals(0.871, length(point(catalina.pointBuffer, 0)), 0.005);
        assertEquals(0.871, length(point(catalina.lineBuffer, 1)), 0.005);
        assertTrue(length(point(catalina.lineBuffer, 0)) > 0.871 + 0.05);
        assertTrue(length(point(catalina.lineBuffer, 2)) > 0.871 + 0.05);
    }

    @Test
    @Config(shadows = RecordingGLES20.class)
    public void aRebuildFreesTheOldLabelsDrawsTheLineItBuiltAndTakesAnEmptyList() {
        StarChartGLSurfaceView view = ChartFrameTest.tokyoChart();
        view.setTime(ChartFrameTest.tokyo(2015, Calendar.DECEMBER, 1, 5), false);
        view.loadCatalog("", false);
        view.renderer.onDrawFrame(null);
        CometTrail trail = view.mCometTrail;
        int label = trail.segments.get(0).spriteTexture;
        RecordingGLES20.deleted.clear();

        // A rebuild gives the old label textures back; the selected comet's line, from
        // updateLine, is drawn with its two vertices.
        trail.rebuild(view.eph, view.baseFov, view.pixelsPerUnit, true, 1);
        assertTrue(RecordingGLES20.deleted.contains(label));
        trail.drawSegment(view.mShaderManager.colorProgram, 0);
        assertEquals(2, RecordingGLES20.drawn);

        view.eph.comets.clear();
        trail.rebuild(view.eph, view.baseFov, view.pixelsPerUnit, true, 1);
        assertEquals(0, trail.getSegmentCount());
    }
}
