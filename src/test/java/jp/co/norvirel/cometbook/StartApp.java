/*
 * Smoke run of the app's start-up. It advances the main looper until the splash screen starts its
 * next activity, then builds CometBook from that intent. It calls the chart renderer's callbacks
 * by hand, taps the first comet row, and draws the whole window into a bitmap that is saved as a
 * PNG file.
 */
package jp.co.norvirel.cometbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric: `mvn test -Dtest=StartApp`. SplashActivity hands over to
 * CometBook, the GL host's part is done once, a comet is tapped and the screen is saved as
 * target/cometbook.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advancing the main looper by 20 ms lets the splash screen's delayed hand-over run; the
		// intent it started is then taken from its shadow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Intent next = shadowOf(splash).getNextStartedActivity();
		CometBook book = Robolectric.buildActivity(CometBook.class, next).setup().get();

		StarChartGLSurfaceView chart = (StarChartGLSurfaceView) book.findViewById(R.id.starChart);
		// The renderer's callbacks are called in the order a GL surface uses: created, then
		// changed with the view's laid-out size, then one frame.
		chart.renderer.onSurfaceCreated(null, null);
		chart.renderer.onSurfaceChanged(null, chart.getWidth(), chart.getHeight());
		chart.renderer.onDrawFrame(null);
		// Runs the tasks queued on the main looper before the list is tapped, and again
		// afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) book.findViewById(R.id.cometList)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		View decor = book.getWindow().getDecorView();
		// The bitmap matches the decor view's size, so drawing the view captures the whole window.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		File png = new File("target", "cometbook.png");
		// Creates the target directory if it is absent, so the output stream can open the file.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("CometBook screen: " + png.getAbsolutePath());
		// The only check is that the file was written and is not empty.
		assertTrue(png.length() > 0);
	}
}
