/*
 * Drives the MakeCometElDialog activity under Robolectric. Each test opens it with intent extras,
 * then reads its list, search box and text views, presses its buttons, and checks what it writes
 * to the "StarBookGLStartUp" preferences and to AppSettings. For downloads, a shell script serves
 * a temporary folder on a free loopback port, and the download setting is pointed at it. The test
 * then polls the activity's downloading flag, idling the main looper so results posted back to the
 * UI thread get delivered. The preferences carry over between opens within a test, and the
 * open-count checks rely on that.
 */
package jp.co.norvirel.cometbook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.norvirel.cometbook.CometMath.CometElement;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the title bitmap needs real font metrics
public class MakeCometElDialogTest
{
	/**
	 * Each test gets a new folder for served files, removed afterwards.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private ActivityController<MakeCometElDialog> ctl;
	private Process server;
	private static final long DAY = 86400000L;

	@After
	public void tearDown()
	{
		// Pauses the last activity and kills the server process, so neither outlives the test.
		if (ctl != null) ctl.pause();
		if (server != null) server.destroy();
	}

	// Opens the screen as CometBook's button does, with the catalogue slot the comet will take.
	private MakeCometElDialog open(String sign)
	{
		// Only one activity is kept live; its preferences survive into the next open.
		if (ctl != null) ctl.pause();
		// ListIx 2 is the catalogue slot the result must echo back.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MakeCometElDialog.class).putExtra("ListIx", 2)
				.putExtra("CometSign", sign).putExtra("Brightness", 6f).putExtra("DispWidth", 480).putExtra("DispHeight", 800);
		ctl = Robolectric.buildActivity(MakeCometElDialog.class, i).setup();
		return ctl.get();
	}

	private static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("StarBookGLStartUp", 0);
	}

	private static List<String> assetLines() throws Exception
	{
		// Reads the bundled asset from the source tree, relative to the working directory.
		return Arrays.asList(new String(Files.readAllBytes(Paths.get("src/main/assets/MpcCometElement.txt")), "UTF-8").split("\n"));
	}

	private static String assetLine(String name) throws Exception
	{
		// Returns the first line containing name, with its newline put back so that joined lines
		// form a file.
		for (String l : assetLines()) if (l.contains(name)) return l + "\n";
		throw new AssertionError(name);
	}

	private static String text(MakeCometElDialog a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListAdapter list(MakeCometElDialog a)
	{
		return ((ListView) a.findViewById(R.id.list)).getAdapter();
	}

	/**
	 * Every dialog check reads whichever alert dialog the activity showed last.
	 */
	private static String lastMessage()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static long msAhead(String key) throws Exception
	{
		// A positive result means the stored date lies in the future; the pattern is parsed in
		// local time.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(prefs().getString(key, "")).getTime() - System.currentTimeMillis();
	}

	// Starts stubs/mpc-server.sh on a free loopback port, serving a folder that holds file (if
	// text is not null), and points the download setting at the file.
	private void serve(String file, String text) throws Exception
	{
		File dir = tmp.newFolder();
		if (text != null) Files.write(new File(dir, file).toPath(), text.getBytes("UTF-8"));
		int port;
		// Port 0 makes the system pick a free port; the socket is closed so the script can bind to
		// it.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		server = new ProcessBuilder("sh", "stubs/mpc-server.sh", dir.getPath(), "" + port)
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Polls every 50 ms until the script accepts connections, and rethrows after more than 200
		// failed tries (about 10 s).
		for (int n = 0; ; n++)
		{
			try (Socket s = new Socket("127.0.0.1", port)) { break; }
			catch (Exception e) { if (n > 200) throw e; Thread.sleep(50); }
		}
		pointAt("http://127.0.0.1:" + port + "/" + file);
	}

	private static void pointAt(String url)
	{
		// commit writes at once, so the next download reads the new address.
		prefs().edit().putString("MpcCometElUrl", url).commit();
	}

