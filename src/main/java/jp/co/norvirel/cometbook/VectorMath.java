package jp.co.norvirel.cometbook;

/**
 * Vectors, spherical coordinates and 3×3 rotation matrices for the chart. Angles are in radians.
 * A spherical coordinate has x toward longitude 0, z toward latitude +90°. rotateX/Y/Z(a) turn the
 * frame by a about that axis, so a vector's coordinates turn by −a (longitude − a for rotateZ).
 */
public class VectorMath {

    /** A direction or position as GL reads it, in floats. */
    public class Vector3 {
        public float x, y, z;
    }

    /** A point in double precision. */
    public class Point3 {
        public double x, y, z;
    }

    public class SphericalCoord {
        public double distance, longitude, latitude;
    }

    /** rightAscension is the longitude-like angle, declination the latitude-like one (altitude in the horizon frame). */
    public class EquatorialPosition {
        public double rightAscension, declination;
        public float distance;
    }

    public class Matrix3 {
        public double[][] m = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
    }

    /** A rotation of GL vectors (y along the pole), built from a chart matrix by toRotation. */
    public class Rotation {
        public Matrix3 matrix;
    }

    /**
     * The first factor of the horizon frames (MoonPhase, the view): a mirror that counts the
     * longitude the other way, so that after the sidereal spin, the tilt and the half turn the
     * longitude is the azimuth from north through east and the latitude the altitude.
     */
    public final Matrix3 frameMatrix = matrix(1, 0, 0, 0, -1, 0, 0, 0, 1);

    public Vector3 vector(double x, double y, double z) {
        Vector3 v = new Vector3();
        v.x = (float) x;
        v.y = (float) y;
        v.z = (float) z;
        return v;
    }

    public Point3 createPoint(double x, double y, double z) {
        Point3 p = new Point3();
        p.x = x;
        p.y = y;
        p.z = z;
        return p;
    }

    public SphericalCoord spherical(double distance, double longitude, double latitude) {
        SphericalCoord s = new SphericalCoord();
        s.distance = distance;
        s.longitude = longitude;
        s.latitude = latitude;
        return s;
    }

    public SphericalCoord copy(SphericalCoord s) {
        return spherical(s.distance, s.longitude, s.latitude);
    }

    public Vector3 toCartesian(SphericalCoord s) {
        Point3 p = toPoint(s);
        return vector(p.x, p.y, p.z);
    }

    public Point3 toPoint(SphericalCoord s) {
        double c = s.distance * Math.cos(s.latitude);
        return createPoint(c * Math.cos(s.longitude), c * Math.sin(s.longitude), s.distance * Math.sin(s.latitude));
    }

    /** The unit vector toward a point. */
    public Vector3 toVector3(Point3 p) {
        double r = Math.sqrt(p.x * p.x + p.y * p.y + p.z * p.z);
        return r == 0 ? vector(0, 0, 0) : vector(p.x / r, p.y / r, p.z / r);
    }

    public SphericalCoord toSpherical(Vector3 v) {
        return toSpherical(createPoint(v.x, v.y, v.z));
    }

    public SphericalCoord toSpherical(Point3 p) {
        double h = Math.sqrt(p.x * p.x + p.y * p.y);
        return spherical(Math.sqrt(h * h + p.z * p.z), Math.atan2(p.y, p.x), Math.atan2(p.z, h));
    }

    /** Right ascension reduced to [0, 2π). */
    public EquatorialPosition toEquatorial(SphericalCoord s) {
        EquatorialPosition e = new EquatorialPosition();
        e.rightAscension = s.longitude - 2 * Math.PI * Math.floor(s.longitude / (2 * Math.PI));
        e.declination = s.latitude;
        e.distance = (float) s.distance;
        return e;
    }

    /** The unit vector toward an equatorial position. */
    public Vector3 equatorialToVector(EquatorialPosition e) {
        return toCartesian(spherical(1, e.rightAscension, e.declination));
    }

    public Matrix3 rotateX(double a) {
        return matrix(1, 0, 0, 0, Math.cos(a), Math.sin(a), 0, -Math.sin(a), Math.cos(a));
    }

