/*
 * Runs the settings screen. It reads the current settings and the device kind from the launching
 * intent's extras, picks one of three layouts by tablet flag and screen size, and shows text from
 * the labels row chosen by ixEnglish. Each radio button's click listener writes its value straight
 * into a field, and nothing is returned until the header image is tapped or the back key is
 * released. At that point putResult packs the fields and a Rotate flag into a RESULT_OK intent and
 * the activity finishes. The help, support and privacy entries each open SbglWebView, and the
 * background bitmaps are drawn in code and refilled once the window has focus.
 */
package jp.co.norvirel.cometbook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 設定クラス
 *
 */
public class SettingsDialog extends Activity {

	// ナイトビジョン表示フラグ(夜間表示:true、通常表示:false)
	private boolean nightVision = false;
	//彗星中央表示フラグ
	private boolean moonCenter = false;
	//座標表示設定フラグ(false:AltAz、true:RaDec)
	private boolean showRaDec = true;
	//座標線表示フラグ(0=なし、1=AltAzライン、2=RaDecライン)
	private int raDecLine = 1;

	/**
	 * Assigned in onCreate; each button's own click listener, not a group listener, sets the
	 * matching field, and group.check only sets the starting selection.
	 */
	private RadioGroup segment1Group;
	private RadioGroup segment2Group;
	private RadioGroup segment3Group;
	private RadioGroup segment5Group;
	private RadioButton ddOffButton;
	private RadioButton ddOnButton;
	private RadioButton altAzButton;
	private RadioButton raDecButton;
	private RadioButton mcOffButton;
	private RadioButton mcOnButton;
	private RadioButton noLinesButton;
	private RadioButton altAzLinesButton;
	private RadioButton raDecLinesButton;

	//端末の向き
	private boolean portrait = false;
	//タブレットフラグ
	private boolean isTablet = false;
	//小型タブレットフラグ
	private boolean isSmallTablet = false;

	// 言語(0=日本語、1=英語、2=ドイツ語)
	private int ixEnglish = 0;

	/**
	 * Read in onCreate before drawHeaderBitmap, which multiplies its text size by it; 16 at a
	 * density of 3 gives 48 px text.
	 */
	private float density = 1.0f;
	
	/**
	 * Copied from the TmpPortrait extra; putResult compares it with the orientation at close time
	 * to fill the Rotate extra.
	 */
	private Boolean temporaryPortrait = false;
	
	/**
	 * Rows are indexed by ixEnglish (0 Japanese, 1 English, 2 German) and columns by fixed
	 * positions 0 to 11 read in onCreate, drawHeaderBitmap and openPrivacyPolicy, so every row
	 * must keep twelve entries in the same order; ixEnglish outside 0 to 2 would throw on the
	 * first lookup.
	 */
	private final String labels[][] = {
			{"設定", "戻る", "ナイトビジョン表示", "彗星中央表示", "天体座標値表示", "星図座標線表示", "なし", "方位高度", "赤緯赤経", "ヘルプ", "サポートページ", "プライバシーポリシー"},
			{"Settings", "Go back", "Night Vision","Centering the comet", "Celestial Coordinates", "Star chart coordinate lines", "No lines", "AltAz lines", "RaDec lines", "Help", "Support Page", "Privacy Policy (Japanese)"},
			{"Einstellungen", "Zurück", "Nacht-Modus","Komet zentrieren", "Astronomische Koordinaten", "Sternenkarten Rasterlinien", "Kein Raster", "AltAz", "RaDec", "Hilfe", "Support Seite", "Datenschutzrichtlinien (japanisch)"}
	};
	/**
	 * Last header image drawn; drawHeaderBitmap recycles it before drawing a new one, and onCreate
	 * stores the new result back here.
	 */
	private Bitmap headerBitmap;

