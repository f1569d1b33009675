package jp.co.norvirel.cometbook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Calendar;

import jp.co.norvirel.cometbook.VectorMath.EquatorialPosition;
import jp.co.norvirel.cometbook.VectorMath.Matrix3;
import jp.co.norvirel.cometbook.VectorMath.Rotation;
import jp.co.norvirel.cometbook.VectorMath.SphericalCoord;
import jp.co.norvirel.cometbook.VectorMath.Vector3;

/**
 * Holds the moon's geometry for one instant. Each computeGeometry call overwrites these public
 * fields, and getPhaseInfo copies them out.
 */
public class MoonPhase {

	public final boolean isEnabled = true;
	public Ephemeris ephemeris = null;


	public VectorMath M = new VectorMath();
	
	public SphericalCoord 	moonCoords,			// Moon location
	observerPosition;
	public EquatorialPosition horizonPoint; 		// Moon position in horizontal coords

	public Matrix3 		rotationMatrix,			// star lookup stuff
	inverseMatrix;
	public Rotation rotation;				// Rotation rendering stuff

	public boolean eclipsed 		= false;		// eclipse related
	public boolean aboveHorizon 	= false;
	public boolean penumbral 		= false;

	public Calendar[]  dateSamples 	= new Calendar[6];

	public final int maxSamples = 20;				// number of samples in the vector
	public EquatorialPosition horizonSamples[] = new EquatorialPosition[maxSamples+3];	// coords of samples in horizon coords

	public long epoch;								// time values
	public double utcOffset = 9.0;
	public double siderealTime;

	public double latitude 	= 35.70;			// location values
	public double longitude 	= 139.70;
	
	
	// Locatiom and geometry variables
	public double phaseAngle;
	public double limbAngle;
	public double illuminationAngle;
	public double positionAngleA;
	public double positionAngleB;

	public float angularRadius;
	public float penumbraAngle;
	public float shadowDistance;

	public Bitmap glowBitmap			= null;		// bitmap graphics
	public Bitmap shadowBitmap 		= null;
	public Bitmap sourceBitmap 		= null;
	public Bitmap overlayBitmap 		= null;


	public MoonPhase() {		// Constructor
	}	// ------- end of constructor


	// Create void in the center of the shadow bitmap
	public final void createShadow(Bitmap source) {
		
		// canvas on the shadow bitmap 
		if (shadowBitmap != null) shadowBitmap.recycle();

		int width = source.getWidth();
		int height = source.getHeight();

		shadowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);


		Canvas canvas = new Canvas(shadowBitmap);