    public Matrix3 rotateY(double a) {
        return matrix(Math.cos(a), 0, -Math.sin(a), 0, 1, 0, Math.sin(a), 0, Math.cos(a));
    }

    public Matrix3 rotateZ(double a) {
        return matrix(Math.cos(a), Math.sin(a), 0, -Math.sin(a), Math.cos(a), 0, 0, 0, 1);
    }

    private Matrix3 matrix(double... e) {
        Matrix3 r = new Matrix3();
        for (int i = 0; i < 9; i++) {
            r.m[i / 3][i % 3] = e[i];
        }
        return r;
    }

    /** a × b: b is applied first. */
    public Matrix3 multiply(Matrix3 a, Matrix3 b) {
        Matrix3 r = new Matrix3();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                r.m[i][j] = a.m[i][0] * b.m[0][j] + a.m[i][1] * b.m[1][j] + a.m[i][2] * b.m[2][j];
            }
        }
        return r;
    }

    public Matrix3 transpose(Matrix3 a) {
        Matrix3 r = new Matrix3();
        for (int i = 0; i < 9; i++) {
            r.m[i / 3][i % 3] = a.m[i % 3][i / 3];
        }
        return r;
    }

    public Point3 transform(Matrix3 a, Point3 p) {
        double[][] m = a.m;
        return createPoint(m[0][0] * p.x + m[0][1] * p.y + m[0][2] * p.z,
                m[1][0] * p.x + m[1][1] * p.y + m[1][2] * p.z,
                m[2][0] * p.x + m[2][1] * p.y + m[2][2] * p.z);
    }

    public Vector3 transform(Matrix3 a, Vector3 v) {
        Point3 p = transform(a, createPoint(v.x, v.y, v.z));
        return vector(p.x, p.y, p.z);
    }

    /**
     * The view's frame matrices (viewFrame) turn about x for the sidereal time, so their x is the
     * pole; GL vectors (lookDir, upDir) have y as the pole. The rotation is expressed on GL axes:
     * (x, y, z) on GL is (y, x, −z) in a's frame.
     */
    public Rotation toRotation(Matrix3 a) {
        Rotation r = new Rotation();
        r.matrix = new Matrix3();
        int[] p = {1, 0, 2};
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                r.matrix.m[i][j] = (i == 2 ^ j == 2 ? -1 : 1) * a.m[p[i]][p[j]];
            }
        }
        return r;
    }

    public Vector3 rotate(Rotation r, Vector3 v) {
        return transform(r.matrix, v);
    }

    public Vector3 add(Vector3 a, Vector3 b) {
        return vector((double) a.x + b.x, (double) a.y + b.y, (double) a.z + b.z);
    }

    public Vector3 subtract(Vector3 a, Vector3 b) {
        return vector((double) a.x - b.x, (double) a.y - b.y, (double) a.z - b.z);
    }

    public Point3 subtract(Point3 a, Point3 b) {
        return createPoint(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    /**
     * Precession of equatorial coordinates from one epoch to another, both in years (IAU 1976
     * angles): multiplies a vector of the first equator and equinox into the second.
     */
    public Matrix3 precession(double fromEpoch, double toEpoch) {
        double T = (fromEpoch - 2000.0) / 100.0, t = (toEpoch - fromEpoch) / 100.0;
        double a = 2306.2181 + 1.39656 * T - 0.000139 * T * T;
        double zeta = a * t + (0.30188 - 0.000344 * T) * t * t + 0.017998 * t * t * t;
        double z = a * t + (1.09468 + 0.000066 * T) * t * t + 0.018203 * t * t * t;
        double theta = (2004.3109 - 0.8533 * T - 0.000217 * T * T) * t - (0.42665 + 0.000217 * T) * t * t - 0.041833 * t * t * t;
        double arcsec = Math.PI / 180.0 / 3600.0;
        return multiply(rotateZ(-z * arcsec), multiply(rotateY(theta * arcsec), rotateZ(-zeta * arcsec)));
    }

    /** A position as a unit direction on the chart's sphere. */
    public Vector3 toView(Vector3 v) {
        return toVector3(createPoint(v.x, v.y, v.z));
    }
}
