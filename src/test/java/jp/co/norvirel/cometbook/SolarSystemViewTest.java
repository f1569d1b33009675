/*
 * Robolectric test of the solar system view built on a Tokyo chart in ecliptic coordinates. It
 * checks that computePlanetOrbits fills every planet track with vertices at the expected distances
 * and places the eye, and that computePlanetTrack puts the selected comet's track in Pluto's slot.
 * After each step it confirms that the ephemeris still holds the displayed time and comet
 * position. range reads a track's packed vertex buffer to get its distance bounds.
 */
package jp.co.norvirel.cometbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.FloatBuffer;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.norvirel.cometbook.StarChartGLSurfaceView.CoordinateSystem;

@RunWith(RobolectricTestRunner.class)
public class SolarSystemViewTest {

    /** Least and greatest distance from the centre over a track's vertices. */
    static double[] range(TrackRenderer track) {
        // Vertices are packed as x, y, z floats, three per vertex; the minimum starts at
        // Double.MAX_VALUE, so the first vertex sets it.
        FloatBuffer v = track.strip.vertices;
        double[] r = { Double.MAX_VALUE, 0 };
        for (int i = 0; i < track.strip.vertexCount; i++) {
            double d = Math.sqrt(v.get(3 * i) * v.get(3 * i) + v.get(3 * i + 1) * v.get(3 * i + 1) + v.get(3 * i + 2) * v.get(3 * i + 2));
            r[0] = Math.min(r[0], d);
            r[1] = Math.max(r[1], d);
        }
        return r;
    }

    @Test
    public void orbitsAndTheSelectedTrackLeaveTheShownTime() {
        StarChartGLSurfaceView view = ChartFrameTest.tokyoChart();
        Calendar c = ChartFrameTest.tokyo(2015, Calendar.DECEMBER, 1, 5);
        view.loadCatalog("", false);
        view.coordinateSystem = CoordinateSystem.Ecliptic;
        view.updateTimeAndRender(c, true);
        // Saved so the checks below can show that computing orbits restores the ephemeris to the
        // shown time and comet position.
        double day = view.eph.julianDay, ra = view.eph.comets.get(0).position.longitude;

        // Side view: 69 points 5 days apart for every body; slot 0 is the Earth's orbit.
        view.computePlanetOrbits(c, 20, false, true);
        // Every track from index 0 through Pluto has 69 points: 68 steps of 5 days cover 340 days.
        for (int i = 0; i <= Ephemeris.Body.PLUTO.getIndex(); i++) assertEquals(69, view.planetTracks[i].strip.vertexCount);
        double[] earth = range(view.planetTracks[0]), mercury = range(view.planetTracks[2]), jupiter = range(view.planetTracks[5]);
        assertTrue(earth[0] > 0.982 && earth[1] < 1.018);
        // Mercury's spread of more than 0.15 au between its nearest and farthest points checks
        // that its orbit is eccentric, not a circle.
        assertTrue(mercury[0] > 0.306 && mercury[1] < 0.468 && mercury[1] - mercury[0] > 0.15);
        assertTrue(jupiter[0] > 4.94 && jupiter[1] < 5.46);
        // In the side view the eye sits on the z axis at -2.
        assertEquals(0, view.eyePos.x, 1e-6);
        assertEquals(-2, view.eyePos.z, 1e-6);
        assertEquals(day, view.eph.julianDay, 0);
        assertEquals(ra, view.eph.comets.get(0).position.longitude, 0);
        view.renderer.onDrawFrame(null);

        // Top view of the outer planets: the eye stays above the ecliptic when the view turns.
        TrackRenderer mars = view.planetTracks[4], saturn = view.planetTracks[6];
        // This call rebuilds Saturn's track but keeps the same Mars object.
        view.computePlanetOrbits(c, 20, true, false);
        assertSame(mars, view.planetTracks[4]);
        assertNotSame(saturn, view.planetTracks[6]);
        // After turning the view to 120, 45, the eye is above the ecliptic at y = 2, with z nudged
        // to -0.001 rather than 0.
        view.setViewAngles(120, 45);
        assertEquals(0, view.eyePos.x, 0);
        assertEquals(-0.001f, view.eyePos.z, 0);
        assertEquals(2, view.eyePos.y, 1e-6);

        // The selected comet's daily track, from 0.87 au outward after its perihelion, goes to
        // Pluto's slot.
        view.computePlanetTrack(c, 20, 0);
        double[] catalina = range(view.planetTracks[Ephemeris.Body.PLUTO.getIndex()]);
        // A daily track: 357 points, starting near 0.87 au and going out past 4 au.
        assertEquals(357, view.planetTracks[Ephemeris.Body.PLUTO.getIndex()].strip.vertexCount);
        assertEquals(0.871, catalina[0], 0.005);
        assertTrue(catalina[1] > 4);
        // The ephemeris time and comet position are unchanged after the comet track as well.
        assertEquals(day, view.eph.julianDay, 0);
        assertEquals(ra, view.eph.comets.get(0).position.longitude, 0);
        view.renderer.onDrawFrame(null);
    }
}
