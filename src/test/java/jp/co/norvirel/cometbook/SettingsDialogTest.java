/*
 * Robolectric tests for the SettingsDialog activity, which is opened with the extras CometBook
 * passes. The tests check that the radio groups show the passed values and that the layout's
 * padding and text size follow the tablet flag and the screen. They also check the labels for
 * language indexes 0 to 2 (Japanese, English, German), the result that the header click or Back
 * returns, and the help, support and privacy links, each of which starts SbglWebView. open runs
 * setup, so each dialog is laid out and resumed before a test reads it.
 */
package jp.co.norvirel.cometbook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the header's text needs real font metrics
public class SettingsDialogTest {

	/** The extras CometBook passes. */
	private static Intent extras(boolean tablet, int lang, boolean night, boolean center, boolean raDec, int line, boolean tmpPortrait) {
		// IxEnglish is a language index, 0 to 2 in these tests; RaDecLine is 0, 1 or 2.
		return new Intent(RuntimeEnvironment.getApplication(), SettingsDialog.class)
				.putExtra("Tablet", tablet).putExtra("IxEnglish", lang).putExtra("NightVision", night)
				.putExtra("MoonCenter", center).putExtra("ShowRaDec", raDec).putExtra("RaDecLine", line)
				.putExtra("TmpPortrait", tmpPortrait);
	}

	private static SettingsDialog open(Intent intent) {
		return Robolectric.buildActivity(SettingsDialog.class, intent).setup().get();
	}

