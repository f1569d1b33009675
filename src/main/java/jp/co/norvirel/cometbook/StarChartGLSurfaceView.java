/*
 * Renders an interactive sky chart with OpenGL ES 2.0 and converts between local calendar time,
 * milliseconds since the MJD epoch and local sidereal time. Callers set the time, location and
 * view angles. setTime and setViewAngles turn them into the shared viewFrame, viewRotation,
 * lookDir, upDir and eyePos fields, and the inner ChartRenderer reads those fields on the GL
 * thread to build its matrices and draw the star, grid, comet, planet and horizon layers. The view
 * renders only when dirty, so each change needs a requestFrame call. eph must be assigned before
 * the surface is created. lookDir, upDir, eyePos and the comet trail only exist after
 * onSurfaceCreated has run.
 */
package jp.co.norvirel.cometbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Calendar;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.StarCatalog;

public class StarChartGLSurfaceView extends GLSurfaceView implements GestureDetector.OnGestureListener
{
    public Context context;

    public ShaderManager mShaderManager = new ShaderManager();

    /**
     * Ephemeris that most methods here read and recompute; nothing in this class assigns it, so it
     * must be set before the surface is created.
     */
    public Ephemeris eph;

    public StarCatalog mStarCatalog;

    public float aspectRatio = 1;

    public CoordinateSystem coordinateSystem = CoordinateSystem.AltAz;
    /**
     * Equatorial-to-horizon rotation, rebuilt from siderealTime and latitudeDeg by getSunAngle,
     * getTargetPosition and getPlanetRizeStat; the lock-on marker reads whichever build ran last.
     */
    public VectorMath.Matrix3 rotationFrame;
    /**
     * Precession from epoch 2000.0 to the date at surface creation; onSurfaceCreated builds the
     * star, label, comet and marker layers from it.
     */
    public VectorMath.Matrix3 precessionFrame;

    /**
     * Built by setTime and setTimeAndRender from sidereal time and latitude; viewRotation is the
     * same frame in the form mVectorMath.rotate takes, used to turn lookDir and upDir into the
     * horizon frame.
     */
    public VectorMath.Matrix3 viewFrame;
    public VectorMath.Rotation viewRotation;

    public void onCalendarChanged(Calendar obj) { }

    public Calendar currentTime;
    /**
     * Milliseconds since the MJD epoch in UTC, as returned by toMjdMillis, not Unix time.
     */
    public long utcMillis;
    /**
     * Local sidereal time in radians, from localSiderealTime.
     */
    public double siderealTime;
    /**
     * Hours east of UTC; toMjdMillis subtracts it, so with 9.0 a local 09:00 becomes 00:00 UTC.
     */
    public double timeZoneHours = 9.0;
    public double latitudeDeg = 35.7;
    public double longitudeDeg = 139.7;
    public final float maxTilt = 90;
    public float startTilt = 0;
    /**
     * Holds the raw display density from init, while scale uses the density capped at 2.
     */
    public float displayDensity = 240;
    public boolean smallScreen;

    /**
     * Outside the ecliptic view, 1 draws the grid with the horizon-tilt mvpMatrix, 2 draws it with
     * the look-at modelMatrix, and other values draw no grid.
     */
    public int drawMode = 1;
    public boolean loading = false;
    /**
     * Loading progress set by onSurfaceCreated, rising from 3 to 100.
     */
    public int loadStep = 0;
    public boolean showLabels = true;
    public boolean showGrid = true;
    public boolean nightMode = false;
    public boolean showConstellations = false;
    public boolean showHorizon = false;

    public boolean showTrails = false;
    public boolean showNebulae = false;
    public boolean showMarkers = false;

    /**
     * pixelsPerUnit is baseFov divided by fovScale; updateProjection narrows the frustum as
     * fovScale grows, and focalScale widens it.
     */
    public float baseFov = 90;
    public float fovScale = 2;
    public float focalScale = 2;

    /**
     * Projection from updateProjection; onDrawFrame combines it with the look-at view into
     * modelMatrix and with the horizon tilt into mvpMatrix.
     */
    public float[] projectionMatrix = new float[16];
    public float[] rotationMatrix = new float[16];
    public float[] viewMatrix = new float[16];

    public float[] modelMatrix = new float[16];
    public float[] mvpMatrix = new float[16];
    public float[] tiltMatrix = new float[16];

    /**
     * Six slots, of which setEclipseTime fills only the first five.
     */
    public Calendar[] eclipseTimes = new Calendar[6];

    public StarField mStarField = new StarField();
    public StarLabels mStarLabels = null;

    public GridLines mGridLines = new GridLines();

    public GalaxyLayer mGalaxyLayer = new GalaxyLayer();
    public CometLayer mCometLayer = null;

    public MarkerLayer mMarkerLayer = null;

    public SolarSystemRenderer solarSystemRenderer = new SolarSystemRenderer(false);
    public SolarSystemRenderer eclipticSolarSystemRenderer = new SolarSystemRenderer(true);
    public MoonPhase moonPhase = new MoonPhase();

    public CometTrail mCometTrail = null;
    public float[] tmpVec4;
    public BodySprite mLockon = new BodySprite();

    public int pickedIndex = -1;
    public int selectedId = -1;
    /**
     * lookDir is the point the camera looks at: from the origin in the horizon and equatorial
     * modes, and from eyePos in the ecliptic mode. All three vectors are created in
     * onSurfaceCreated.
     */
    public VectorMath.Vector3 lookDir;
    public VectorMath.Vector3 upDir;
    public VectorMath.Vector3 eyePos;

    /**
     * scale is 1.33 divided by the display density capped at 2; scaleInverse is its reciprocal and
     * sizes sprites and labels when drawing.
     */
    public float scale = 1;
    public float scaleInverse = 1;

    public CompassRose compassRose = new CompassRose();
    public GroundDisc mHorizonPlane = null;
    public CircleRenderer mCircleRender = new CircleRenderer();

    /**
     * Track renderers indexed by body index; computePlanetOrbits fills the planet slots, and
     * computePlanetTrack always writes the slot at PLUTO's index.
     */
    public TrackRenderer[] planetTracks = new TrackRenderer[11];

    // set when a catalogue was loaded and the comet data still has to be rebuilt
    public boolean cometRebuildPending = false;
    /**
     * Set once a rebuild has produced at least one trail segment.
     */
    public boolean cometsApplied;

    /**
     * 0 for Locale.JAPAN, 2 for Locale.GERMANY, 1 otherwise; init chooses it and it is passed to
     * the label textures.
     */
    public int languageIndex = 0;

    /**
     * 0 after a down or a single tap; onScroll sets 1 once the drag passes a twentieth of the
     * screen width.
     */
    public int tapState = 0;
    public final float tapThreshold = 20;

    public float lastX = 0;
    /**
     * True while applyInertia is still moving the view; it clears once both velocities fall below
     * 0.05.
     */
    public boolean inertiaActive = false;

    public boolean touchDown = false;
    public boolean pinching = false;
    public boolean moved = false;
    public boolean centerLocked = false;

    public int screenWidth = 480;
    public int screenHeight = 320;
    public int screenSize = 320;

    /**
     * Eye height in the ecliptic view is altitude / maxTilt × eclipticHeightScale. directionScale
     * is the length of the horizontal part of lookDir and the radius of the eye's orbit.
     */
    public final float eclipticHeightScale = 4;
    public final float directionScale = 2;

    public VectorMath mVectorMath = new VectorMath();

    public StarChartGLSurfaceView( final Context context, final AttributeSet attrs ) {
        super( context, attrs );
        init( context );
    }


