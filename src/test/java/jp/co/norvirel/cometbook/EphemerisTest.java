/*
 * Checks Ephemeris places against fixed almanac values for one instant and site: the Sun, Moon and
 * four planets after computeAll, Mars alone after computePlanet, and a satellite built from
 * Earth-orbit elements, whose place is compared with a geometry worked out in the test. Each case
 * calls setTimeAndLocation before computing, and places are turned into right ascension and
 * declination through VectorMath.
 */
package jp.co.norvirel.cometbook;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EphemerisTest {

    /** 2024-01-01 00:00 UTC (MJD 60310) at 139.7 E, 35.7 N; local sidereal time 15.990 h. */
    private static final long MILLIS = 60310L * 86400000L;
    /**
     * 15.990 h times 15 degrees per hour is 239.85 degrees, passed in radians.
     */
    private static final double LST = Math.toRadians(15.990 * 15);

    private final VectorMath m = new VectorMath();

    /**
     * Both tolerances are about 0.3 degrees: 0.02 h of right ascension is 0.3 degrees.
     */
    private void assertRaDec(VectorMath.SphericalCoord s, double raHours, double decDeg) {
        VectorMath.EquatorialPosition p = m.toEquatorial(s);
        assertEquals(raHours, Math.toDegrees(p.rightAscension) / 15, 0.02);
        assertEquals(decDeg, Math.toDegrees(p.declination), 0.3);
    }

    @Test
    public void sunMoonAndPlanetsMatchTheAlmanac() {
        Ephemeris e = new Ephemeris();
        e.setTimeAndLocation(MILLIS, LST, 35.7);
        e.computeAll();
        assertRaDec(e.apparent[Ephemeris.Body.SUN.getIndex()], 18.728, -23.06);
        assertRaDec(e.apparent[Ephemeris.Body.MOON.getIndex()], 10.558, 12.14);
        assertRaDec(e.apparent[Ephemeris.Body.MARS.getIndex()], 17.804, -23.96);
        assertRaDec(e.apparent[Ephemeris.Body.JUPITER.getIndex()], 2.246, 12.26);
        assertEquals(4.48, e.apparent[Ephemeris.Body.JUPITER.getIndex()].distance, 0.01);
        assertRaDec(e.apparent[Ephemeris.Body.SATURN.getIndex()], 22.385, -11.84);

        // One body alone gives the same place.
        Ephemeris one = new Ephemeris();
        one.setTimeAndLocation(MILLIS, LST, 35.7);
        // Mars computed on its own, after the same setTimeAndLocation, must land where computeAll
        // put it.
        one.computePlanet(Ephemeris.Body.MARS.getIndex());
        assertRaDec(one.apparent[Ephemeris.Body.MARS.getIndex()], 17.804, -23.96);
    }

    @Test
    public void earthOrbitElementsPlaceTheSatelliteFromTheSite() {
        Ephemeris e = new Ephemeris();
        CometCatalog.ElementSet sat = e.new ElementSet();
        // A circular equatorial orbit, 15.5 revolutions a day, on the site's meridian at its
        // epoch 2024 day 1.0 (00:00 UTC).
        sat.name = "TEST";
        // Year 24, day 1.0, in the two-digit-year plus day-of-year form.
        sat.epoch = 24001.0;
        sat.meanMotion = 15.5;
        // The mean anomaly equals the local sidereal angle of 239.85 degrees, so the circular
        // equatorial orbit puts the satellite on the site's meridian at epoch.
        sat.meanAnomaly = 15.990 * 15;
        e.elements.add(sat);
        e.setTimeAndLocation(MILLIS, LST, 35.7);
        e.computeAll();

        // Kepler's third law, a = cbrt(mu / n^2) with n in rad/s: 15.5 rev/day gives n ≈ 0.001127
        // and a ≈ 6,795 km.
        double a = Math.cbrt(398600.4418 / Math.pow(2 * Math.PI * 15.5 / 86400, 2));
        // Turns the site's geodetic latitude into a geocentric one, about 35.5 degrees.
        double lat = Math.atan(0.99330562 * Math.tan(Math.toRadians(35.7)));
        double rho = 6371.0;
        VectorMath.EquatorialPosition p = m.toEquatorial(e.elements.get(0).position);
        assertEquals(15.990, Math.toDegrees(p.rightAscension) / 15, 0.02);
        // In the meridian plane the site lies rho sin(lat) ≈ 3,701 km north of the orbit and a −
        // rho cos(lat) ≈ 1,610 km short of it, so the satellite appears south at about −66.5
        // degrees and about 4,036 km away.
        assertEquals(Math.toDegrees(Math.atan2(-rho * Math.sin(lat), a - rho * Math.cos(lat))), Math.toDegrees(p.declination), 0.3);
        // The distance is checked to within 5 km.
        assertEquals(Math.hypot(rho * Math.sin(lat), a - rho * Math.cos(lat)), p.distance, 5);
    }
}