	/**
	 * Returns the id of the checked button in the group, or -1 if none is checked.
	 */
	private static int checked(Activity a, int group) {
		return ((RadioGroup) a.findViewById(group)).getCheckedRadioButtonId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithThePassedValuesChecked() {
		SettingsDialog a = open(extras(false, 1, true, false, false, 2, true));
		assertEquals(R.id.segment1r, checked(a, R.id.segment1));
		assertEquals(R.id.segment5l, checked(a, R.id.segment5));
		assertEquals(R.id.segment2l, checked(a, R.id.segment2));
		assertEquals(R.id.segment3r, checked(a, R.id.segment3));
		a = open(extras(false, 1, false, true, true, 0, true));
		assertEquals(R.id.segment1l, checked(a, R.id.segment1));
		assertEquals(R.id.segment5r, checked(a, R.id.segment5));
		assertEquals(R.id.segment2r, checked(a, R.id.segment2));
		assertEquals(R.id.segment3l, checked(a, R.id.segment3));
		assertEquals(R.id.segment3c, checked(open(extras(false, 1, false, false, true, 1, true)), R.id.segment3));
	}

	/** The layouts differ in their padding (mdpi: 1 px a dp): tablet 32, small 6, the rest 16. */
	private static int padding(Activity a) {
		// Reads the top padding of the header text's parent, the value that differs between the
		// three layouts.
		return ((View) a.findViewById(R.id.textView1).getParent()).getPaddingTop();
	}

	@Test
	public void smallScreenAndTabletLayouts() {
		// The default screen, 320x470 px, is under 600: the small layout.
		SettingsDialog a = open(extras(false, 1, false, false, true, 1, true));
		// At mdpi with the default font scale, text sizes in px equal sp, so 16 and 22 are the
		// layouts' own values; the tablet extra picks the tablet layout even on this small screen.
		assertEquals(6, padding(a));
		assertEquals(16f, ((TextView) a.findViewById(R.id.textView1)).getTextSize(), 0.01f);
		a = open(extras(true, 1, false, false, true, 1, true));
		assertEquals(32, padding(a));
		assertEquals(22f, ((TextView) a.findViewById(R.id.textView1)).getTextSize(), 0.01f);
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
	public void largeScreenLayoutAndFillAfterLayout() {
		SettingsDialog a = open(extras(false, 1, false, false, true, 1, false));
		assertEquals(16, padding(a));
		// The fill is checked after focus is gained, once the views have their sizes: its bitmap
		// must be as wide as the root and as tall as the root minus the header image.
		a.onWindowFocusChanged(true);
		View root = a.findViewById(R.id.relativeLayout1);
		int expectedHeight = root.getHeight() - a.findViewById(R.id.imageView1).getHeight();
		assertTrue(root.getWidth() > 0 && expectedHeight > 0);
		BitmapDrawable fill = (BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView2)).getDrawable();
		assertEquals(root.getWidth(), fill.getBitmap().getWidth());
		assertEquals(expectedHeight, fill.getBitmap().getHeight());
	}

	@Test
	public void labelsInTheThreeLanguages() {
		// Rows are in language index order: 0 Japanese, 1 English, 2 German.
		String[][] expected = {
				{"ナイトビジョン表示", "Off", "なし", "ヘルプ"},
				{"Night Vision", "Off", "No lines", "Help"},
				{"Nacht-Modus", "Aus", "Kein Raster", "Hilfe"}};
		for (int lang = 0; lang < 3; lang++) {
			SettingsDialog a = open(extras(false, lang, false, false, true, 1, true));
			assertEquals(expected[lang][0], text(a, R.id.textView1));
			assertEquals(expected[lang][1], text(a, R.id.segment1l));
			assertEquals(expected[lang][2], text(a, R.id.segment3l));
			assertEquals(expected[lang][3], text(a, R.id.textView7));
		}
	}

	/**
	 * Each default passed to a getter is the opposite of the expected value, and -1 for the line,
	 * so a missing extra fails rather than matching by chance.
	 */
	private static void assertResult(SettingsDialog a, boolean night, boolean center, boolean raDec, int line, boolean rotate) {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals(night, r.getBooleanExtra("NightVision", !night));
		assertEquals(center, r.getBooleanExtra("MoonCenter", !center));
		assertEquals(raDec, r.getBooleanExtra("ShowRaDec", !raDec));
		assertEquals(line, r.getIntExtra("RaDecLine", -1));
		assertEquals(rotate, r.getBooleanExtra("Rotate", !rotate));
	}

	@Test
	public void optionButtonsChangeTheValuesAndTheHeaderReturnsThem() {
		SettingsDialog a = open(extras(false, 1, false, false, true, 1, true));
		// Rotate is true when this orientation differs from TmpPortrait: the first dialog passes
		// true, so the expected value is !portrait; the second passes false, so it is portrait.
		boolean portrait = a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		for (int id : new int[] {R.id.segment1r, R.id.segment5r, R.id.segment2l, R.id.segment3r}) {
			a.findViewById(id).performClick();
		}
		a.findViewById(R.id.imageView1).performClick();
		// Rotate: the orientation here differs from the one CometBook had (TmpPortrait).
		assertResult(a, true, true, false, 2, !portrait);

		a = open(extras(false, 1, true, true, false, 2, false));
		for (int id : new int[] {R.id.segment1l, R.id.segment5l, R.id.segment2r, R.id.segment3l}) {
			a.findViewById(id).performClick();
		}
		// Clicking segment3c after segment3l leaves the centre checked, so the expected line is 1.
		a.findViewById(R.id.segment3c).performClick();
		// Back needs both the down and the up event; it returns the result just as the header
		// click does.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertResult(a, false, false, true, 1, portrait);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each click's intent is checked on
	 * its own.
	 */
	private static Intent started(SettingsDialog a, int id) {
		a.findViewById(id).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(SbglWebView.class.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void helpSupportAndPrivacyOpenTheWebView() throws Exception {
		// Both arrays are indexed by the language index, as in the labels test.
		String[] help = {"help_jp.html", "help_en.html", "help_de.html"};
		String[] support = {"https://www.maker.example/app/", "https://www.maker.example/en/", "https://www.maker-de.example/"};
		for (int lang = 0; lang < 3; lang++) {
			SettingsDialog a = open(extras(false, lang, false, false, true, 1, true));
			// The icon and its label each open the same page.
			for (int id : new int[] {R.id.imageButton7, R.id.textView7}) {
				Intent i = started(a, id);
				assertEquals("file:///android_asset/" + help[lang], i.getStringExtra("URL"));
				assertEquals("Help", i.getStringExtra("Title"));
				a.getAssets().open(help[lang]).close();
			}
			for (int id : new int[] {R.id.imageButton8, R.id.textView8}) {
				assertEquals(support[lang], started(a, id).getStringExtra("URL"));
			}
			for (int id : new int[] {R.id.imageButton9, R.id.textView9}) {
				Intent i = started(a, id);
				assertEquals("https://www.maker.example/privacy_policy_2/", i.getStringExtra("URL"));
				// The privacy page's title is the label's text in the current language.
				assertEquals(((TextView) a.findViewById(R.id.textView9)).getText().toString(), i.getStringExtra("Title"));
			}
		}
	}
}
