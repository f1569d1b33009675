package jp.co.norvirel.cometbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.FloatBuffer;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.norvirel.cometbook.StarChartGLSurfaceView.CoordinateSystem;

@RunWith(RobolectricTestRunner.class)
public class ChartFrameTest {

    static Calendar tokyo(int year, int month, int day, int hour) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        c.clear();
        c.set(year, month, day, hour, 0, 0);
        return c;
    }

    /** A chart in Tokyo with its GL surface created and sized, as the GL host leaves it. */
    static StarChartGLSurfaceView tokyoChart() {
        StarChartGLSurfaceView view = new StarChartGLSurfaceView(RuntimeEnvironment.getApplication(), null);
        view.eph = new Ephemeris();
        view.setLocation(9.0, 35.7, 139.7);
        view.renderer.onSurfaceCreated(null, null);
        view.renderer.onSurfaceChanged(null, 480, 800);
        return view;
    }

    /** Degrees between a point of a layer buffer, on GL axes (-x, z, y), and RA (h) / Dec (°). */
    static double offset(FloatBuffer b, int vertex, double ra, double dec) {
        double x = -b.get(vertex * 3), y = b.get(vertex * 3 + 2), z = b.get(vertex * 3 + 1);
        double a = Math.toRadians(ra * 15), d = Math.toRadians(dec);
        double dot = (x * Math.cos(d) * Math.cos(a) + y * Math.cos(d) * Math.sin(a) + z * Math.sin(d)) / Math.sqrt(x * x + y * y + z * z);
        return Math.toDegrees(Math.acos(Math.min(1, dot)));
    }

    @Test
    public void framesInEachSystemDayAndNightHoldEveryLayer() {
        StarChartGLSurfaceView view = new StarChartGLSurfaceView(RuntimeEnvironment.getApplication(), null);
        view.eph = new Ephemeris();
        view.languageIndex = 0;
        view.smallScreen = true;
        view.setLocation(9.0, 35.7, 139.7);
        view.renderer.onSurfaceCreated(null, null);
        view.renderer.onSurfaceChanged(null, 480, 800);
        Calendar c = tokyo(2015, Calendar.DECEMBER, 1, 5);

        view.loadCatalog("", false);
        assertTrue(view.cometRebuildPending);
        for (CoordinateSystem system : CoordinateSystem.values()) {
            for (boolean night : new boolean[] { false, true }) {
                for (int selected : new int[] { -1, 0 }) {
                    view.coordinateSystem = system;
                    view.nightMode = night;
                    view.selectedId = selected;
                    view.updateTimeAndRender(c, true);
                    if (system == CoordinateSystem.Ecliptic) view.computePlanetOrbits(c, 20, false, true);
                    view.renderer.onDrawFrame(null);
                }
            }
        }

        // The first frame ran the rebuild: a segment per named comet, and the last one once more
        // as a plain line.
        assertFalse(view.cometRebuildPending);
        assertTrue(view.cometsApplied);
        assertEquals(view.eph.comets.size() + 1, view.mCometTrail.getSegmentCount());

        // The lock-on marker stands over the selected comet on the compass (N at -x, E at -z):
        // the azimuth from north through east, from the comet's RA/Dec, hour angle and latitude.
        VectorMath.EquatorialPosition rd = view.getTargetVector(0);
        double lat = Math.toRadians(35.7), ha = view.siderealTime - rd.rightAscension, cd = Math.cos(rd.declination);
        double az = Math.atan2(-cd * Math.sin(ha), Math.sin(rd.declination) * Math.cos(lat) - cd * Math.sin(lat) * Math.cos(ha));
        FloatBuffer lock = view.mLockon.vertexBuffer;
        assertEquals(0, Math.toDegrees(Math.IEEEremainder(Math.atan2(-lock.get(2), -lock.get(0)) - az, 2 * Math.PI)), 0.5);

        // The 15 stars brighter than magnitude 1.05, Sirius to Spica.
        assertEquals(15, view.mStarField.starCounts[0]);
        StarLabels.StarLabel sirius = null;
        for (StarLabels.StarLabel l : view.mStarLabels.primaryLabels) if (l.textLines[1].equals("Sirius")) sirius = l;
        assertEquals("シリウス", sirius.textLines[0]);
        assertEquals(0, offset(sirius.vertexBuffers[0], 0, 6.7525, -16.716), 1.0);
        assertTrue(view.mStarLabels.secondaryLabels.size() > view.mStarLabels.primaryLabels.size());
        assertTrue(view.mStarLabels.textNames.contains("α"));

        // 88 constellations (Serpens twice), names in Japanese; Orion's stands among its stars.
        assertEquals(89, view.mGalaxyLayer.names.size());
        int orion = view.mGalaxyLayer.names.indexOf("オリオン");
        assertEquals(0, offset(view.mGalaxyLayer.vertexBuffers.get(orion)[0], 0, 5.6, 5.0), 10.0);

        // Figures: every pair of figureStarIds is a segment, none longer than a figure's reach, and
        // the Big Dipper's handle runs from Alioth to Mizar.
        CometLayer figures = view.mCometLayer;
        assertEquals(1224, figures.vertexCount);
        boolean handle = false;
        for (int i = 0; i < figures.vertexCount; i += 2) {
            FloatBuffer b = figures.equatorialBuffer;
            double x = -b.get(i * 3 + 3), y = b.get(i * 3 + 5), z = b.get(i * 3 + 4), r = Math.sqrt(x * x + y * y + z * z);
            assertEquals(0, offset(b, i, Math.toDegrees(Math.atan2(y, x)) / 15, Math.toDegrees(Math.asin(z / r))), 25.0);
            handle |= offset(b, i, 12.9005, 55.960) < 0.5 && offset(b, i + 1, 13.3988, 54.925) < 0.5;
        }
        assertTrue(handle);

        // One marker per Messier object; M42 at the Orion Nebula.
        assertEquals(110, view.mMarkerLayer.markers.size());
        MarkerLayer.Marker m42 = view.mMarkerLayer.markers.get(41);
        assertEquals(42, m42.index);
        assertEquals(0, offset(m42.vertices, 0, 5.59, -5.45), 1.0);

        assertEquals(10, view.solarSystemRenderer.billboards.size());
        assertEquals(10, view.eclipticSolarSystemRenderer.billboards.size());
        assertTrue(view.eclipticSolarSystemRenderer.earthBillboard != null);
        assertEquals(8, view.compassRose.markers.size());
        assertEquals(24 + 17, view.mGridLines.circles.size());
        // A meridian's 33 vertices run from +80° to −80° on the sphere, none at its centre.
        FloatBuffer meridian = view.mGridLines.circles.get(0).vertices;
        for (int k = 0; k < 33; k++) assertEquals(10, CometTrailTest.length(CometTrailTest.point(meridian, k)), 1e-4);
        assertEquals(8, view.mHorizonPlane.sectorVertices.length);
    }
}
