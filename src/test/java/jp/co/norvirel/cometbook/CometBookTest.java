/*
 * Drives the CometBook activity under Robolectric the way a user would. start() builds the
 * activity, finds the chart, calls the renderer's surface and frame callbacks, and idles the main
 * looper so posted work has run. Tests then click buttons, tap list rows, dispatch touch events or
 * feed activity results back. They check chart fields, the info panel's bitmap and the
 * "StarBookGLStartUp" preferences. Calling start() a second time rebuilds the activity over the
 * same preferences, which is how tests check that the catalogue and settings survive a restart.
 */
package jp.co.norvirel.cometbook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.nio.FloatBuffer;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import jp.co.norvirel.cometbook.StarChartGLSurfaceView.CoordinateSystem;

/** CometBook driven as a user drives it; the GL host's part is done by calling the renderer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CometBookTest {
	/**
	 * Replaced on every start(); the controller is kept so a test can pause the activity and make
	 * it save.
	 */
	private ActivityController<CometBook> controller;
	private CometBook book;
	private StarChartGLSurfaceView chart;

	/**
	 * The preferences file the activity reads when it starts and writes when it pauses; tests
	 * preset it before start() or inspect it afterwards.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("StarBookGLStartUp", Context.MODE_PRIVATE);
	}

	private void start() {
		controller = Robolectric.buildActivity(CometBook.class).setup();
		book = controller.get();
		chart = (StarChartGLSurfaceView) book.findViewById(R.id.starChart);
		// The surface is created and sized to 480 by 800 before the first frame is drawn, the
		// order a GL host would use.
		chart.renderer.onSurfaceCreated(null, null);
		chart.renderer.onSurfaceChanged(null, 480, 800);
		chart.renderer.onDrawFrame(null);
		// Runs work the activity or renderer posted to the main thread, so the list rows and chart
		// state exist before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		book.findViewById(id).performClick();
	}

	/**
	 * Clicks a laid-out child view of the list, so the row must be on screen; the tests expect row
	 * n to select comet n.
	 */
	private void tapRow(int row) {
		ListView list = (ListView) book.findViewById(R.id.cometList);
		list.getChildAt(row).performClick();
	}

	/**
	 * Needs the panel to hold a bitmap drawable, so call it only after a comet is selected.
	 */
	private Bitmap panel() {
		ImageView view = (ImageView) book.findViewById(R.id.infoPanel);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	// angle in degrees between the chart's look direction and a comet's RA/Dec, in the view's
	// world axes (equatorial x, y, z drawn as -x, z, y, as the RaDec view's setViewAngles uses)
	private double lookOffset(VectorMath.EquatorialPosition radec) {
		// The comet's direction is a unit vector since cos² + sin² = 1, so only the look vector is
		// divided by its length; RA 0, Dec 0 gives (-1, 0, 0), and a look direction of (-1, 0, 0)
		// then gives 0 degrees.
		double cd = Math.cos(radec.declination);
		double[] w = { -cd * Math.cos(radec.rightAscension), Math.sin(radec.declination), cd * Math.sin(radec.rightAscension) };
		double[] l = { chart.lookDir.x, chart.lookDir.y, chart.lookDir.z };
		double dot = 0, len = 0;
		for (int i = 0; i < 3; i++) {
			dot += w[i] * l[i];
			len += l[i] * l[i];
		}
		return Math.toDegrees(Math.acos(dot / Math.sqrt(len)));
	}

	@Test
	public void chartLoadsTheSavedCatalogueAndSavesItOnPause() {
		start();
		assertEquals("Catalina", chart.eph.comets.get(0).name);
		assertEquals(2, chart.eph.comets.size());
		// The chart starts at the present moment, within a minute.
		assertTrue(Math.abs(chart.currentTime.getTimeInMillis() - System.currentTimeMillis()) < 60000);
		// Dropping the first comet and then pausing must save only PanSTARRS; the second start()
		// reads that back as a one-comet catalogue.
		chart.eph.comets.remove(0);
		controller.pause();
		String saved = prefs().getString("CometCatalog", "");
		assertTrue(saved.contains("PanSTARRS") && !saved.contains("Catalina"));

		start();
		assertEquals(1, chart.eph.comets.size());
		assertEquals("PanSTARRS", chart.eph.comets.get(0).name);
	}

	@Test
	public void dragPansAndGlidesPinchZooms() throws Exception {
		start();
		float az0 = chart.viewAzimuth;
		long t = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves of 20 px to the left, 10 ms apart, add up to a 100 px drag.
			chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 300 - 20 * i, 400, 0));
		}
		// 100 px at the starting zoom, 0.1 deg a px
		assertEquals(10, (az0 - chart.viewAzimuth + 360) % 360, 1e-3);
		// Fixed at the asserted 10 degrees, so that the glide is measured on its own.
		float dragged = 10;
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 200, 400, 0));
		// Waits at most 250 × 20 ms = 5 s for the inertia timer to stop.
		for (int i = 0; i < 250 && chart.inertiaActive; i++) {
			Thread.sleep(20);
		}
		assertFalse(chart.inertiaActive);
		// the timer carried the drag on: 20 px a step, 0.05 deg a px a tick, 0.95 kept a tick, about 20 deg
		float glided = (az0 - chart.viewAzimuth + 360) % 360 - dragged;
		assertEquals(20, glided, 0.5);

		float zoom = chart.fovScale;
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		// The fingers start 120 px apart around x = 240 and each moves 30 px outward per step,
		// ending 480 px apart at step 6: four times the starting spread, for an expected zoom of
		// more than double.
		for (int step = 0; step <= 6; step++) {
			coords[0].x = 240 - 60 - 30 * step;
			coords[1].x = 240 + 60 + 30 * step;
			coords[0].y = coords[1].y = 400;
			// Step 0 is the second finger going down, with pointer index 1 shifted into the
			// action; it follows a one-pointer ACTION_DOWN that reads only props[0] and coords[0].
			int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			if (step == 0) {
				chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
			}
			chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 + 10 * step, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		assertTrue(chart.fovScale > zoom * 2);
	}

	@Test
	public void dayButtonsMoveTheChartADay() {
		start();
		// Cloned so that the later difference is taken against a fixed start time.
		Calendar t0 = (Calendar) chart.currentTime.clone();
		double jd0 = chart.eph.julianDay;
		double ra0 = chart.getTargetVector(0).rightAscension;
		click(R.id.buttonDayForward);
		assertEquals(86400000L, chart.currentTime.getTimeInMillis() - t0.getTimeInMillis());
		assertEquals(1.0, chart.eph.julianDay - jd0, 1e-4);
		assertNotEquals(ra0, chart.getTargetVector(0).rightAscension, 1e-9);
		click(R.id.buttonDayBack);
		click(R.id.buttonDayBack);
		// One day forward and then two back leaves the chart one Julian day before the start.
		assertEquals(-1.0, chart.eph.julianDay - jd0, 1e-4);
	}

	@Test
	public void coordinateButtonStepsSystemsAndEclipticShowsOrbits() {
		start();
		// Each press steps the system: RaDec, then Ecliptic, then AltAz; after AltAz, two more
		// presses come back to Ecliptic.
		click(R.id.buttonCoordinates);
		assertEquals(CoordinateSystem.RaDec, chart.coordinateSystem);
		assertNull(chart.planetTracks[Ephemeris.Body.JUPITER.getIndex()]);
		click(R.id.buttonCoordinates);
		assertEquals(CoordinateSystem.Ecliptic, chart.coordinateSystem);
		assertNotNull(chart.planetTracks[Ephemeris.Body.MARS.getIndex()]);
		assertNotNull(chart.planetTracks[Ephemeris.Body.JUPITER.getIndex()]);
		// a comet picked here gets its path in Pluto's slot, starting where it stands
		int pluto = Ephemeris.Body.PLUTO.getIndex();
		// Taken before the tap, so the comet's path can be told apart from Pluto's orbit by its
		// point count.
		int orbitPoints = chart.planetTracks[pluto].strip.vertexCount;
		tapRow(1);
		FloatBuffer v = chart.planetTracks[pluto].strip.vertices;
		VectorMath.SphericalCoord c = chart.eph.cometHeliocentric[1];
		// The first vertex is the comet's heliocentric position on the GL axes: r is the distance
		// projected on the ecliptic. For example, distance 1, latitude 0 and longitude 0 give (-1,
		// 0, 0).
		double r = c.distance * Math.cos(c.latitude);
		assertEquals(-r * Math.cos(c.longitude), v.get(0), 1e-4);
		assertEquals(c.distance * Math.sin(c.latitude), v.get(1), 1e-4);
		assertEquals(r * Math.sin(c.longitude), v.get(2), 1e-4);
		int trackPoints = chart.planetTracks[pluto].strip.vertexCount;
		assertNotEquals(orbitPoints, trackPoints);
		chart.renderer.onDrawFrame(null);
		click(R.id.buttonCoordinates);
		assertEquals(CoordinateSystem.AltAz, chart.coordinateSystem);
		// coming back to Ecliptic with the comet still picked draws its path again
		click(R.id.buttonCoordinates);
		click(R.id.buttonCoordinates);
		// The path rebuilt after the round trip has as many points as the one built by the tap.
		assertEquals(trackPoints, chart.planetTracks[pluto].strip.vertexCount);
	}

	@Test
	public void tappingACometSelectsItAndCentringTurnsTheChart() {
		// Set before start() so that the chart opens with centring on; the picked comet must stay
		// within 0.5 degrees of the view centre through a system change and a day step.
		prefs().edit().putBoolean("MoonCenter", true).commit();
		start();
		ListView list = (ListView) book.findViewById(R.id.cometList);
		assertEquals(2, list.getAdapter().getCount());
		tapRow(1);
		assertEquals(1, chart.selectedId);
		assertEquals(0, lookOffset(chart.getTargetVector(1)), 0.5);
		click(R.id.buttonCoordinates);
		assertEquals(0, lookOffset(chart.getTargetVector(1)), 0.5);
		click(R.id.buttonDayForward);
		assertEquals(0, lookOffset(chart.getTargetVector(1)), 0.5);
	}

	@Test
	public void infoPanelShowsTheSelectedComet() {
		start();
		ImageView view = (ImageView) book.findViewById(R.id.infoPanel);
		assertNotEquals(ImageView.VISIBLE, view.getVisibility());
		tapRow(0);
		assertEquals(ImageView.VISIBLE, view.getVisibility());
		// A copy keeps the RA/Dec rendering for comparison after the setting changes.
		Bitmap raDec = panel().copy(Bitmap.Config.ARGB_8888, false);
		Intent result = new Intent().putExtra("ShowRaDec", false);
		click(R.id.buttonSettings);
		// Feeds the settings request back with RESULT_OK and ShowRaDec off: the panel's content
		// must change but its height must not.
		shadowOf(book).receiveResult(shadowOf(book).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		assertFalse(panel().sameAs(raDec));
		assertEquals(raDec.getHeight(), panel().getHeight());
		// the Ecliptic view shows the distance instead of angles and dates: a shorter panel
		click(R.id.buttonCoordinates);
		click(R.id.buttonCoordinates);
		assertTrue(panel().getHeight() < raDec.getHeight());
	}

	@Test
	public void settingsResultIsAppliedAndKept() {
		start();
		click(R.id.buttonSettings);
		Intent sent = shadowOf(book).getNextStartedActivityForResult().intent;
		assertEquals(SettingsDialog.class.getName(), sent.getComponent().getClassName());
		// Values sent to the settings dialog at first start: ShowRaDec on and RaDecLine 1.
		assertTrue(sent.getBooleanExtra("ShowRaDec", false));
		assertEquals(1, sent.getIntExtra("RaDecLine", -1));
		assertTrue(sent.hasExtra("Tablet") && sent.hasExtra("IxEnglish") && sent.hasExtra("TmpPortrait"));
		Intent result = new Intent().putExtra("NightVision", true).putExtra("MoonCenter", true)
				.putExtra("ShowRaDec", true).putExtra("RaDecLine", 2);
		shadowOf(book).receiveResult(sent, Activity.RESULT_OK, result);
		// NightVision sets both the chart's flag and the global AppSettings flag, MoonCenter turns
		// tracking on, and RaDecLine becomes the chart's drawMode.
		assertTrue(chart.nightMode && AppSettings.nightMode && chart.tracking);
		assertEquals(2, chart.drawMode);

		// After a restart the same values come back from preferences, and they are sent to the
		// dialog again.
		start();
		assertTrue(chart.nightMode && chart.tracking);
		assertEquals(2, chart.drawMode);
		click(R.id.buttonSettings);
		assertTrue(shadowOf(book).getNextStartedActivityForResult().intent.getBooleanExtra("NightVision", false));
	}

	@Test
	public void cometPickedInTheElementScreenLandsWhereItStands() {
		start();
		click(R.id.buttonCometElements);
		Intent sent = shadowOf(book).getNextStartedActivityForResult().intent;
		MakeCometElDialog dialog = Robolectric.buildActivity(MakeCometElDialog.class, sent).setup().get();
		((EditText) dialog.findViewById(R.id.edtSearch)).setText("US10");
		// Picks the first search match for "US10" and confirms with button1; the dialog's result
		// code and intent are then passed to CometBook unchanged.
		dialog.onCometSelected(0);
		dialog.findViewById(R.id.button1).performClick();
		shadowOf(book).receiveResult(sent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		// Both comets are computed at this same instant, so the default time zone and the
		// uncleared seconds do not affect the comparison.
		Calendar time = Calendar.getInstance();
		time.set(2016, Calendar.JANUARY, 1, 0, 0);
		chart.updateTimeAndRender(time, true);
		// the MPC line of C/2013 US10 gives the orbit of the built-in Catalina, to its rounding
		assertEquals(3, chart.eph.comets.size());
		VectorMath.EquatorialPosition builtIn = chart.getTargetVector(0), picked = chart.getTargetVector(2);
		assertEquals(builtIn.rightAscension, picked.rightAscension, Math.toRadians(0.01));
		assertEquals(builtIn.declination, picked.declination, Math.toRadians(0.01));
		assertEquals(builtIn.distance, picked.distance, 1e-4);
	}

	@Test
	public void chosenCometElementJoinsTheCatalogue() {
		start();
		click(R.id.buttonCometElements);
		Intent sent = shadowOf(book).getNextStartedActivityForResult().intent;
		assertEquals(MakeCometElDialog.class.getName(), sent.getComponent().getClassName());
		// ListIx 2 equals the current catalogue size, the index the new comet will take.
		assertEquals(2, sent.getIntExtra("ListIx", -1));
		// the built-in Catalina's elements, handed over as the dialog does (angles in radians)
		CometCatalog.CometEntry catalina = chart.eph.comets.get(0);
		CometMath.CometElement e = new CometMath.CometElement();
		e.primaryName = "C/2013 US10";
		e.secondaryName = "Catalina copy";
		e.epochJd = catalina.epochJd;
		e.inclination = catalina.inclination;
		e.node = catalina.ascendingNode;
		e.argPerihelion = catalina.argumentOfPerihelion;
		e.eccentricity = catalina.eccentricity;
		e.perihelionDist = catalina.perihelionDistance;
		e.dateText = e.localDateText = "2015/11/15 00:00";
		e.epochCalendar = (Calendar) catalina.epochCalendar.clone();
		// The chosen element travels through the AppSettings singleton; the result intent carries
		// only the ElemantOK flag and the index.
		AppSettings.getInstance().cometElement = e;
		shadowOf(book).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra("ElemantOK", true).putExtra("ListIx", 2));

		assertEquals(3, chart.eph.comets.size());
		assertEquals(3, ((ListView) book.findViewById(R.id.cometList)).getAdapter().getCount());
		chart.renderer.onDrawFrame(null);
		// Drawing a frame must clear the pending rebuild flag that the new comet raised.
		assertFalse(chart.cometRebuildPending);
		// the joined comet stands where the built-in one with the same orbit stands
		assertEquals(catalina.position.distance, chart.eph.comets.get(2).position.distance, 1e-9);
		assertEquals(chart.getTargetVector(0).rightAscension, chart.getTargetVector(2).rightAscension, 1e-9);
		assertTrue(prefs().getString("CometCatalog", "").contains("Catalina copy"));
	}

	@Test
	public void splashHandsOverToCometBook() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs main-looper work due within 20 ms; by then the splash must have started CometBook
		// and be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CometBook.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		CometBook started = Robolectric.buildActivity(CometBook.class, next).setup().get();
		assertNotNull(((StarChartGLSurfaceView) started.findViewById(R.id.starChart)).eph);
	}
}
