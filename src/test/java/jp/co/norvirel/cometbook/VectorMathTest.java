package jp.co.norvirel.cometbook;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VectorMathTest {

    private final VectorMath m = new VectorMath();

    @Test
    public void frameRotationsTakeEclipticToEquator() {
        // rotateX(-obliquity), as Ephemeris uses it, puts the ecliptic pole at RA 18h, Dec 90° - 23.44°.
        double eps = Math.toRadians(23.4393);
        VectorMath.EquatorialPosition pole = m.toEquatorial(m.toSpherical(m.transform(m.rotateX(-eps), m.vector(0, 0, 1))));
        assertEquals(270.0, Math.toDegrees(pole.rightAscension), 1e-4);
        assertEquals(66.5607, Math.toDegrees(pole.declination), 1e-4);
        // rotateZ(-w) moves a point ahead in longitude by w, as an orbit's argument of perihelion does.
        VectorMath.SphericalCoord s = m.toSpherical(m.transform(m.rotateZ(-0.5), m.toCartesian(m.spherical(2, 0.25, 0.1))));
        assertEquals(2.0, s.distance, 1e-6);
        assertEquals(0.75, s.longitude, 1e-6);
        assertEquals(0.1, s.latitude, 1e-6);
    }

    @Test
    public void precessionMovesTheEquinoxByTheAnnualRates() {
        // 24 years at m = 46.12"/yr in RA and n = 20.04"/yr in Dec for a star at RA 0, Dec 0.
        VectorMath.EquatorialPosition p = m.toEquatorial(m.toSpherical(m.transform(m.precession(2000.0, 2024.0), m.vector(1, 0, 0))));
        assertEquals(24 * 46.12 / 3600, Math.toDegrees(p.rightAscension), 0.002);
        assertEquals(24 * 20.04 / 3600, Math.toDegrees(p.declination), 0.002);
    }
}