		Paint paint = new Paint();
		paint.setColor(Color.argb(220, 40, 0, 0));

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(2);
        // The radius is one pixel past half the width, plus a 2 px stroke, so the disc covers the
        // source's edge. Integer halving puts the centre half a pixel up and left for odd sizes.
        canvas.drawCircle(width/2, height /2, width/2+1, paint);
	}


	// Create a glow highlighting the moon's limb
	public final void createGlow(int width) {

		int glowWidth = 10;
		
		if (glowBitmap != null) glowBitmap.recycle();	// cleanup
		// Zero keeps the default of 10. Otherwise the glow radius is 5% past the given width:
		// width 200 gives glowWidth 210 and a 420x420 bitmap.
		if (width != 0) glowWidth = 	(int) (width * 1.05f);		
		
		glowBitmap = Bitmap.createBitmap(glowWidth*2, glowWidth*2, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(glowBitmap);

		Paint paint = new Paint();
		
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		float maxAlpha = 20.0f;
		// With glowWidth 210, transitionRadius is 199 and alphaStep is 20/11, about 1.82. Alpha
		// stays at 20 through r=199, then drops each ring to about 1.8 at r=209.
		int transitionRadius = (int) (0.95f*glowWidth);
		float alphaStep = maxAlpha/((float)glowWidth-transitionRadius);
		// Each larger filled circle is painted over the smaller ones. Alpha therefore builds up
		// toward the centre, and only the outer rings show the fade.
		for (int r=0; r<glowWidth; r++) {
			if (r>transitionRadius) maxAlpha -= alphaStep;
			// The green and blue channels truncate to 32 and 24.
			paint.setColor(Color.argb((int)maxAlpha, 80, (int)(80*0.4), (int)(80*0.3)));
			canvas.drawCircle(glowWidth, glowWidth, r, paint);			
		}
		
	}

	// Calculate ephemeris for specified instant, without doing a full update
	public void updateForDate(Calendar calendar)  {

		// Calculate the sidereal time for this observer
		epoch = StarChartGLSurfaceView.toMjdMillis(calendar, utcOffset);
		// This needs the epoch computed on the line above, so the order matters.
		siderealTime = StarChartGLSurfaceView.localSiderealTime(epoch, longitude );
		
		// MONTH is zero-based. July 18, 2014 gives 2014 + 6/12 + 18/365, about 2014.549.
		ephemeris.rotation = M.precession(2000., calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH)/12. + calendar.get(Calendar.DATE)/365.);
		ephemeris.setTimeAndLocation(epoch, siderealTime, latitude);

		// This must run after setTimeAndLocation, because it uses that time and place.
		ephemeris.computeAll();
	}

	
	// Geometry core
	public final SphericalCoord computeGeometry(Calendar calendar, boolean update) {

		// ephemeris computations
		if (update) updateForDate(calendar);

		// Calculate rotation matrix to adjust for sidereal time and latitude
		Matrix3 halfTurn = M.rotateZ(Math.PI);
		// Tilts the pole by the colatitude, 90° minus the latitude.
		Matrix3 latTransform = M.rotateY(Math.PI/2 - Math.toRadians(latitude));

		// Applied right to left: frameMatrix, then the sidereal spin, then the latitude tilt, then
		// a half turn about Z.
		rotationMatrix  = M.multiply(halfTurn, M.multiply(latTransform, M.multiply(M.rotateZ(-siderealTime), M.frameMatrix)));
		// The transpose is the inverse only while every factor is a pure rotation.
		inverseMatrix 	= M.transpose(rotationMatrix);

		// Location of observer on Earth
		
		observerPosition = ephemeris.computeMoon();		// moon position vector
		// Moon radius in km over distance in AU times km per AU. At about 0.00257 AU this gives
		// roughly 0.0045 rad, or 0.26°.
		angularRadius = (float) (Math.atan(1737.4d/(ephemeris.apparent[Ephemeris.Body.MOON.ordinal()].distance*1.4959787e+8)));

		// apparent is already equatorial (correctPosition); copies, as distance is set to 1 below.
		moonCoords = M.copy(ephemeris.apparent[Ephemeris.Body.MOON.ordinal()]);
		SphericalCoord sunCoords  = M.copy(ephemeris.apparent[Ephemeris.Body.SUN.ordinal()]);
		
		//  horizontal coords of moon
		EquatorialPosition epSph = M.toEquatorial(M.toSpherical(M.transform(rotationMatrix, M.toCartesian(moonCoords))));
		// An altitude of exactly zero counts as above the horizon.
		aboveHorizon = epSph.declination >= 0;
		horizonPoint = epSph;
						
		// Illumination angle
		Vector3 p = M.subtract(M.toCartesian(sunCoords), M.toCartesian(moonCoords));
		// Rotates the sun-minus-moon vector into a frame whose pole is the moon's direction.
		// Taking pi/2 minus the resulting latitude gives the angle from that pole.
		illuminationAngle =  Math.PI/2 - M.toSpherical( M.transform(
				M.multiply(
				 M.rotateY(Math.PI/2-ephemeris.apparent[Ephemeris.Body.MOON.ordinal()].latitude),	//latitude
				 M.rotateZ(ephemeris.apparent[Ephemeris.Body.MOON.ordinal()].longitude)),			//longitude
		p)).latitude;


		// Eclipse related calculations
		SphericalCoord eclipseVector;

		// moon is within 2 degrees of opposition (178 degrees in radians)
		if (illuminationAngle > 3.1066860685499065) {
			// Point opposite the sun at the moon's distance
			eclipseVector = M.spherical(ephemeris.apparent[Ephemeris.Body.MOON.ordinal()].distance, sunCoords.longitude + Math.PI, -sunCoords.latitude);
			// From here on, sunCoords holds the anti-sun point, not the sun. sunInMoonFrame and scsSunEq
			// below then measure toward the shadow.
			sunCoords = ephemeris.applyObserverOffset(eclipseVector, ephemeris.longitude);

			shadowDistance = (float) (Math.PI/2 - M.toSpherical( M.transform(
				M.multiply(
					 M.rotateY(Math.PI/2-ephemeris.apparent[Ephemeris.Body.MOON.ordinal()].latitude), // latitude
					 M.rotateZ(ephemeris.apparent[Ephemeris.Body.MOON.ordinal()].longitude)), 		// longitude
					 M.toCartesian(sunCoords)
				)).latitude);

			// Earth's 6378.16 km seen at the moon's distance, scaled by 0.76. A nonzero value also
			// flags the eclipse case for the signs of limbAngle and positionAngleB. The else
			// branch leaves shadowDistance at its previous value.
			penumbraAngle = (float) ( Math.atan(6378.16/(ephemeris.apparent[Ephemeris.Body.MOON.ordinal()].distance*1.4959787e+8))*0.76);
		}
		else
			penumbraAngle = 0;	// No eclipse
		
		// This mutates the objects in place. The moonCoords returned to the caller has distance 1.
		moonCoords.distance = 1; 			// set unit vector to length 1
		sunCoords.distance  = 1;
		
		// Applies the inverse of the moon-centred rotation used below, taking a vector out of that
		// frame and back into the sky frame.
		SphericalCoord scsOTM = M.toSpherical(
				M.transform(M.rotateZ(-moonCoords.longitude),
				M.transform(M.rotateY(moonCoords.latitude + (-Math.PI/2)), M.toCartesian(M.spherical(1d, observerPosition.distance, 0.01d)))));

		// The moon, scsOTM and the sun (or shadow point) are all mapped into horizon coordinates
		// with the same rotationMatrix.
		SphericalCoord mcs = M.toSpherical(M.transform(rotationMatrix, M.toCartesian(moonCoords)));
		
		SphericalCoord scsOTMEq =  M.toSpherical(M.transform(rotationMatrix, M.toCartesian(scsOTM)));			
		SphericalCoord scsSunEq =  M.toSpherical(M.transform(rotationMatrix, M.toCartesian(sunCoords)));
				
		// observer direction relative to the moon
		SphericalCoord observerInMoonFrame = M.toSpherical(M.transform(
				M.rotateY(Math.PI/2-moonCoords.latitude),	// latitude
				M.transform(M.rotateZ(moonCoords.longitude),			// longitude
				M.toCartesian(scsOTM))));	
		
		// moon -> sun
		SphericalCoord sunInMoonFrame = M.toSpherical(M.transform(
				M.rotateY(Math.PI/2-moonCoords.latitude),	// latitude
				M.transform(M.rotateZ(moonCoords.longitude),			// longitude
				M.toCartesian(sunCoords))));				

		
		// getting alignment correct...
		
		if (penumbraAngle == 0)
			limbAngle = sunInMoonFrame.longitude + Math.PI/2;
		else
			limbAngle = sunInMoonFrame.longitude - Math.PI/2;

		
		// The longitude of the observer direction in the moon-centred frame.
		phaseAngle = observerInMoonFrame.longitude;



		// Both position angles are measured about the moon's horizon position and negated, so only
		// their difference drives the rotation below.
		positionAngleA = M.toSpherical(M.transform(
				M.rotateY((Math.PI/2)  - mcs.latitude), M.transform(M.rotateZ(mcs.longitude),
				M.toCartesian(scsOTMEq))
		)).longitude * -1;
		
		positionAngleB = M.toSpherical(M.transform(
				M.rotateY((Math.PI/2)-mcs.latitude), M.transform(M.rotateZ(mcs.longitude),
				M.toCartesian(scsSunEq))
				)).longitude * -1;

		// quarter turn offset, direction depends on the eclipse state
		if (penumbraAngle == 0)
			positionAngleB += (Math.PI/2);
		else
			positionAngleB -= (Math.PI/2);

		// Turns by A minus B, then tilts and spins by observerPosition's latitude and longitude.
		rotation = M.toRotation(
				M.multiply( M.rotateY(-observerPosition.longitude), M.multiply(M.rotateX(-observerPosition.latitude),
						M.rotateZ(positionAngleA - positionAngleB))));

		// Returns the field itself, so the next call changes what the caller holds.
		return moonCoords;
	}

	
	/**
	 * A snapshot of the geometry fields after one computeGeometry call.
	 */
	public class PhaseInfo {
		public Calendar date;
		public double positionAngleA;
		public double positionAngleB;
		public double phaseAngle;
		public double limbAngle;
		public double illuminationAngle;
		public float 	angularRadius;
		public float         penumbraAngle;
		public float         shadowDistance;
		public float         earthDistance;

	}


	// Compute the moon's phase characteristics at a particular date
	public PhaseInfo getPhaseInfo(Calendar calendar) {

		// Always recomputes the ephemeris. Throws NullPointerException if configure has not set
		// the ephemeris.
		computeGeometry(calendar, true);
		PhaseInfo info = new PhaseInfo();
		
		
		// This stores the caller's Calendar reference, so later changes to it also show here.
		info.date = calendar;
		info.positionAngleA		= positionAngleA;
		info.positionAngleB		= positionAngleB;
		info.phaseAngle			= phaseAngle;
		info.limbAngle			= limbAngle;
		info.illuminationAngle	= illuminationAngle;
		info.angularRadius		= angularRadius;
		info.penumbraAngle 		= penumbraAngle;
		info.shadowDistance 	= shadowDistance;
		info.earthDistance 		= (float)observerPosition.distance;
		
		return info;
	}


	// Set the moon image and build the shadow and glow bitmaps for it
	public void setSourceBitmap(Bitmap bitmap) {
		// Replaces, and recycles, the previous shadow and glow bitmaps. observerPosition is reset
		// to a unit vector at 0,0 until computeGeometry runs.
		sourceBitmap = bitmap;
		
		createShadow(sourceBitmap);
		createGlow(sourceBitmap.getWidth());
		observerPosition = M.spherical(1, 0, 0);
	}

	// Allow the delegate to load up an Ephemeris object
	public void configure(Ephemeris e, long epoch, double siderealTime, double latitude, double longitude, double utcOffset ) {
		// Only stores the values. Nothing is recomputed until the next updateForDate or
		// computeGeometry.
		this.ephemeris = e;
		this.epoch = epoch;
		this.siderealTime = siderealTime;
		this.latitude = latitude;
		this.longitude = longitude;
		this.utcOffset = utcOffset;
	}


	/**
	 * Convert an ECI position into horizon coords.
	 * @param sc The ECI position - earth -> some body, where earth is at or near location zero.
	 * @return Position in horizon coordinates. 
	 */
	public EquatorialPosition toHorizon(SphericalCoord sc)  {
		// Uses the rotationMatrix from the last computeGeometry, which is null before the first
		// call.
		return M.toEquatorial(M.toSpherical(M.transform(rotationMatrix, M.toCartesian(sc))));
	}


}	// ------- end of Class Moon -------------
