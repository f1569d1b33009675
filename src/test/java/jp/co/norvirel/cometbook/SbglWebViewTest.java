/*
 * Robolectric tests for the SbglWebView activity, which is started with a URL and a Title extra.
 * The start, open and web helpers build the activity and reach its WebView, whose shadow reports
 * loads, history calls and the attached clients. offline clears the active network before an
 * activity is opened. Other tests call the WebView's clients directly to check the error page
 * chosen for each locale, the geolocation prompt and the loading dialog. One test changes the
 * default locale, so every test restores it afterwards.
 */
package jp.co.norvirel.cometbook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SbglWebViewTest {
	/**
	 * JUnit makes a new instance for each test, so this holds the default locale from before that
	 * test's body changed it.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * Returns the controller rather than the activity so a test can drive later lifecycle steps;
	 * setup takes the activity through create, start and resume.
	 */
	private static ActivityController<SbglWebView> start(String url) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SbglWebView.class)
				.putExtra("URL", url).putExtra("Title", "Help");
		return Robolectric.buildActivity(SbglWebView.class, i).setup();
	}

	private static SbglWebView open(String url) {
		return start(url).get();
	}

	private static WebView web(SbglWebView a) {
		return a.findViewById(R.id.webview);
	}

	/**
	 * Setting the active network info to null makes the connectivity manager report no connection;
	 * tests call this before opening the activity so that the state is in place when it starts.
	 */
	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void loadsTheGivenUrlWithANetwork() {
		SbglWebView a = open("https://www.maker.example/en/");
		assertEquals("https://www.maker.example/en/", shadowOf(web(a)).getLastLoadedUrl());
		assertEquals("Help", a.getTitle().toString());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void offlineLoadsBundledPagesOnly() {
		offline();
		SbglWebView a = open("file:///android_asset/help_en.html");
		assertEquals("file:///android_asset/help_en.html", shadowOf(web(a)).getLastLoadedUrl());
		assertNull(ShadowToast.getLatestToast());

		a = open("https://www.maker.example/en/");
		// A null last URL means loadUrl was never called for the remote page; the activity shows a
		// toast instead.
		assertNull(shadowOf(web(a)).getLastLoadedUrl());
		assertEquals("There is no network connection.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadErrorShowsTheErrorPageOfTheAppLanguage() throws Exception {
		// Paired by index with pages: Japan and Germany get their own error page, while the US and
		// France both get the English one.
		Locale[] locales = {Locale.JAPAN, Locale.GERMANY, Locale.US, Locale.FRANCE};
		String[] pages = {"jp", "de", "en", "en"};
		for (int n = 0; n < locales.length; n++) {
			Locale.setDefault(locales[n]);
			SbglWebView a = open("https://www.maker.example/app/");
			WebView w = web(a);
			// Calls the client's error callback by hand, as the WebView would after a failed load,
			// with the failing URL.
			shadowOf(w).getWebViewClient().onReceivedError(w, -2, "net::ERR_NAME_NOT_RESOLVED", "https://www.maker.example/app/");
			String page = "internet_connection_error_" + pages[n] + ".html";
			assertEquals("file:///android_asset/" + page, shadowOf(w).getLastLoadedUrl());
			// Opening the asset proves the page exists among the bundled assets; an IOException
			// would fail the test.
			a.getAssets().open(page).close();
		}
	}

	@Test
	public void closeStepsBackThenFinishes() {
		SbglWebView a = open("file:///android_asset/help_en.html");
		assertNotNull(shadowOf(a).getOptionsMenu().findItem(R.id.action_close));
		// With history, close steps back once and keeps the activity open; without history, it
		// finishes, and the go-back count staying at 1 shows that no second step back was taken.
		shadowOf(web(a)).setCanGoBack(true);
		shadowOf(a).clickMenuItem(R.id.action_close);
		assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
		assertFalse(a.isFinishing());
		shadowOf(web(a)).setCanGoBack(false);
		shadowOf(a).clickMenuItem(R.id.action_close);
		assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
		assertTrue(a.isFinishing());
	}

	@Test
	public void homeReturnsToCometBook() {
		SbglWebView a = open("file:///android_asset/help_de.html");
		assertTrue((a.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(a).clickMenuItem(android.R.id.home);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(CometBook.class.getName(), i.getComponent().getClassName());
		// CLEAR_TOP lets the return to CometBook reuse the existing instance instead of stacking a
		// new one on top.
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void aPageGetsTheLocationOnlyWhenTheUserAllowsIt() {
		WebView w = web(open("https://www.maker.example/en/"));
		// A one-slot array, because the lambda can only capture effectively final locals; null
		// means the callback has not run yet.
		final Boolean[] granted = {null};
		for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
			shadowOf(w).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://other.example", (origin, allow, retain) -> granted[0] = allow);
			// The prompt answers nothing by itself; the page's request waits for a button in the
			// dialog.
			assertNull(granted[0]);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(d).getMessage().toString().startsWith("https://other.example "));
			d.getButton(button).performClick();
			// Runs the work posted to the main looper, so the click handler has called the
			// callback before the check.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(button == DialogInterface.BUTTON_POSITIVE, granted[0]);
			// Cleared so the next button's run starts again from no answer.
			granted[0] = null;
		}
	}

	@Test
	public void aRedirectOrClosingTakesTheLoadingDialogDown() {
		ActivityController<SbglWebView> c = start("https://www.maker.example/en/");
		WebView w = web(c.get());
		WebViewClient client = shadowOf(w).getWebViewClient();
		client.onPageStarted(w, "https://www.maker.example/en/", null);
		Dialog first = ShadowDialog.getLatestDialog();
		// A second page start, as a redirect would cause, dismisses the first dialog before
		// showing a new one, so two dialogs never stay up.
		client.onPageStarted(w, "https://www.maker.example/en/top", null);
		assertFalse(first.isShowing());
		Dialog second = ShadowDialog.getLatestDialog();
		assertTrue(second.isShowing());
		// Taking the activity down to destroy must also dismiss the dialog that is still showing.
		c.pause().stop().destroy();
		assertFalse(second.isShowing());
	}
}