	private static void clickDownload(MakeCometElDialog a)
	{
		// The download button first asks for confirmation (text_mpc_info2); pressing OK starts it,
		// and idle runs the posted work.
		a.findViewById(R.id.button13).performClick();
		assertEquals(a.getString(R.string.text_mpc_info2), lastMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void awaitDownload(MakeCometElDialog a) throws Exception
	{
		// Waits up to 500 × 20 ms = 10 s. Each pass idles the main looper, because the callbacks
		// that clear downloading run there.
		for (int n = 0; n < 500 && a.downloading; n++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(a.downloading);
	}

	@Test
	public void layoutHoldsEveryViewTheScreenLooksUp()
	{
		// isInstance is false for a missing id, so a view the activity looks up but the layout
		// lacks fails with its class as the message.
		View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.make_el_dialog_b, null);
		Object[][] views = { { R.id.relativeLayout1, RelativeLayout.class }, { R.id.imageView1, ImageView.class },
				{ R.id.imageView2, ImageView.class }, { R.id.imageLayout, ImageView.class }, { R.id.progressBar, ProgressBar.class },
				{ R.id.textView1, TextView.class }, { R.id.textView2, TextView.class }, { R.id.textView3, TextView.class },
				{ R.id.textView4, TextView.class }, { R.id.textView5, TextView.class }, { R.id.textView6, TextView.class },
				{ R.id.button1, Button.class }, { R.id.button13, Button.class }, { R.id.edtSearch, EditText.class },
				{ R.id.list, ListView.class } };
		for (Object[] p : views)
			assertTrue(p[1] + "", ((Class<?>) p[1]).isInstance(v.findViewById((Integer) p[0])));
	}

	@Test
	public void firstOpenListsTheBundledCometsSchedulesARefreshAndStoresAll() throws Exception
	{
		MakeCometElDialog a = open(null);

		// Every asset line is listed but 3I/ATLAS, whose eccentricity 6.14 is above 4.
		assertEquals(assetLines().size() - 1, list(a).getCount());
		// Listed names drop the slash that the asset writes as "1P/Halley".
		assertEquals("1P Halley", list(a).getItem(0));
		// "---" stands for the download date while nothing has been downloaded.
		assertEquals("---", text(a, R.id.textView2));
		// The first open stores the whole asset, lines joined by newlines plus a trailing newline.
		assertEquals(String.join("\n", assetLines()) + "\n", prefs().getString("MpcCometElString", null));
		long ahead = msAhead("MpcUpdate");
		// The first refresh is set one to five days ahead; one minute is allowed for elapsed time.
		assertTrue(ahead + "", ahead >= DAY - 60000 && ahead <= 5 * DAY);
	}

	@Test
	public void searchFiltersByNameAndTheCometSignPreselectsForThreeInfoOpens()
	{
		// The sign without a space still finds "C/2020 F3"; the search box shows the spaced form
		// and textView4 the full name.
		MakeCometElDialog a = open("C/2020F3");
		assertEquals("C/2020 F3", text(a, R.id.edtSearch));
		assertEquals("C/2020 F3 NEOWISE", text(a, R.id.textView4));
		assertEquals(a.getString(R.string.text_mpc_info), lastMessage());

		((EditText) a.findViewById(R.id.edtSearch)).setText("atlas");
		// The search ignores case, and matches stay in asset order.
		assertEquals(2, list(a).getCount());
		assertEquals("C/2019 Y4 ATLAS", list(a).getItem(0));
		assertEquals("C/2023 A3 Tsuchinshan-ATLAS", list(a).getItem(1));

		// Opens two and three still show the info dialog; the fourth, whose sign C/2013 starts
		// two names, neither shows it nor preselects.
		for (int n = 2; n <= 4; n++)
		{
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			a = open(n < 4 ? "C/2020F3" : "C/2013");
			// A dialog counts as shown only if the latest dialog object changed.
			assertEquals(n < 4, ShadowAlertDialog.getLatestAlertDialog() != before);
		}
		// A sign that starts two names leaves nothing selected.
		assertEquals("", text(a, R.id.textView4));
		assertEquals(0, prefs().getInt("StartupInfo", -1));
	}

	@Test
	public void okReturnsTheTappedCometAndWithoutOneShowsTheToast() throws Exception
	{
		MakeCometElDialog a = open(null);
		a.findViewById(R.id.button1).performClick();
		// OK with no comet selected shows a toast and keeps the screen open.
		assertEquals(a.getString(R.string.text_mpc_notsel_comet), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		((EditText) a.findViewById(R.id.edtSearch)).setText("atlas");
		ListView list = (ListView) a.findViewById(R.id.list);
		// Clicking the built row selects its comet.
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("C/2019 Y4 ATLAS", text(a, R.id.textView4));
		a.findViewById(R.id.button1).performClick();

		assertTrue(a.isFinishing());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals(2, r.getIntExtra("ListIx", -9));
		assertTrue(r.getBooleanExtra("ElemantOK", false));
		// The chosen element comes back through the AppSettings singleton, not the result intent.
		CometElement e = AppSettings.getInstance().cometElement;
		assertEquals("C/2019 Y4", e.primaryName);
		assertEquals("2020/05/31 00:42", e.dateText);
		// Calendar months start at 0, so 4 is May, matching 2020/05/31.
		assertEquals(4, e.epochCalendar.get(Calendar.MONTH));
		assertEquals(31, e.epochCalendar.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void closeReturnsNoElement()
	{
		MakeCometElDialog a = open("C/2020F3");
		// textView6 closes the screen with ElemantOK false and no element stored.
		a.findViewById(R.id.textView6).performClick();
		assertTrue(a.isFinishing());
		assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("ElemantOK", true));
		assertNull(AppSettings.getInstance().cometElement);
	}

	@Test
	public void downloadStoresTheFileShowsTheDateAndRebuildsTheList() throws Exception
	{
		MakeCometElDialog a = open(null);
		// The served file holds two asset lines, so a successful download shrinks the list to two.
		String served = assetLine("1P/Halley") + assetLine("C/2020 F3");
		serve("CometEls.txt", served);
		clickDownload(a);
		awaitDownload(a);

		assertEquals(a.getString(R.string.comet2_el_ok), lastMessage());
		assertEquals(Arrays.asList("1P Halley", "C/2020 F3 NEOWISE"), Arrays.asList(list(a).getItem(0), list(a).getItem(1)));
		assertEquals(2, list(a).getCount());
		assertEquals(served, prefs().getString("MpcCometElString", null));
		// The first ten characters of textView2 are today's date.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date()), text(a, R.id.textView2).substring(0, 10));
	}

	@Test
	public void emptyAnswerKeepsTheListAndAFailureShowsTheSecondError() throws Exception
	{
		MakeCometElDialog a = open(null);
		int count = list(a).getCount();
		// An empty answer gives comet2_el_err and keeps both the list and the "---" date.
		serve("empty.txt", "");
		clickDownload(a);
		awaitDownload(a);
		assertEquals(a.getString(R.string.comet2_el_err), lastMessage());
		assertEquals(count, list(a).getCount());
		assertEquals("---", text(a, R.id.textView2));

		// A file name absent from the served folder gives the other error, comet2_el_err2.
		pointAt(prefs().getString("MpcCometElUrl", "").replace("empty.txt", "missing.txt"));
		clickDownload(a);
		awaitDownload(a);
		assertEquals(a.getString(R.string.comet2_el_err2), lastMessage());
		assertEquals(count, list(a).getCount());
	}

	@Test
	public void aPassedRefreshDateDownloadsOnOpenAndSchedulesTheNext() throws Exception
	{
		String served = assetLine("1P/Halley") + assetLine("C/2020 F3");
		serve("CometEls.txt", served);
		// A stored one-comet list with a refresh date long past makes opening start a download
		// without any click.
		prefs().edit().putString("MpcCometElString", assetLine("1P/Halley")).putString("MpcUpdate", "2000/01/01 00:00").commit();

		MakeCometElDialog a = open(null);
		long ahead = msAhead("MpcUpdate");
		// After this automatic download, the next refresh is set five to twelve days ahead.
		assertTrue(ahead + "", ahead >= 5 * DAY - 60000 && ahead <= 12 * DAY);
		awaitDownload(a);
		assertEquals(served, prefs().getString("MpcCometElString", null));
		assertEquals(2, list(a).getCount());
	}

	@Test
	public void elementsAreReadFromTheMpcColumns()
	{
		MakeCometElDialog a = open("C/2020F3");
		a.findViewById(R.id.button1).performClick();
		CometElement e = AppSettings.getInstance().cometElement;

		// C/2020 F3 (NEOWISE), J2000: node 61.01 deg, argument of perihelion 37.28 deg,
		// inclination 128.94 deg, q 0.2947 AU, perihelion 2020 July 3.68 TT (MJD 59033 is
		// 2020 July 3; 0.6786 day is 16:17).
		assertEquals(61.0107, Math.toDegrees(e.node), 1e-6);
		assertEquals(37.2785, Math.toDegrees(e.argPerihelion), 1e-6);
		assertEquals(128.9374, Math.toDegrees(e.inclination), 1e-6);
		// The perihelion distance is in AU; an eccentricity just under 1 is kept as read.
		assertEquals(0.294655, e.perihelionDist, 1e-9);
		assertEquals(0.999176, e.eccentricity, 1e-9);
		assertEquals(59033.6786, e.epochJd, 1e-6);
		assertEquals("2020/07/03 16:17", e.dateText);
	}
}