    /**
     * Returns the sun's altitude in degrees: after the horizon rotation, the declination of the
     * transformed position is the altitude. onDrawFrame calls it only for the rotationFrame side
     * effect and ignores the value.
     */
    private float getSunAngle() {

        // Mirrors by frameMatrix, rotates by -siderealTime about Z, tilts by 90° minus latitude
        // about Y, then turns by π about Z: longitude is the azimuth from north through east,
        // latitude the altitude. Every frame rebuilds the shared rotationFrame here, and the
        // lock-on drawing needs it non-null.
        rotationFrame = mVectorMath.multiply(mVectorMath.rotateZ(Math.PI),
                mVectorMath.multiply(mVectorMath.rotateY((Math.PI / 2.0) - Math.toRadians(latitudeDeg)),
                        mVectorMath.multiply(mVectorMath.rotateZ(-siderealTime), mVectorMath.frameMatrix)));

        VectorMath.SphericalCoord sun = eph.apparent[Ephemeris.Body.SUN.ordinal()];
        VectorMath.EquatorialPosition sunEqu = mVectorMath.toEquatorial(mVectorMath.toSpherical(mVectorMath.transform(rotationFrame, mVectorMath.toCartesian(sun))));

        return (float) Math.toDegrees( sunEqu.declination );
    }


    /**
     * Debug log of a calendar as an ISO date and time under the tag Moon; %<tT reuses the same
     * calendar argument.
     */
    public static void logCalendar( final Calendar calendar, final String tag ) {
        android.util.Log.d( "Moon", String.format( Locale.US, "%s %tF %<tT", tag, calendar ) );
    }

    // Milliseconds since the MJD epoch in UTC for the given local time.
    public static long toMjdMillis( final Calendar calendar, final double timeZone ) {
        int m, y, d, hh, mm, ss;

        y = calendar.get( Calendar.YEAR );
        m = calendar.get( Calendar.MONTH ) + 1;
        d = calendar.get( Calendar.DAY_OF_MONTH );
        hh = calendar.get( Calendar.HOUR_OF_DAY );
        mm = calendar.get( Calendar.MINUTE );
        ss = calendar.get( Calendar.SECOND );
        // January and February count as months 13 and 14 of the previous year, so the month term
        // ends with February and leap days fall at the end of the counted year.
        if ( m <= 2 ) {
            y -= 1;
            m += 12;
        }

        // Day count is floor(365.25·y) plus the Gregorian correction y/400 − y/100, plus
        // floor(30.59·(m−2)), minus 678912. For 1 January 2000, y=1999 and m=13 give 730134 + 4 −
        // 19 + 336 − 678912 + 1 = 51544, the MJD of that date.
        int dayCount = (int) ( y * 365.25 );
        dayCount += y / 400;
        dayCount -= y / 100;
        dayCount += (int) ( ( m - 2 ) * 30.59 );
        dayCount = dayCount - 678912 + d;
        // Widened to long before multiplying, since days times 86,400,000 exceeds the int range.
        long millis = dayCount;
        millis *= 24;
        millis *= 3600;
        millis *= 1000;
        millis += ( (long) hh * 3600 * 1000 ) + ( (long) mm * 60 * 1000 ) + ( (long) ss * 1000 );
        // The zone offset is subtracted, so local midnight at zone 9 becomes 15:00 UTC on the day
        // before. A zone of 5.5 shifts by 5 h 30 min because the product is a double before the
        // compound assignment narrows it.
        millis -= ( timeZone * 3600 * 1000 );
        return millis;
    }


    /**
     * CSV of the comet catalogue as eph produces it; the flag is passed through unchanged.
     */
    public String getCatalogCsv( final boolean isImportedData ) {
        return eph.toCsv(isImportedData);
    }