	/**
	 * ナイトビジョン状態を設定
	 * 
	 * @param nightVision
	 *            ナイトビジョン表示フラグ
	 * @return ナイトビジョン表示フラグ
	 */
	private boolean setNightVision(boolean nightVision) {
		// Called only from the night vision buttons; the value waits in the field until putResult
		// copies it.
		this.nightVision = nightVision;
		return this.nightVision;
	}

	/**
	 * 彗星中央表示状態を設定
	 * 
	 * @param moonCenter
	 *            彗星中央表示フラグ
	 * @return 彗星中央表示フラグ
	 */
	private boolean setMoonCenter(boolean moonCenter) {
		this.moonCenter = moonCenter;
		return this.moonCenter;
	}

	/**
	 * 座標制御フラグを設定
	 * 
	 * @param showRaDec
	 *            座標表示設定フラグ
	 * @return 座標表示設定フラグ
	 */
	private boolean setShowRaDec(boolean showRaDec) {
		this.showRaDec = showRaDec;
		return this.showRaDec;
	}

	/**
	 * 座標線表示フラグを設定
	 * 
	 * @param raDecLine
	 *            座標線表示フラグ
	 * @return 座標線表示フラグ
	 */
	private int setRaDecLine(int raDecLine) {
		// 0 no lines, 1 AltAz lines, 2 RaDec lines, matching the three segment3 buttons and the
		// resid table in onCreate.
		this.raDecLine = raDecLine;
		return this.raDecLine;
	}