    /**
     * Recomputes the time fields, view frame, precession and look direction for a calendar, and
     * renders only when render is true. Any exception, such as lookDir still being null before the
     * surface exists, is swallowed, which can leave the fields updated only up to the failing
     * step.
     */
    public void setTime( final Calendar calendar, boolean render ) {

        try {
            currentTime = calendar;
            utcMillis = toMjdMillis(calendar, timeZoneHours);
            siderealTime = localSiderealTime(utcMillis, longitudeDeg);

            // Combines a rotation by −(LST + π/2) about X with a tilt of 90° minus the latitude
            // about Y, so the frame follows both the sidereal time and the observer's latitude.
            viewFrame = mVectorMath.multiply(mVectorMath.rotateX(-(siderealTime + Math.PI / 2.0)), mVectorMath.rotateY(Math.PI / 2.0 - Math.toRadians(latitudeDeg)));
            viewRotation = mVectorMath.toRotation(viewFrame);

            // Precession from epoch 2000.0 to the fractional year year + month/12 + day/365, using
            // the zero-based month: 15 March 2024 gives 2024 + 2/12 + 15/365 ≈ 2024.208.
            eph.rotation = mVectorMath.precession(2000.0, currentTime.get(Calendar.YEAR) + currentTime.get(Calendar.MONTH) / 12.0 + currentTime.get(Calendar.DAY_OF_MONTH) / 365.0);

            // upDir is reset before branching; in the ecliptic mode it stays (0,1,0) and lookDir
            // follows the selected comet.
            upDir = mVectorMath.vector(0, 1, 0);
            if ( coordinateSystem == CoordinateSystem.Ecliptic ) {
                updateSelectedDirection();
            } else {
                // The horizontal part has length 2, with azimuth turning from −X toward +Z, and
                // the height is tan(altitude) × 2. Azimuth 0 with altitude 0 gives (−2, 0, 0);
                // azimuth 90 with altitude 45 gives about (0, 2, 2) before rotation.
                lookDir.x = -(float)Math.cos(Math.toRadians(viewAzimuth)) * directionScale;
                lookDir.z = (float)Math.sin(Math.toRadians(viewAzimuth)) * directionScale;
                lookDir.y = (float)Math.tan(Math.toRadians(viewAltitude)) * directionScale;
                lookDir = mVectorMath.rotate(viewRotation, lookDir);
                upDir = mVectorMath.rotate(viewRotation, upDir);
            }

            if ( render ) {
                requestFrame();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same as setViewAngles, including its wrapping and clamping.
     */
    public void setViewAnglesDirect(float azimuth, float altitude )
    {
        setViewAngles( azimuth, altitude);
    }


    /**
     * Uses currentTime when calendar is null, updates the view without rendering, then lets the
     * renderer for the current mode place the bodies and refreshes the comet trail. mCometTrail is
     * created in onSurfaceCreated, so this needs the surface to exist. compute goes straight to
     * drawBodies, and no frame is requested here.
     */
    public void updateTimeAndRender( final Calendar calendar, boolean compute ) {
        Calendar target = calendar == null ? currentTime : calendar;
        setTime( target, false );

        if ( coordinateSystem == CoordinateSystem.Ecliptic ) {
            eclipticSolarSystemRenderer.setView(viewFrame, eph, utcMillis, siderealTime, latitudeDeg, scale );
            eclipticSolarSystemRenderer.drawBodies(compute, coordinateSystem == CoordinateSystem.Ecliptic );
        } else {
            solarSystemRenderer.setView(viewFrame, eph, utcMillis, siderealTime, latitudeDeg, scale );
            solarSystemRenderer.drawBodies(compute, false);
        }

        mCometTrail.setView(scale, baseFov, pixelsPerUnit, focalScale);
        mCometTrail.update(eph, coordinateSystem == CoordinateSystem.Ecliptic );
    }


    /**
     * Same computation as updateTimeAndRender for a non-null calendar, but without the try block
     * and without touching lookDir or upDir. Exceptions reach the caller, and the view direction
     * stays as it was.
     */
    public void setTimeAndRender( final Calendar calendar, boolean compute ) {

        currentTime = calendar;
        utcMillis = toMjdMillis(calendar, timeZoneHours);
        siderealTime = localSiderealTime(utcMillis, longitudeDeg);

        viewFrame = mVectorMath.multiply(mVectorMath.rotateX(-(siderealTime + Math.PI / 2.0)), mVectorMath.rotateY(Math.PI / 2.0 - Math.toRadians(latitudeDeg)));
        viewRotation = mVectorMath.toRotation(viewFrame);

        eph.rotation = mVectorMath.precession(2000.0, currentTime.get(Calendar.YEAR) + currentTime.get(Calendar.MONTH) / 12.0 + currentTime.get(Calendar.DAY_OF_MONTH) / 365.0);

        if ( coordinateSystem == CoordinateSystem.Ecliptic ) {
            eclipticSolarSystemRenderer.setView(viewFrame, eph, utcMillis, siderealTime, latitudeDeg, scale );
            eclipticSolarSystemRenderer.drawBodies(compute, coordinateSystem == CoordinateSystem.Ecliptic );
        } else {
            solarSystemRenderer.setView(viewFrame, eph, utcMillis, siderealTime, latitudeDeg, scale );
            solarSystemRenderer.drawBodies(compute, false);
        }

        mCometTrail.setView(scale, baseFov, pixelsPerUnit, focalScale);
        mCometTrail.update(eph, (coordinateSystem == CoordinateSystem.Ecliptic) ? true : false );
    }

    /**
     * Only stores the values; they take effect at the next setTime or setTimeAndRender, which
     * recompute sidereal time and the view frame from them.
     */
    public void setLocation( double timeZone, double latitude, double longitude ) {
        timeZoneHours = timeZone;
        latitudeDeg = latitude;
        longitudeDeg = longitude;
    }

    /**
     * Wraps the azimuth and clamps the altitude, then rebuilds the view vectors for the current
     * mode. A single subtraction or addition of 360 maps inputs in [−360, 720) into [0, 360): 370
     * becomes 10 and −30 becomes 330.
     */
    public final void setViewAngles(float azimuth, float altitude)
    {
        viewAzimuth = azimuth;
        viewAltitude = altitude;

        if (azimuth >= 360f)
            viewAzimuth = azimuth - 360f;
        if (viewAzimuth < 0f)
            viewAzimuth = viewAzimuth + 360f;

        // Clamped to ±89° so tan(altitude) stays finite; at 89° the height is about 57.3 × 2 ≈
        // 114.6.
        if( altitude >= 89f){
            viewAltitude = 89f;
        }
        if(  viewAltitude <= -89f){
            viewAltitude = -89f ;
        }

        lookDir.y = (float) Math.tan(Math.toRadians(viewAltitude)) * directionScale;

        lookDir = mVectorMath.rotate(viewRotation, lookDir);

        // In the ecliptic mode the eye orbits the origin on a circle of radius 2 at the azimuth,
        // with height altitude/90 × 4, so 45° gives 2. lookDir is the target point from
        // updateSelectedDirection.
        if(  coordinateSystem == CoordinateSystem.Ecliptic ){
            updateSelectedDirection();
            eyePos.y = (viewAltitude / maxTilt) * eclipticHeightScale;
            // eyePos x == 0 with z == -0.001 is the top-view marker set by computePlanetOrbits.
            // In a top view only the height follows the altitude, and azimuth changes do not move
            // the eye.
            if (eyePos.x == 0 && eyePos.z == -0.001f)
                return;
            eyePos.x = (float) Math.cos(Math.toRadians(viewAzimuth)) * directionScale;
            eyePos.z =  (float) Math.sin(Math.toRadians(viewAzimuth)) * directionScale;
        } else {
            if (lookDir == null)
                lookDir = mVectorMath.vector(-1, 0, 0);
            lookDir.x = -(float) Math.cos(Math.toRadians(viewAzimuth)) * directionScale;
            lookDir.z = (float) Math.sin(Math.toRadians(viewAzimuth)) * directionScale;
            lookDir.y = (float) Math.tan(Math.toRadians(viewAltitude)) * directionScale;

            upDir = mVectorMath.vector(0, 1, 0);
            // Only the horizon mode rotates the vectors into the observer's frame; RaDec keeps
            // them in the unrotated frame.
            if ( coordinateSystem == CoordinateSystem.AltAz ) {
                lookDir = mVectorMath.rotate(viewRotation, lookDir);
                upDir = mVectorMath.rotate(viewRotation, upDir);
            }
        }
    }

    /**
     * Points lookDir at the selected comet's heliocentric position while tracking, and at the
     * origin otherwise. The unit vector from the comet's equatorial angles is scaled by its
     * distance and remapped as (−x, z, y), so the catalogue's third axis becomes the GL up axis.
     * selectedId must index cometHeliocentric.
     */
    public void updateSelectedDirection() {
        VectorMath.SphericalCoord pos;
        if (selectedId < 0 || !tracking)
        {
            lookDir.x = 0;
            lookDir.z = 0;
            lookDir.y = 0;
            return;
        }
        pos = eph.cometHeliocentric[selectedId];

        VectorMath.EquatorialPosition equ = mVectorMath.toEquatorial(pos);
        VectorMath.Vector3 offs = mVectorMath.equatorialToVector(equ);
        lookDir.x = -offs.x * (float)pos.distance;
        lookDir.z = offs.y * (float)pos.distance;
        lookDir.y = offs.z * (float)pos.distance;
    }

    /**
     * Sets the zoom and the values derived from it, using the shorter screen side. fovScale 2
     * gives pixelsPerUnit 90/2 = 45, and on a 480×320 screen pixelScale = 320/45 × 5 ≈ 35.6. fast
     * skips the frame request, and exceptions are swallowed.
     */
    public void setZoom( final float scale, final boolean fast ) {
        try {
            fovScale = scale;
            pixelsPerUnit = baseFov / fovScale;
            pixelScale = ( screenHeight > screenWidth ) ? screenWidth / pixelsPerUnit * 5 : screenHeight / pixelsPerUnit * 5;
            updateProjection();
            if ( ! fast ) {
                requestFrame();
            }
        } catch (Exception e ){

        }
    }

    public double minAltitude = 0.5;
    public float pixelsPerUnit = baseFov;
    public double pixelScale = 1.0 * 10;

    /**
     * Each call turns the view by velocity × 0.1 × pixelsPerUnit/90 degrees, keeps 95% of the
     * velocity and requests a frame. It stops once both components drop below 0.05, so a velocity
     * of 10 lasts about 104 calls (10 × 0.95ⁿ < 0.05). exec true starts the motion.
     */
    public void applyInertia(boolean exec) {
        try {
            if (exec)
                inertiaActive = true;
            if (inertiaActive)
            {
                // Unlike onScroll, the step is not multiplied by focalScale, so with the defaults
                // it is half as large per unit of velocity.
                viewAzimuth = viewAzimuth - velocityX * 0.1f * (pixelsPerUnit / baseFov);
                viewAltitude = viewAltitude - 0.1f * velocityY * (pixelsPerUnit / baseFov);

                velocityX = (float) (velocityX * 0.95);
                velocityY = (float) (velocityY * 0.95);

                setViewAngles(viewAzimuth, viewAltitude);

                requestFrame();

                if ((Math.abs(velocityX) < 0.05f) && (Math.abs(velocityY) < 0.05f))
                {
                    inertiaActive = false;
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Builds a symmetric frustum with near plane 0.1 and far plane 1000. factor = (10/focalScale)
     * × fovScale is 10 with the defaults. At a 1.5 landscape aspect the near-plane half-extents
     * are 0.15 by 0.1, about 56° horizontally and 45° vertically. Doubling fovScale halves the
     * extents, which zooms in.
     */
    public final void updateProjection() {

        float factor = (10 / focalScale) * fovScale;
        // In portrait (aspect ratio < 1) the width stays at ±1/factor and the height grows instead, so the
        // narrower side keeps the base field.
        if (aspectRatio < 1.0f)
            factor = factor * aspectRatio;
        float left = -aspectRatio / factor;
        float right = aspectRatio / factor;
        float bottom = -1 / factor;
        float top = 1 / factor;

        Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, 0.1f, 1000f);
    }

    /**
     * Called from the constructor. The density is capped at 2 only for scale: density 1.5 gives
     * scale 0.887 and scaleInverse 1.128, and density 3 gives the same values as 2.
     */
    public void init(Context ctx) {
        context = ctx;

        float density = getContext().getResources().getDisplayMetrics().density;
        displayDensity = density;

        if ( density > 2 ) {
            density = 2;
        }
        scale = 1.33f / density;
        scaleInverse = density / 1.33f;

        languageIndex = 1;
        Locale loc = Locale.getDefault();
        // Locale.equals needs both language and country to match, so a Japanese locale without a
        // country gets index 1.
        if ( loc.equals( Locale.JAPAN ) ) {
            languageIndex = 0;
        } else if ( loc.equals( Locale.GERMANY ) ) {
            languageIndex = 2;
        }
        renderer = new ChartRenderer();

        // GLSurfaceView requires the client version to be set before setRenderer.
        setEGLContextClientVersion( 2 );
        setRenderer( renderer );

        // With RENDERMODE_WHEN_DIRTY, frames are drawn only after requestRender, which is why
        // changes go through requestFrame.
        this.setRenderMode( RENDERMODE_WHEN_DIRTY );
        tmpVec4 = new float[4];
    }

    // Local sidereal time in radians for the given time and longitude.
    public static double localSiderealTime( final long mjd, final double LON) {
        double decF;
        // mjd is milliseconds from toMjdMillis, turned into days and offset by MJD 40000. That is
        // scaled by 1.002737909 sidereal days per solar day, then 0.671262 and the longitude in
        // turns are added. The fractional turn becomes radians: day 51544.0 at longitude 0 gives
        // 11576.2777, so 0.2777 × 2π ≈ 1.745. (int) truncates toward zero, so a negative total
        // would give a negative angle.
        decF = ( mjd / 1000.0 / 86400.0 - 40000.0 ) * 1.002737909 + 0.671262 + LON / 360.0;
        return ( decF - (int) decF ) * Math.PI * 2.0;
    }



    /**
     * Parses the catalogue text into eph and flags the comet data for rebuilding; onDrawFrame does
     * the rebuild on the GL thread at the next drawn frame.
     */
    public void loadCatalog( String assign, boolean reFetch ) {
        eph.parseCsv( assign, reFetch );

        cometRebuildPending = true;

    }


    public String findObject( String name, String clue ) {

        return eph.parseStarbook( name, clue );
    }

    public void setMoonBitmap( Bitmap bitmap ) {
        moonPhase.setSourceBitmap( bitmap );
    }

    /**
     * Exceptions from requestRender are swallowed, so a failed request does not reach the caller.
     */
    public void requestFrame() {
        try {
            requestRender();
        } catch (Exception e) {
        }
    }
    /**
     * Selects the flat-colour program, enables its position attribute and uploads the matrix;
     * callers set the colour uniform afterwards.
     */
    private void setLineShader(float[] matrix)
    {
        GLES20.glUseProgram(mShaderManager.colorProgram.programId);
        GLES20.glEnableVertexAttribArray(mShaderManager.colorProgram.positionLocation);
        GLES20.glUniformMatrix4fv(mShaderManager.colorProgram.mvpLocation, 1, false, matrix, 0);
    }

    /**
     * Sprite program with position and texture-coordinate attributes; setTexShader does the same
     * for the texture program.
     */
    private void setPointShader(float[] matrix)
    {
        GLES20.glUseProgram(mShaderManager.spriteProgram.programId);
        GLES20.glEnableVertexAttribArray(mShaderManager.spriteProgram.positionLocation);
        GLES20.glEnableVertexAttribArray(mShaderManager.spriteProgram.texCoordLocation);
        GLES20.glUniformMatrix4fv(mShaderManager.spriteProgram.mvpLocation, 1, false, matrix, 0);
    }

    private void setTexShader(float[] matrix)
    {
        GLES20.glUseProgram(mShaderManager.textureProgram.programId);
        GLES20.glEnableVertexAttribArray(mShaderManager.textureProgram.positionLocation);
        GLES20.glEnableVertexAttribArray(mShaderManager.textureProgram.texCoordLocation);
        GLES20.glUniformMatrix4fv(mShaderManager.textureProgram.mvpLocation, 1, false, matrix, 0);
    }

    /**
     * Samples the track of comet index planet once per day from calendar and stores it in the slot
     * at PLUTO's index, whatever planet is. It samples width × 18 − 3 days, 8637 for width 480;
     * width 0 makes the count −3 and the array allocation throws. The loop's locals shadow the
     * fields, so the final call restores eph to the view's own time.
     */
    public void computePlanetTrack( final Calendar calendar, int width, int planet ) {
        int numItems;
        int planetNumber = 0;

        numItems = (int) (width / 20.0f * 24.0f * 15) -3;
        planetNumber = Ephemeris.Body.PLUTO.getIndex();
        VectorMath.EquatorialPosition[] positions = new VectorMath.EquatorialPosition[numItems];

        Calendar curTime = (Calendar) calendar.clone();

        for ( int index = 0; index < numItems; ++index)
        {
            long utcMillis = toMjdMillis(curTime, timeZoneHours);
            double siderealTime = localSiderealTime(utcMillis, longitudeDeg);
            eph.setTimeAndLocation(utcMillis, siderealTime, latitudeDeg);
            // tryUpdate runs after each time change, before cometHeliocentric is read.
            eph.tryUpdate();
            VectorMath.SphericalCoord[] tracks = eph.cometHeliocentric;

            positions[index] = mVectorMath.toEquatorial(tracks[planet]);
            curTime.add( Calendar.DATE, 1 );
        }

        if ( planetTracks[planetNumber] != null ) {
            planetTracks[planetNumber] = null;
        }
        planetTracks[planetNumber] = new TrackRenderer( positions, true );


        eph.setTimeAndLocation(utcMillis, siderealTime, latitudeDeg);
        eph.computeAll();
    }

    /**
     * Samples heliocentric positions every 5 days for each body index from Jupiter, or the Sun
     * when includeInner, up to Pluto. Each body gets width × 3.6 − 3 samples: width 480 gives 1725
     * samples, about 23.6 years. Afterwards eph goes back to the view's time and the view is set
     * near overhead at altitude 89° and azimuth 270°.
     */
    public void computePlanetOrbits( final Calendar calendar, int width, boolean topView, boolean includeInner ) {
        int numItems = (int) (width / 20.0f * 24.0f * 3) - 3;

        for ( int planet = ( includeInner ? Ephemeris.Body.SUN : Ephemeris.Body.JUPITER ).getIndex(); planet <= Ephemeris.Body.PLUTO.getIndex(); ++planet )
        {
            VectorMath.EquatorialPosition[] positions = new VectorMath.EquatorialPosition[numItems];
            Calendar curTime = (Calendar) calendar.clone();

            for ( int index = 0; index < numItems; ++index )
            {
                long utcMillis = toMjdMillis(curTime, timeZoneHours);
                double siderealTime = localSiderealTime(utcMillis, longitudeDeg);
                eph.setTimeAndLocation(utcMillis, siderealTime, latitudeDeg);
                eph.computePlanet(planet);
                positions[index] = mVectorMath.toEquatorial(eph.heliocentric[planet]);
                curTime.add( Calendar.DATE, 5 );
            }

            if ( planetTracks[planet] != null ) {
                planetTracks[planet] = null;
            }
            planetTracks[planet] = new TrackRenderer( positions, true );
        }

        eph.setTimeAndLocation(utcMillis, siderealTime, latitudeDeg);
        eph.computeAll();

        viewAltitude = 89f;
        viewAzimuth = 270f;
        upDir = mVectorMath.vector(0, 1, 0);
        updateSelectedDirection();
        // At 89° the eye height is 89/90 × 4 ≈ 3.96; without topView the eye sits at azimuth 270°,
        // about (0, 3.96, −2).
        eyePos.y = (viewAltitude / maxTilt) * eclipticHeightScale;
        // a top view keeps the eye straight above the ecliptic
        eyePos.x = !topView ? (float) Math.cos(Math.toRadians(viewAzimuth)) * directionScale : 0f;
        eyePos.z = topView ? -0.001f : directionScale * (float) Math.sin(Math.toRadians(viewAzimuth));
    }

    @Override
    public void onLongPress( final MotionEvent motionEvent ) {

    }

    public float dragDistance = 0;
    /**
     * Turns the view on single-finger drags while not loading, and always consumes the event. With
     * the defaults the turn is 0.1 × 45 × 2/90 = 0.1° per pixel scrolled. A total drag longer than
     * screenWidth/20 pixels, 24 on a 480-wide screen, sets tapState to 1.
     */
    @Override
    public boolean onScroll( MotionEvent motionEvent1, MotionEvent motionEvent2, float lengthX, float lengthY ) {
        int count = motionEvent1.getPointerCount();
        if ( ! loading ) {
            if ( count == 1 ) {
                dragDistance += Math.abs( lengthX ) + Math.abs( lengthY );
                if ( dragDistance > ( screenWidth / 20 ) && tapState == 0 )
                {
                    tapState = 1;
                }
                viewAzimuth = viewAzimuth - lengthX * 0.1f * (pixelsPerUnit * focalScale / baseFov);
                if (viewAzimuth >= 360f)
                    viewAzimuth = viewAzimuth - 360f;
                if (viewAzimuth < 0f)
                    viewAzimuth = viewAzimuth + 360f;
                viewAltitude = viewAltitude - 0.1f * lengthY * (pixelsPerUnit * focalScale / baseFov);
                if( viewAltitude >= 89f){
                    viewAltitude = 89f;
                }
                if(  viewAltitude <= -89f ){
                    viewAltitude = -89f ;
                }
                // updateSelectedDirection runs in every mode; outside the ecliptic view its result
                // is replaced just below.
                upDir = mVectorMath.vector( 0, 1, 0 );
                updateSelectedDirection();
                if(  coordinateSystem == CoordinateSystem.Ecliptic ){
                    eyePos.y = (viewAltitude / maxTilt) * eclipticHeightScale;
                    // Skips the orbit update while the top-view marker from computePlanetOrbits is
                    // set, as setViewAngles does.
                    if (eyePos.x != 0 || eyePos.z != -0.001f) {
                        eyePos.x = (float) Math.cos(Math.toRadians(viewAzimuth)) * directionScale;
                        eyePos.z =  (float) Math.sin(Math.toRadians(viewAzimuth)) * directionScale;
                    }
                } else {
                    lookDir.x = -(float) Math.cos(Math.toRadians(viewAzimuth)) * directionScale;
                    lookDir.z = (float) Math.sin(Math.toRadians(viewAzimuth)) * directionScale;
                    lookDir.y = (float) Math.tan( Math.toRadians( viewAltitude ) ) * directionScale;
                    lookDir = mVectorMath.rotate( viewRotation, lookDir );
                    upDir = mVectorMath.rotate( viewRotation, upDir );
                }
                // velocity takes the previous event's delta and last keeps this one's, so inertia
                // starts from the second-to-last step. If more than 100 ms passed since the
                // previous scroll, the velocity is zeroed, so a drag that paused does not coast.
                velocityX = lastVelocityX;
                velocityY = lastVelocityY;
                lastVelocityX = lengthX;
                lastVelocityY = lengthY;
                requestFrame();
                Calendar now = Calendar.getInstance();
                long nowMillis = now.getTimeInMillis();
                if ( lastTimingTime + 100 < nowMillis ) {
                    velocityY = 0;
                    velocityX = 0;
                }
                lastTimingTime = now.getTimeInMillis();
            }
        }
        return true;
    }



    /**
     * Horizon position of comet id, with declination standing for altitude; also rebuilds the
     * shared rotationFrame from the current time and latitude. id must be a valid index into
     * eph.comets.
     */
    public VectorMath.EquatorialPosition getTargetPosition( final int id ) {

        rotationFrame = mVectorMath.multiply(mVectorMath.rotateZ(Math.PI), mVectorMath.multiply(mVectorMath.rotateY((Math.PI / 2.0) - Math.toRadians(latitudeDeg)), mVectorMath.multiply(mVectorMath.rotateZ(-siderealTime), mVectorMath.frameMatrix)));

        VectorMath.SphericalCoord position = eph.comets.get(id).position;
        return mVectorMath.toEquatorial(mVectorMath.toSpherical(mVectorMath.transform(rotationFrame, mVectorMath.toCartesian(position))));
    }

    /**
     * The comet's catalogue position as equatorial angles, with no horizon rotation.
     */
    public VectorMath.EquatorialPosition getTargetVector( final int id ) {
        CometCatalog.CometEntry item = eph.comets.get(id);
        return mVectorMath.toEquatorial(item.position);
    }

    /**
     * The Moon's apparent position converted by moonPhase.toHorizon.
     */
    public VectorMath.EquatorialPosition getMoonPosition() {
        VectorMath.SphericalCoord bodyPos = eph.apparent[Ephemeris.Body.MOON.getIndex()];
        return moonPhase.toHorizon(bodyPos);
    }

    /**
     * Marks each body from SUN to END as up when its altitude, the declination after
     * rotationFrame, is strictly positive; exactly 0 counts as down. Rebuilds rotationFrame as a
     * side effect.
     */
    public boolean[] getPlanetRizeStat() {
        boolean[] aboveHorizon = new boolean[ Ephemeris.Body.END.getIndex() ];

        rotationFrame = mVectorMath.multiply(mVectorMath.rotateZ(Math.PI), mVectorMath.multiply(mVectorMath.rotateY((Math.PI / 2.0) - Math.toRadians(latitudeDeg)), mVectorMath.multiply(mVectorMath.rotateZ(-siderealTime), mVectorMath.frameMatrix)));

        for ( int i = Ephemeris.Body.SUN.ordinal(); i < Ephemeris.Body.END.ordinal(); i = i + 1 ) {
            VectorMath.SphericalCoord position = eph.apparent[i];
            VectorMath.EquatorialPosition equatorial = mVectorMath.toEquatorial(mVectorMath.toSpherical(mVectorMath.transform(rotationFrame, mVectorMath.toCartesian(position))));
            if ( equatorial.declination > 0 ) {
                aboveHorizon[ i ] = true;
            } else {
                aboveHorizon[ i ] = false;
            }
        }
         return aboveHorizon;
    }

    /**
     * Uses eph as it stands, without recomputing it; separationAt first moves eph to a given time.
     */
    public float angularDistanceToSun( final int planet ) {
        VectorMath.EquatorialPosition earth = mVectorMath.toEquatorial(eph.heliocentric[Ephemeris.Body.SUN.getIndex()]);
        VectorMath.EquatorialPosition comet = mVectorMath.toEquatorial(eph.cometHeliocentric[planet]);


        VectorMath.Vector3 earthVec = mVectorMath.equatorialToVector(earth);
        VectorMath.Vector3 cometVec = mVectorMath.equatorialToVector(comet);

        // Straight-line distance in two steps, sqrt(dx²+dy²) and then that combined with dz. It
        // compares the Earth's heliocentric position with the comet's, each scaled
        // by its own distance.
        float planar = (float) Math.sqrt( Math.pow( earthVec.y * earth.distance - cometVec.y * comet.distance, 2.0 )
                + Math.pow( earthVec.x * earth.distance - cometVec.x * comet.distance, 2.0 ) );
        return (float) Math.sqrt( Math.pow( planar, 2.0 )
                + Math.pow( earthVec.z * earth.distance - cometVec.z * comet.distance, 2.0 ) );
    }

    /**
     * Same distance at the given calendar: recomputes all of eph for that time and leaves it
     * there, so callers must restore eph afterwards, as computePerihelionDates does.
     */
    public float separationAt( final int planet, Calendar calendar ) {

        long utcMillis = toMjdMillis(calendar, timeZoneHours);
        double siderealTime = localSiderealTime(utcMillis, longitudeDeg);
        eph.setTimeAndLocation(utcMillis, siderealTime, latitudeDeg);
        eph.computeAll();

        VectorMath.EquatorialPosition earth = mVectorMath.toEquatorial(eph.heliocentric[Ephemeris.Body.SUN.getIndex()]);
        VectorMath.EquatorialPosition comet = mVectorMath.toEquatorial(eph.cometHeliocentric[planet]);


        VectorMath.Vector3 earthVec = mVectorMath.equatorialToVector(earth);
        VectorMath.Vector3 cometVec = mVectorMath.equatorialToVector(comet);

        float planar = (float) Math.sqrt( Math.pow( earthVec.y * earth.distance - cometVec.y * comet.distance, 2.0 )
                + Math.pow( earthVec.x * earth.distance - cometVec.x * comet.distance, 2.0 ) );
        return (float) Math.sqrt( Math.pow( planar, 2.0 )
                + Math.pow( earthVec.z * earth.distance - cometVec.z * comet.distance, 2.0 ) );
    }

    // Bisects, within the 60 days starting a month before each comet's catalogue date,
    // for the day of smallest distance to the sun. Returns false if a comet has no date.
    public boolean computePerihelionDates() {
        long savedMillis = utcMillis;
        double savedSidereal = siderealTime;
        boolean complete = true;
        for ( int index = 0; index < eph.comets.size(); index++ ) {
            CometCatalog.CometEntry item = eph.comets.get(index);
            Calendar date = item.epochCalendar;
            if ( date != null ) {
                Calendar base = (Calendar) date.clone();
                // The zone offset is added to the catalogue date. Minutes are added only when
                // positive: zone 5.5 moves the base by 5 h 30 min, while for zone −3.5 only −3 h
                // is applied.
                int hours = (int) timeZoneHours;
                int steps = 10;
                base.add( Calendar.HOUR, hours );
                int minutes = (int) ( ( timeZoneHours - hours ) * 60.0 );
                if ( minutes > 0 ) {
                    base.add( Calendar.MINUTE, minutes );
                }
                base.add( Calendar.DATE, -30 );
                int high = 60;
                Calendar lowTime = Calendar.getInstance();
                Calendar highTime = Calendar.getInstance();
                int lowIsCloser = 1;
                int low = 0;
                // Each step compares the distance at both window ends and moves the farther end to
                // the midpoint. If the low end keeps winning, high goes 60, 30, 15, 7, 3, 1. Once
                // the gap is 1 with more than 2 steps left, steps drops to 1 and one last
                // comparison decides between the two adjacent days. Each step costs two full
                // ephemeris computations.
                while ( steps > 0 ) {
                    lowTime = (Calendar) base.clone();
                    lowTime.add( Calendar.DATE, low );
                    float lowDistance = separationAt( index, lowTime );
                    highTime = (Calendar) base.clone();
                    highTime.add( Calendar.DATE, high );
                    if ( lowDistance < separationAt( index, highTime ) ) {
                        high = ( high + low ) / 2;
                        lowIsCloser = 1;
                    } else {
                        low = ( low + high ) / 2;
                        lowIsCloser = 0;
                    }
                    if ( --steps > 2 && Math.abs( low - high ) <= 1 ) {
                        steps = 1;
                    }
                }
                // lowTime and highTime are the ends of the final comparison, taken before low or
                // high moved, so the result is whichever of those two days was closer.
                item.endCalendar = (Calendar) ( lowIsCloser != 0 ? lowTime.clone() : highTime.clone() );
            } else {
                complete = false;
            }
        }
        // Restores the view's time, which separationAt changed in eph.
        utcMillis = savedMillis;
        siderealTime = savedSidereal;
        eph.setTimeAndLocation(savedMillis, savedSidereal, latitudeDeg);
        eph.computeAll();
        return complete;
    }

    /**
     * Flings are not handled here; inertia uses the velocities that onScroll records.
     */
    @Override
    public boolean onFling( MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY ) {
        return false;
    }

    public float velocityX = 0, velocityY = 0;
    public float lastVelocityX = 0, lastVelocityY = 0;
    public long lastTimingTime = 0;

    @Override
    public void onShowPress( MotionEvent motionEvent ) {
    }

    @Override
    public boolean onSingleTapUp( MotionEvent motionEvent ) {
        tapState = 0;
        return false;
    }

    /**
     * A new touch clears the drag length and tap state, so each gesture measures its own drag.
     */
    @Override
    public boolean onDown( MotionEvent motionEvent ) {
        dragDistance = 0;
        tapState = 0;
        return false;
    }

    /**
     * Copies the first five calendars by clone, so later changes to the caller's objects do not
     * reach eclipseTimes. Null entries clear their slot, the sixth slot is left as it was, and
     * start needs at least five elements.
     */
    public void setEclipseTime( Calendar[] start ) {
        int len = 5;
        for ( int j = 0; j < len; j = j + 1 ) {
            if ( start[ j ] != null ) {
                eclipseTimes[ j ] = (Calendar) start[ j ].clone();
            } else {
                eclipseTimes[ j ] = null;
            }
        }
    }


    public float viewAzimuth = 0, viewAltitude = 0;

    /**
     * In setViewAngles, AltAz rotates the view into the observer's horizon and RaDec skips that
     * rotation. Ecliptic places the eye on an orbit around the origin; in that mode onDrawFrame
     * draws orbit tracks and the Earth.
     */
    public enum CoordinateSystem {
        AltAz,
        RaDec,
        Ecliptic
    }

    public boolean tracking = false;

    public boolean animating = false;

    public boolean dirty = false;


    public ChartRenderer renderer = null;

    /**
     * Runs on the GL thread. onSurfaceCreated builds the programs, view vectors and every layer,
     * onSurfaceChanged sets the viewport and projection, and onDrawFrame draws the layers in a
     * fixed order each frame.
     */
    public class ChartRenderer implements GLSurfaceView.Renderer {

        public ChartRenderer() {
        }

        @Override
        public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
            // Programs must exist before any layer is drawn, and they are rebuilt each time the
            // surface is created.
            mShaderManager.initPrograms();

            float[] eye = { 0, 0, 0 };
            float[] look = { 0, 0, -1 };
            float[] up = { 0, 1, 0 };

            Matrix.setLookAtM( viewMatrix, 0, eye[ 0 ], eye[ 1 ], eye[ 2 ], look[ 0 ], look[ 1 ], look[ 2 ], up[ 0 ], up[ 1 ], up[ 2 ] );

            // Created here, so setTime below and any later view change need this callback to have
            // run first.
            lookDir = mVectorMath.vector(-1, 0, 0);
            upDir = mVectorMath.vector(0, 1, 0);
            eyePos = mVectorMath.vector(2, 2, 2);

            setTime(Calendar.getInstance(), false);
            loadStep = 3;

            mStarCatalog = new StarCatalog();

            // Each advance step raises loadStep by 3 until the catalogue reports it is done.
            while ( mStarCatalog.advance() ) {
                loadStep += 3;
            }

            Calendar now = Calendar.getInstance();
            currentTime = now;
            // Same fractional year as in setTime.
            double epochYear = now.get( Calendar.YEAR ) + now.get( Calendar.MONTH ) / 12.0 + now.get( Calendar.DAY_OF_MONTH ) / 365.0;
            // precessionFrame must be set before the layers below are built from it.
            precessionFrame = mVectorMath.precession( 2000.0, epochYear );
            eph.rotation = precessionFrame;



            moonPhase.configure( eph, utcMillis, siderealTime, latitudeDeg, longitudeDeg, timeZoneHours );
            moonPhase.updateForDate( currentTime );
            moonPhase.getPhaseInfo( currentTime );
            loadStep = 30;
            loadStep = 50;

            // Label texture scale: 1.5 for normal screens and 1.0 for small ones.
            float factor = ! smallScreen ? 1.5f : 1.0f;
            mCometLayer = new CometLayer( precessionFrame, mStarCatalog );
            Bitmap[] bitmaps = {
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.particle2_128 ),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.star_128 ) };
            mStarField.loadTextures( bitmaps );
            mStarField.buildBuffers(precessionFrame, mStarCatalog );
            mStarLabels = new StarLabels( precessionFrame, smallScreen, mStarCatalog );
            mStarLabels.loadLabelTextures( languageIndex, factor );
            mStarLabels.loadNameTextures();
            mGalaxyLayer.configure( languageIndex, factor );
            loadStep = 80;

            mMarkerLayer = new MarkerLayer( precessionFrame );
            int[] markers = new int[]{ R.drawable.galaxy, R.drawable.nebula, R.drawable.planetary_nebula, R.drawable.open_cluster, R.drawable.globular_cluster };
            mMarkerLayer.loadTextures( context.getResources(), markers );

            solarSystemRenderer.setView( viewFrame, eph, utcMillis, siderealTime, latitudeDeg, scale );
            solarSystemRenderer.initTextures( context, languageIndex, false );
            eclipticSolarSystemRenderer.setView( viewFrame, eph, utcMillis, siderealTime, latitudeDeg, scale );
            eclipticSolarSystemRenderer.initTextures( context, languageIndex, true );

            compassRose.loadLabelTextures( languageIndex );

            mHorizonPlane = new GroundDisc();
            Bitmap trailBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.comet_tail3a);
            mCometTrail = new CometTrail(scale, eph, trailBmp, languageIndex, scaleInverse );
            mCometTrail.setView( scale, baseFov, pixelsPerUnit, focalScale );
            Bitmap mLockonTex0 = BitmapFactory.decodeResource(context.getResources(), R.drawable.scope_r_256);
            Bitmap mLockonTex1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.scope_r_256);
            mLockon.loadTextures(mLockonTex0, mLockonTex1);

            loadStep = 100;

            // This cap comes after CometTrail was constructed with the uncapped value; only draw
            // calls made afterwards see at most 1.2.
            if(  !smallScreen && scaleInverse > 1.2f ){
                scaleInverse = 1.2f;
            }
            mCircleRender.createTextures();


        }

        @Override
        public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
            GLES20.glViewport(0, 0, width, height);

            // width/height, for updateProjection.
            aspectRatio = (float) width / height;
            updateProjection();
        }


        @Override
        public void onDrawFrame(final GL10 gl) {
            getSunAngle();
            // diff is 0 or 1, so the blend picks one colour exactly: day mode clears to (0.08,
            // 0.24, 0.4) and night mode to (0.05, 0.05, 0.1).
            float diff = nightMode ? 0 : 1;
            float[] nightColor = new float[] { 0.05f, 0.05f, 0.1f };
            float[] dayColor = new float[] { 0.08f, 0.24f, 0.4f };
            float[] color = new float[ 3 ];

            for ( int i = 0; i < 3; i = i + 1 ) {
                color[ i ] = ( dayColor[ i ] - nightColor[ i ] ) * diff + nightColor[ i ];
            }
            GLES20.glClearColor(color[0], color[1], color[2], 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);


            // This second clear also resets depth.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // Standard alpha blending. The multiplicative overlays later change the blend
            // function, and setting it here each frame restores it.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);


            Matrix.setLookAtM(viewMatrix, 0, 0, 0.0f, 0.0f, lookDir.x, lookDir.y, lookDir.z, upDir.x, upDir.y, upDir.z);
            // Ecliptic puts the eye at eyePos looking at lookDir; the other modes look from the
            // origin toward lookDir.
            if( coordinateSystem == CoordinateSystem.Ecliptic ) {
                Matrix.setLookAtM(viewMatrix, 0, eyePos.x, eyePos.y, eyePos.z, lookDir.x, lookDir.y, lookDir.z, upDir.x, upDir.y, upDir.z);
            } else {
                Matrix.setLookAtM( viewMatrix, 0, 0, 0.0f, 0.0f, lookDir.x, lookDir.y, lookDir.z, upDir.x, upDir.y, upDir.z );
            }



            // A rotation of 0° leaves the identity, so modelMatrix ends as projection × view.
            Matrix.setIdentityM(rotationMatrix, 0);

            Matrix.rotateM(rotationMatrix, 0, 0, 0, 1, 0);
            Matrix.multiplyMM(modelMatrix, 0, viewMatrix, 0, rotationMatrix, 0);
            Matrix.multiplyMM(modelMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

            // mvpMatrix skips the look-at and instead tilts by altitude about −X, then by azimuth
            // about −Y. Layers drawn with it stay fixed to the horizon: the horizon disc, the
            // compass and the drawMode 1 grid.
            Matrix.setIdentityM(tiltMatrix, 0);
            Matrix.rotateM(tiltMatrix, 0, viewAltitude, -1.0f, 0.0f, 0.0f);
            Matrix.rotateM(tiltMatrix, 0, viewAzimuth, 0.0f, -1.0f, 0.0f);
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, tiltMatrix, 0);

            // brightness = 1 + (fovScale − 1)/6, with fovScale capped at 7: 2 gives about 1.17,
            // and 7 or more gives 2. The ecliptic view uses 0.8.
            float clampedFovScale = fovScale > 7.0f ? 7.0f : fovScale;
            float brightness = 1.0f + ((clampedFovScale - 1.0f) / 6.0f);

            boolean precess = ( coordinateSystem == CoordinateSystem.Ecliptic );
            if ( coordinateSystem == CoordinateSystem.Ecliptic ) {
                brightness = 0.8f;
            }
            setLineShader( modelMatrix );
            GLES20.glUniform4f(mShaderManager.colorProgram.colorLocation, 0.4f, 0.5f, 0.8f, 1.0f);
            mCometLayer.draw( mShaderManager.colorProgram, precess );
            if ( coordinateSystem != CoordinateSystem.Ecliptic ) {
                GLES20.glUniform4f( mShaderManager.colorProgram.colorLocation, 0.2f, 0.5f, 0.3f, 1.0f );
                GLES20.glUniform4f( mShaderManager.colorProgram.colorLocation, 0.2f, 0.5f, 0.3f, 1.0f );
                if ( drawMode == 1 ) {
                    GLES20.glUniformMatrix4fv( mShaderManager.colorProgram.mvpLocation, 1, false, mvpMatrix, 0 );
                    mGridLines.draw( mShaderManager.colorProgram );
                    GLES20.glUniformMatrix4fv( mShaderManager.colorProgram.mvpLocation, 1, false, modelMatrix, 0 );
                } else if ( drawMode == 2 ) {
                    GLES20.glUniformMatrix4fv( mShaderManager.colorProgram.mvpLocation, 1, false, modelMatrix, 0 );
                    if ( ! nightMode ) {
                        GLES20.glUniform4f( mShaderManager.colorProgram.colorLocation, 0.6f, 0.35f, 0.2f, 1.0f );
                    }
                    mGridLines.draw( mShaderManager.colorProgram );
                }
            }
            // Runs the catalogue rebuild here on the GL thread: positions, perihelion dates, then
            // the trail. The flag clears only when the trail has segments, so a rebuild that
            // yields none repeats on every drawn frame.
            if( cometRebuildPending ) {
                eph.computeAll();
                computePerihelionDates();
                eph.tryUpdate();
                mCometTrail.rebuild( eph, baseFov, pixelsPerUnit, cometRebuildPending, scaleInverse );
                if ( mCometTrail.getSegmentCount() > 0 ) {
                    cometRebuildPending = false;
                    cometsApplied = true;
                }
            }


            if ( selectedId >= 0 && coordinateSystem == CoordinateSystem.Ecliptic ) {
                GLES20.glUniform4f( mShaderManager.colorProgram.colorLocation, 0.8f, 0.8f, 1.0f, 1.0f );
                mCometTrail.drawSegment( mShaderManager.colorProgram, selectedId );
            }

            setPointShader(modelMatrix);
            GLES20.glEnable( GLES20.GL_TEXTURE_2D );
            // Integer level from the zoom: fovScale 2 gives 5 and 4 gives 6, so it rises by one
            // for each 2 of fovScale.
            int map = (int) ( fovScale / 2f + 4.3f );
            float factor = smallScreen ? 1.8f : 1.5f;
            mStarField.drawBins(mShaderManager.spriteProgram, map, factor, precess );
            mGalaxyLayer.drawGalaxies(mShaderManager.spriteProgram, scaleInverse * brightness, precess );
            mStarLabels.drawPrimary( mShaderManager.spriteProgram, scaleInverse * brightness, precess );


            mMarkerLayer.draw( mShaderManager.spriteProgram, map, scaleInverse );

            if( coordinateSystem == CoordinateSystem.Ecliptic ) {
                GLES20.glEnable( GLES20.GL_TEXTURE_2D );
                // DST_COLOR with ZERO multiplies the frame by the texture's colour, darkening it;
                // the standard blend is restored right after.
                GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
                setTexShader( mvpMatrix );
                mCircleRender.draw(mShaderManager.textureProgram, false);
                GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
                setLineShader( modelMatrix );
                if ( nightMode ) {
                    GLES20.glUniform4f( mShaderManager.colorProgram.colorLocation, 0.4f, 0.2f, 0.2f, 0.5f );
                } else {
                    GLES20.glUniform4f( mShaderManager.colorProgram.colorLocation, 0.4f, 0.8f, 0.4f, 0.8f );
                }
                // The slot at PLUTO's index, where computePlanetTrack stores its track, is drawn
                // in a bluer colour than the others.
                for ( int i = Ephemeris.Body.SUN.getIndex(); i <= Ephemeris.Body.PLUTO.getIndex() + 1 ; i = i + 1 ) {
                    if ( planetTracks[ i ] != null ) {
                        if ( i == Ephemeris.Body.PLUTO.getIndex() ) {
                            GLES20.glUniform4f( mShaderManager.colorProgram.colorLocation, 0.4f, 0.8f, 1.0f, 0.8f );
                        } else {
                            GLES20.glUniform4f( mShaderManager.colorProgram.colorLocation, 0.4f, 0.8f, 0.4f, 0.8f );
                        }
                        planetTracks[ i ].draw(mShaderManager.colorProgram, false );
                    }
                }
            }

            setPointShader( modelMatrix );
            // Bodies are drawn in the order solarSystemRenderer computes, even when the ecliptic
            // renderer draws them. Outside AltAz the Moon is skipped.
            solarSystemRenderer.computeDrawOrder();
            for ( int i = Ephemeris.Body.SUN.getIndex(); i <= Ephemeris.Body.PLUTO.getIndex(); i = i + 1 ) {
                int index = solarSystemRenderer.drawOrder[ i ];
                if ( coordinateSystem == CoordinateSystem.AltAz ) {
                    setPointShader( modelMatrix );
                    factor = smallScreen ? 1.0f : 1.2f;
                    solarSystemRenderer.drawBody( mShaderManager.spriteProgram, scaleInverse * factor, brightness, index );

                } else {
                    if (index != Ephemeris.Body.MOON.getIndex()) {
                        setPointShader(modelMatrix);
                        factor = smallScreen ? 1.0f : 1.2f;
                        eclipticSolarSystemRenderer.drawBody(mShaderManager.spriteProgram, scaleInverse * factor, brightness, index);
                    }
                }

            }

            if( coordinateSystem == CoordinateSystem.Ecliptic ) {
                setPointShader( modelMatrix );
                factor = smallScreen ? 1.0f : 1.2f;
                eclipticSolarSystemRenderer.drawEarth(mShaderManager.spriteProgram, scaleInverse * factor);
            }

            // The textured tail appears only in the horizon view; the head is drawn in every mode.
            if( coordinateSystem == CoordinateSystem.AltAz ) {
                setTexShader( modelMatrix );
                mCometTrail.drawTrail(mShaderManager.textureProgram, scaleInverse );
            }
            setPointShader( modelMatrix );
            mCometTrail.drawHead( mShaderManager.spriteProgram, scaleInverse );



            if( coordinateSystem == CoordinateSystem.AltAz ) {

                setTexShader( mvpMatrix );
                mHorizonPlane.draw(mShaderManager.textureProgram);
                setPointShader(mvpMatrix);
                compassRose.drawMarkers(mShaderManager.spriteProgram, scaleInverse);
                GLES20.glDisable( GLES20.GL_TEXTURE_2D );

                setLineShader( mvpMatrix );
                GLES20.glUniform4f( mShaderManager.colorProgram.colorLocation, 0.3f, 0.8f, 0.8f, 1.0f );
                compassRose.drawRing(mShaderManager.colorProgram);


                // The marker is placed at the comet's horizon position through rotationFrame, and
                // only for an index inside eph.comets.
                if ( 0 <= selectedId && eph.comets.size() > selectedId && rotationFrame != null ) {
                    setPointShader( mvpMatrix );
                    VectorMath.SphericalCoord position = eph.comets.get(selectedId).position;
                    mLockon.updatePosition( mVectorMath.toSpherical( mVectorMath.transform( rotationFrame, mVectorMath.toCartesian( position ) ) ), 1 );
                    mLockon.draw( mShaderManager.spriteProgram, false, nightMode, scaleInverse );
                }
                // Night mode darkens the whole view with the multiplicative circle overlay; the
                // blend function is reset at the start of the next frame.
                if( nightMode ) {
                    GLES20.glEnable( GLES20.GL_TEXTURE_2D );
                    GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
                    setTexShader( mvpMatrix );
                    mCircleRender.draw(mShaderManager.textureProgram, true);
                }
            }

        }

    }

}