	/**
	 * ダイアログ結果を呼び出し元のActivityへ渡す。
	 * 
	 * @return 常にTrueを戻して、リスナの中で即座にtrueを戻すこと。
	 */
	private boolean putResult() {
		// The extras keys match the names onCreate reads from the launching intent; Rotate is the
		// only key written but not read there.
		Intent result = new Intent();
		result.putExtra("NightVision", nightVision);
		result.putExtra("MoonCenter", moonCenter);
		result.putExtra("ShowRaDec", showRaDec);
		result.putExtra("RaDecLine", raDecLine);
		// Rotate is true when the current orientation disagrees with TmpPortrait: portrait with
		// TmpPortrait false, or any non-portrait orientation with TmpPortrait true. Example:
		// opened with TmpPortrait true on a device now in landscape gives true; the same flag in
		// portrait gives false.
		boolean bRotate = false;
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(!temporaryPortrait)
				bRotate = true;
			else
				bRotate = false;
		} else {
			if(temporaryPortrait)
				bRotate = true;
			else
				bRotate = false;
		}
		result.putExtra("Rotate", bRotate);
		// Both callers run this before finish, which the result needs in order to reach the
		// launching activity.
		setResult(Activity.RESULT_OK, result);
		return true;
	}

	/**
	 * ヘルプ画面へ遷移する。
	 * 
	 * @return 常にTrueを戻して、リスナの中で即座にtrueを戻すこと。
	 */
	private boolean openHelp() {
		Intent intentHelp = new Intent(this, SbglWebView.class);
		try {
			// 2 selects the German page, 0 the Japanese one, and any other value the English one.
			if(ixEnglish == 2) {
				intentHelp.putExtra("URL", "file:///android_asset/help_de.html");
			} else if(ixEnglish == 0) {
				intentHelp.putExtra("URL", "file:///android_asset/help_jp.html");
			} else {
				intentHelp.putExtra("URL", "file:///android_asset/help_en.html");
			}
			intentHelp.putExtra("Title", getResources().getString(R.string.action_title_help));
			// If building the intent or startActivity throws, for example with
			// ActivityNotFoundException, the catch shows a toast and the settings screen stays
			// open.
			startActivity(intentHelp);
		} catch (Exception ignoredEx) {
			//画面変更のエラーの場合は処理を続行させる
			Toast.makeText(SettingsDialog.this, R.string.screen_changes_error,
					Toast.LENGTH_LONG).show();
		}
		return true;
	}

	/**
	 * サポートページへ遷移する。
	 * 
	 * @return 常にTrueを戻して、リスナの中で即座にtrueを戻すこと。
	 */
	private boolean openSupport() {
		Intent intentSuppert = new Intent(this, SbglWebView.class);
		try {
			// 0 and 2 get their own support page and every other value falls to the third; the
			// title comes from a string resource rather than from the labels table.
			if(ixEnglish == 0) {
				intentSuppert.putExtra("URL", "https://www.maker.example/app/");
			} else if(ixEnglish == 2) {
				intentSuppert.putExtra("URL", "https://www.maker-de.example/");
			} else {
				intentSuppert.putExtra("URL", "https://www.maker.example/en/");
			}
			intentSuppert.putExtra("Title", getResources().getString(R.string.action_title_suppert));
			startActivity(intentSuppert);
		} catch (Exception ignoredEx) {
			//画面変更のエラーの場合は処理を続行させる
			Toast.makeText(SettingsDialog.this, R.string.screen_changes_error,
					Toast.LENGTH_LONG).show();
		}
		return true;
	}

	/**
	 * プライバシーポリシーへ遷移する。
	 * 
	 * @return 常にTrueを戻して、リスナの中で即座にtrueを戻すこと。
	 */
	private boolean openPrivacyPolicy() {
		Intent intentSuppert = new Intent(this, SbglWebView.class);
		try {
			if(ixEnglish == 1) {
				intentSuppert.putExtra("URL", "https://www.maker.example/privacy_policy_2/");
			} else {
				intentSuppert.putExtra("URL", "https://www.maker.example/privacy_policy_2/");
			}
			// The title comes from labels column 11, so it follows ixEnglish.
			intentSuppert.putExtra("Title", labels[ixEnglish][11]);
			startActivity(intentSuppert);
		} catch (Exception ignoredEx) {
			//画面変更のエラーの場合は処理を続行させる
			Toast.makeText(SettingsDialog.this, R.string.screen_changes_error,
					Toast.LENGTH_LONG).show();
		}
		return true;
	}

    /** 戻るボタンリスナ */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        // Attached to the whole header image, whose right end shows the Go back label, so a tap
        // anywhere on it saves the result and closes the screen.
        @Override
        public void onClick(View v) {
			//設定結果を呼び出し元の画面へ戻す処理を書く
			putResult();
			finish();
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window wnd = getWindow();
		// Title bar removal and the fullscreen flag are applied before setContentView, which
		// window features require.
		wnd.requestFeature(Window.FEATURE_NO_TITLE);
		//タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		wnd.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		
		// Locking to the orientation the screen opened in keeps a rotation from recreating the
		// activity, which would rerun onCreate, reload the fields from the intent and drop choices
		// not yet returned; an undefined orientation leaves the request unchanged.
		portrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
	    }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
	    }
		
		Intent intent = getIntent();
		// Each extra falls back to the field's initializer when absent, so a bare intent starts
		// with night vision off, centering off, RaDec values and AltAz lines (1).
		isTablet = intent.getBooleanExtra("Tablet", isTablet);
		nightVision = intent.getBooleanExtra("NightVision", nightVision);
		moonCenter = intent.getBooleanExtra("MoonCenter", moonCenter);
		showRaDec = intent.getBooleanExtra("ShowRaDec", showRaDec);
		raDecLine = intent.getIntExtra("RaDecLine", raDecLine);
		// 言語(EN: 0:Japanese、1:English、2:Germany)
		ixEnglish = intent.getIntExtra("IxEnglish", ixEnglish);
		temporaryPortrait = intent.getBooleanExtra("TmpPortrait", false);

		// レイアウトを読込
		Display disp = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		int screenWidth, screenHeight;
		// getSize reports pixels, so the 600 test below is in pixels, not dp.
		disp.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		//表示領域の幅か高さが600未満であれば
		//小型タブレットと判断して、レイアウトを変更する
		if(isTablet) {
			setContentView(R.layout.settings_dialog_tablet);
		} else if(screenWidth < 600 || screenHeight < 600) {
			setContentView(R.layout.settings_dialog_small);
			isSmallTablet = true;
		} else {
			setContentView(R.layout.settings_dialog);
		}
		
		density = this.getResources().getDisplayMetrics().density;

		// Tablet labels use 22 and all others 16; choices use 70 percent of that, 15.4 or 11.2, in
		// the scaled-pixel units TextView.setTextSize(float) takes.
		float labelFontSize = 16f;
		if(isTablet) {
			labelFontSize = 22f;
		} 
		if(isSmallTablet) {
			labelFontSize = 16f;
		}
		// 選択肢の文字サイズはラベルの7割
		float selectFontSize = 0.7f * labelFontSize;
		
		// Opaque white, all four channels at 255.
		int bitColorWhite = 0xFF000000 | (255 << 16) | (255 << 8) | 255;
		float width, height;

		ImageView imageView1 = (ImageView)findViewById(R.id.imageView1);
		// The header spans the full screen width, so the Go back label lands 10 px from the
		// screen's right edge.
		headerBitmap = drawHeaderBitmap(screenWidth);
		imageView1.setImageBitmap(headerBitmap);
		imageView1.setOnClickListener(backClickListener);
		
		ImageView imageView2 = (ImageView)findViewById(R.id.imageView2);
		width = screenWidth;
		height = screenHeight;
		// Sized to the whole screen as a first fill; onWindowFocusChanged replaces it with one
		// sized to the laid-out area below the header.
		Bitmap fillBitmap = createFilledBitmap((int)width, (int)height);
		imageView2.setImageBitmap(fillBitmap);
		
		// Landscape panels use 70 percent of the width; portrait uses 90 percent on tablets and 95
		// percent on phones, so a 1080 px wide portrait phone gets a 1026 px panel and separator.
		float imageLayoutWidthProportion = 0.7f;
		if(portrait) {
			if(isTablet) {
				imageLayoutWidthProportion = 0.9f;
			} else {
				imageLayoutWidthProportion = 0.95f;
			}
		}

		ImageView imageViewLayout = (ImageView)findViewById(R.id.imageLayout);
		width = screenWidth * imageLayoutWidthProportion;
		height = screenHeight;
		fillBitmap = createShadedBitmap(width, (int)height);
		imageViewLayout.setImageBitmap(fillBitmap);
		// INVISIBLE hides the shaded panel but it still takes its space in the layout.
		imageViewLayout.setVisibility(View.INVISIBLE);
		
		TextView textView1 = (TextView)findViewById(R.id.textView1);
		textView1.setTextSize(labelFontSize);
		textView1.setTextColor(bitColorWhite);
		textView1.setText(labels[ixEnglish][2]);
		textView1.setBackgroundResource(R.drawable.dialog_stateful);

		segment1Group = (RadioGroup)findViewById(R.id.segment1);
		ddOffButton = (RadioButton)findViewById(R.id.segment1l);
		ddOffButton.setTextSize(selectFontSize);
		// Rows 0 and 1 both get the English On/Off and only row 2 gets An/Aus; these words are not
		// in the labels table.
		if(ixEnglish < 2) {
			ddOffButton.setText("Off");
		} else {
			ddOffButton.setText("Aus");
		}
		ddOffButton.setClickable(true);
		// The listeners sit on the buttons rather than the group, so group.check below sets the
		// starting selection without firing them.
		ddOffButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setNightVision(false);
			}
		});

		ddOnButton = (RadioButton)findViewById(R.id.segment1r);
		ddOnButton.setTextSize(selectFontSize);
		if(ixEnglish < 2) {
			ddOnButton.setText("On");
		} else {
			ddOnButton.setText("An");
		}
		ddOnButton.setClickable(true);
		ddOnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setNightVision(true);
			}
		});
		
		// Preselects the button that matches the incoming value; the field keeps the value read
		// from the intent until the user taps.
		segment1Group.check(nightVision ? R.id.segment1r : R.id.segment1l);

		TextView textView5 = (TextView)findViewById(R.id.textView5);
		textView5.setTextSize(labelFontSize);
		textView5.setTextColor(bitColorWhite);
		textView5.setText(labels[ixEnglish][3]);
		textView5.setBackgroundResource(R.drawable.dialog_stateful);

		segment5Group = (RadioGroup)findViewById(R.id.segment5);
		mcOffButton = (RadioButton)findViewById(R.id.segment5l);
		mcOffButton.setTextSize(selectFontSize);
		if(ixEnglish < 2) {
			mcOffButton.setText("Off");
		} else {
			mcOffButton.setText("Aus");
		}
		mcOffButton.setClickable(true);
		mcOffButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setMoonCenter(false);
			}
		});

		mcOnButton = (RadioButton)findViewById(R.id.segment5r);
		mcOnButton.setTextSize(selectFontSize);
		if(ixEnglish < 2) {
			mcOnButton.setText("On");
		} else {
			mcOnButton.setText("An");
		}
		mcOnButton.setClickable(true);
		mcOnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setMoonCenter(true);
			}
		});
		
		segment5Group.check(moonCenter ? R.id.segment5r : R.id.segment5l);

		TextView textView2 = (TextView)findViewById(R.id.textView2);
		textView2.setTextSize(labelFontSize);
		textView2.setTextColor(bitColorWhite);
		textView2.setText(labels[ixEnglish][4]);
		textView2.setBackgroundResource(R.drawable.dialog_stateful);

		segment2Group = (RadioGroup)findViewById(R.id.segment2);
		altAzButton = (RadioButton)findViewById(R.id.segment2l);
		altAzButton.setTextSize(selectFontSize);
		altAzButton.setText(labels[ixEnglish][7]);
		altAzButton.setClickable(true);
		altAzButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setShowRaDec(false);
			}
		});

		raDecButton = (RadioButton)findViewById(R.id.segment2r);
		raDecButton.setTextSize(selectFontSize);
		raDecButton.setText(labels[ixEnglish][8]);
		raDecButton.setClickable(true);
		raDecButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setShowRaDec(true);
			}
		});
		
		segment2Group.check(showRaDec ? R.id.segment2r : R.id.segment2l);

		TextView textView3 = (TextView)findViewById(R.id.textView3);
		textView3.setTextSize(labelFontSize);
		textView3.setTextColor(bitColorWhite);
		textView3.setText(labels[ixEnglish][5]);
		textView3.setBackgroundResource(R.drawable.dialog_stateful);

		segment3Group = (RadioGroup)findViewById(R.id.segment3);
		noLinesButton = (RadioButton)findViewById(R.id.segment3l);
		noLinesButton.setTextSize(selectFontSize);
		noLinesButton.setText(labels[ixEnglish][6]);
		noLinesButton.setClickable(true);
		noLinesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setRaDecLine(0);
			}
		});
		altAzLinesButton = (RadioButton)findViewById(R.id.segment3c);
		altAzLinesButton.setTextSize(selectFontSize);
		altAzLinesButton.setText(labels[ixEnglish][7]);
		altAzLinesButton.setClickable(true);
		altAzLinesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setRaDecLine(1);
			}
		});
		raDecLinesButton = (RadioButton)findViewById(R.id.segment3r);
		raDecLinesButton.setTextSize(selectFontSize);
		raDecLinesButton.setText(labels[ixEnglish][8]);
		raDecLinesButton.setClickable(true);
		raDecLinesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setRaDecLine(2);
				}
		});
		
		// resid maps raDecLine 0, 1 and 2 to the left, center and right buttons; because raDecLine
		// indexes it directly, a RaDecLine extra outside 0 to 2 would throw
		// ArrayIndexOutOfBoundsException here.
		int[] resid = {
				R.id.segment3l,
				R.id.segment3c,
				R.id.segment3r
		};
		segment3Group.check(resid[raDecLine]);
		
		ImageView imageSeparator3 = (ImageView)findViewById(R.id.imageSepalater3);
		width = screenWidth * imageLayoutWidthProportion;
		// The separator is a one-pixel white line as wide as the panel.
		setSeparatorImage(imageSeparator3, width);

		ImageButton imageButton7 = (ImageButton)findViewById(R.id.imageButton7);
		// The icon and the text label of each entry call the same method, so either one opens the
		// same page.
		imageButton7.setOnClickListener(new View.OnClickListener() {
			// ヘルプボタン(press)
			@Override
			public void onClick(View v) {
				openHelp();
			}
		});
		TextView textView7 = (TextView)findViewById(R.id.textView7);
		textView7.setTextSize(labelFontSize);
		textView7.setTextColor(0xFF000000|(255<<16)|(255<<8)|255);
		textView7.setText(labels[ixEnglish][9]);
		textView7.setClickable(true);
		textView7.setBackgroundResource(R.drawable.dialog_stateful);
		textView7.setOnClickListener(new View.OnClickListener() {
			// ヘルプボタン(press)
			@Override
			public void onClick(View v) {
				openHelp();
			}
		});

		ImageButton imageButton8 = (ImageButton)findViewById(R.id.imageButton8);
		imageButton8.setOnClickListener(new View.OnClickListener() {
			// サポートボタン(press)
			@Override
			public void onClick(View v) {
				openSupport();
			}
		});

		TextView textView8 = (TextView)findViewById(R.id.textView8);
		textView8.setTextSize(labelFontSize);
		textView8.setTextColor(0xFF000000|(255<<16)|(255<<8)|255);
		textView8.setText(labels[ixEnglish][10]);
		textView8.setClickable(true);
		textView8.setBackgroundResource(R.drawable.dialog_stateful);
		textView8.setOnClickListener(new View.OnClickListener() {
			// サポートページボタン(press)
			@Override
			public void onClick(View v) {
				openSupport();
			}
		});

		ImageButton imageButton9 = (ImageButton)findViewById(R.id.imageButton9);
		imageButton9.setOnClickListener(new View.OnClickListener() {
			// プライバシーポリシーボタン(press)
			@Override
			public void onClick(View v) {
				openPrivacyPolicy();
			}
		});

		TextView textView9 = (TextView)findViewById(R.id.textView9);
		textView9.setTextSize(labelFontSize);
		textView9.setTextColor(0xFF000000|(255<<16)|(255<<8)|255);
		textView9.setText(labels[ixEnglish][11]);
		textView9.setClickable(true);
		textView9.setBackgroundResource(R.drawable.dialog_stateful);
		textView9.setOnClickListener(new View.OnClickListener() {
			// プライバシーポリシーボタン(press)
			@Override
			public void onClick(View v) {
				openPrivacyPolicy();
			}
		});
		
	}
	
	/**
	 * Opaque fill with red 25, green 77 and blue 122, the same color as the header background;
	 * width and height must each be at least 1 or Bitmap.createBitmap throws.
	 */
	private Bitmap createFilledBitmap(int width, int height) {
		Bitmap fillBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		fillBitmap.eraseColor(0xFF000000|(25<<16)|(77<<8)|122);
		return fillBitmap;
	}

	/**
	 * Same as createFilledBitmap but with red 30, green 45 and blue 60; the float width is
	 * truncated, so 1026.9 becomes 1026.
	 */
	private Bitmap createShadedBitmap(float width, int height) {
		Bitmap fillBitmap = Bitmap.createBitmap((int)width, height, Bitmap.Config.ARGB_8888);
		fillBitmap.eraseColor(0xFF000000|(30<<16)|(45<<8)|60);
		return fillBitmap;
	}
	private Bitmap drawHeaderBitmap(int width) {
		// Frees the pixels of a previously drawn header before a new one takes its place in the
		// field.
		if(headerBitmap != null) {
			headerBitmap.recycle();
		}
		int headerHeight;
		float headerWidth;
		float textSize = 16f;
		if(isTablet) {
			textSize = 20f;
		}
		// 16, or 20 on tablets, times density: at density 2.0 a phone header uses 32 px text.
		textSize = textSize * density;
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		FontMetrics fm = paint.getFontMetrics();
		// One text line's height is the absolute ascent plus the descent, truncated; the bitmap is
		// two lines tall, so the text is centered with half a line of margin above and below.
		headerHeight = (int)(Math.abs(fm.ascent) + fm.descent);
		Bitmap headerBitmap = Bitmap.createBitmap(width, headerHeight * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(headerBitmap);
		headerBitmap.eraseColor(0xFF000000|(25<<16)|(77<<8)|122);
		int bmHeight = headerHeight * 2;
		
		String menuTitle = labels[ixEnglish][0];
		// headerWidth is half the title width and the title starts at half of that, so a 120 px
		// title starts 30 px from the left.
		headerWidth = 0.5f * paint.measureText(menuTitle);
		// The baseline is the top margin plus the absolute ascent: with ascent -30 and descent 8
		// the line is 38, the bitmap 76, and the baseline 19 + 30 = 49.
		float textYpos = (bmHeight - headerHeight) / 2f + Math.abs(fm.ascent);
		float textXpos = headerWidth / 2;
		// Opaque, with green and blue at 255 and red at 0; the bottom rule uses the same color.
		paint.setColor(0xFF000000|(255<<8)|255);
		paint.setAntiAlias(true);
		canvas.drawText(menuTitle, textXpos, textYpos, paint);
		
		// Go back is drawn at 90 percent of the title size, so its font metrics and line height
		// are measured again before centering.
		textSize = textSize * 0.9f;
		paint.setTextSize(textSize);

		String menuReturn = labels[ixEnglish][1];
		headerWidth= paint.measureText(menuReturn);
		fm = paint.getFontMetrics();
		headerHeight = (int)(Math.abs(fm.ascent) + fm.descent);
		textYpos = (bmHeight - headerHeight) / 2f + Math.abs(fm.ascent);
		//今回はディスプレイの右端に「戻る」を置くのでx座標はディスプレイの幅で決まる。
		textXpos = width - 10 - headerWidth;
		// Go back is drawn in opaque white.
		paint.setColor(0xFF000000|(255<<16)|(255<<8)|255);
		canvas.drawText(menuReturn, textXpos, textYpos, paint);
		
		paint.setColor(0xFF000000|(255<<8)|255);
		paint.setStrokeWidth(2f);
		// A 2 px stroke on the last row, which draws a rule about two rows thick along the bottom
		// edge.
		canvas.drawLine(0, bmHeight-1, width, bmHeight-1, paint);
		
		return headerBitmap;
	}

	private void setSeparatorImage(ImageView imageView, float width) {
		int imageWidth = (int)width;
		int imageHeight = 1;

		// A one-pixel-high opaque white strip, its width truncated to whole pixels.
		Bitmap separatorBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		separatorBitmap.eraseColor(0xFF000000|(255<<16)|(255<<8)|255);
		imageView.setImageBitmap(separatorBitmap);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up: it saves the result and finishes, and returning true consumes
		// the event, while every other key returns false.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			//設定結果を呼び出し元の画面へ戻す処理を書く
			putResult();
			finish();
			return true;
		}
		return false;

	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on both focus gain and loss, when the layout has real sizes, and makes a new bitmap
		// each time, as wide as the layout and as tall as the layout minus the header; a 1080 x
		// 1920 layout under a 76 px header gets 1080 x 1844.
		ImageView imageView1 = (ImageView)findViewById(R.id.imageView1);
		RelativeLayout relativeLayout1 = (RelativeLayout)findViewById(R.id.relativeLayout1);
		float width = relativeLayout1.getWidth();
		float height = relativeLayout1.getHeight();
		height -= imageView1.getHeight();
		
		ImageView imageView2 = (ImageView)findViewById(R.id.imageView2);
		Bitmap fillBitmap = createFilledBitmap((int)width, (int)height);
		imageView2.setImageBitmap(fillBitmap);
	}
	
}
