/*
 * Lets the user pick a comet from a list of orbital elements and returns the choice to the calling
 * activity. onCreate loads the element text from preferences or a bundled asset, and parseComets
 * turns its fixed-column lines into CometElement objects in comets. filterList then builds the
 * list shown from the search field's text, using filteredIndices to map list rows back to comets.
 * A download can replace the data: a timer started in onResume polls checkDownloadState, which
 * re-parses and saves on success. The OK and Close handlers put the result in AppSettings and the
 * result Intent through buildResult, then finish.
 */
package jp.co.norvirel.cometbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.norvirel.cometbook.CometMath.CometElement;
import unnamed.CometDownloadTask;

public class MakeCometElDialog extends Activity implements CometListAdapter.OnItemClickListener, TextWatcher
{
	private final AppSettings settings = AppSettings.getInstance();
	private final boolean flagOn = true;
	private final boolean flagOff = false;

	private boolean portrait;
	private float density = 1;
	private Button okButton;
	private RelativeLayout rootLayout;
	private int textColor;
	private ImageView titleImageView;

	private Timer updateTimer;

	private TextView dateLabel, dateValue, closeView;
	private TextView selectLabel, selectedCometView, infoView;
	private Button downloadButton;
	private ListView listView;
	private ProgressBar progressBar;

	private Bitmap selectBitmap;
	private int listIndex, selectedIndex = -1;
	private float brightness;

	private CometDownloadTask downloadTask;

	private final String downloadUrl = "https://www.minorplanetcenter.net/iau/MPCORB/CometEls.txt";

	private String mpcUpdate, cacheFileName = "MpcCometElement.txt";
	private EditText searchField;

	List comets = new ArrayList(); // MPCの彗星軌道要素のリスト
	List filteredNames = new ArrayList();

	ArrayList filteredIndices = new ArrayList(); // フィルター後の配列->元のcomets中のインデクス

	boolean downloading;
	Boolean defaultPortrait = Boolean.FALSE;
	int displayWidth = 480, displayHeight = 320, accentColor = Color.rgb(200, 100, 0), startupInfoCount;

	/**
	 * Returns a random future time, formatted "yyyy/MM/dd HH:mm", that is used as the next check
	 * time. The normal range is 1 to 5 days ahead (86400 to 432000 s); with isPeriod it is 5 to 12
	 * days. Example: nextInt(345600) returning 100000 gives 186400 s, about 2.16 days from now.
	 */
	private String generateUpdateDate(boolean isPeriod)
	{
		String str;
		int from = 24 * 3600, to = 5 * 24 * 3600;

		if (isPeriod)
		{
			from = 5 * 24 * 3600;
			to = 12 * 24 * 3600;
		}

		Random rand = new Random();
		int time = rand.nextInt(to - from) + from;

		str = "yyyy/MM/dd HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(str);

		Calendar cal = Calendar.getInstance();
		StarChartGLSurfaceView.logCalendar(cal, "Now");
		cal.add(Calendar.SECOND, time);
		StarChartGLSurfaceView.logCalendar(cal, "upDate " + time);
		str = sdf.format(cal.getTime());

		Log.d("Moon", str + " " + isPeriod);

		return str;
	}

	private void showInfoDialog(String str)
	{
		new AlertDialog.Builder(this).setTitle(R.string.comet2_el_title).setMessage(str)
				.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).show();
	}

	/**
	 * Full-screen solid fill: black in night mode, dark blue otherwise; it matches the title
	 * bitmap's background.
	 */
	private Bitmap createBackground(int width, int height)
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		if (AppSettings.nightMode == true)
			bitmap.eraseColor(Color.argb(255, 0, 0, 0));
		else
			bitmap.eraseColor(Color.argb(255, 25, 77, 122));

		return bitmap;
	}

	/**
	 * Both texts are formatted from the same instant, one day-first and one year-first;
	 * AppSettings.timeFormat picks which one dateValue shows.
	 */
	private void updateDateStrings()
	{
		AppSettings.downloadCalendar = Calendar.getInstance();
		AppSettings.downloadTimeText = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(AppSettings.downloadCalendar.getTime());
		AppSettings.updateTimeText = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(AppSettings.downloadCalendar.getTime());
	}

	private Bitmap createErrorBitmap(float width, int height)
	{
		Bitmap bitmap = Bitmap.createBitmap((int) width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.argb(255, 255, 45, 60));

		return bitmap;
	}

	/**
	 * Recycles the previous title bitmap first, so callers must replace every view that still
	 * shows it, as applyTheme and onCreate do.
	 */
	private Bitmap createTitleBitmap(int width)
	{
		if (selectBitmap != null)
			selectBitmap.recycle();

		float fontSize = 16;
		if (AppSettings.largeLayout)
			fontSize = 20;

		// Font size is in dp, so 16 at density 2.0 becomes a 32 px text size.
		fontSize *= density;

		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		int fontHeight = (int) (Math.abs(metrics.ascent) + metrics.descent);

		// The bitmap is twice the font height, and the baseline is placed so the text is centred
		// vertically. Example: fontHeight 20 gives imageHeight 40 and startY = 10 + ascent. The
		// text starts a quarter of its own width in from the left.
		int imageHeight = fontHeight * 2;

		String title = getResources().getString(R.string.text_mpc_select);

		float startX = paint.measureText(title) / 4;
		float startY = (imageHeight - fontHeight) / 2.0f + Math.abs(metrics.ascent);

		Bitmap bitmap = Bitmap.createBitmap(width, imageHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		if (AppSettings.nightMode == true)
			bitmap.eraseColor(Color.argb (255, 0, 0, 0));
		else
			bitmap.eraseColor(Color.argb(255, 25, 77, 122));

		int orange = Color.rgb(100, 50, 0);
		paint.setColor(AppSettings.nightMode ? orange : Color.WHITE);
		paint.setAntiAlias(true); // アンチエイリアス ON

		canvas.drawText(title, startX, startY, paint); // タイトル

		paint.setColor(AppSettings.nightMode ? orange : Color.CYAN);
		paint.setStrokeWidth(2); // 下線幅2px
		// Drawn on the last pixel row, so the underline stays inside the bitmap.
		canvas.drawLine(0, imageHeight - 1, width, imageHeight - 1, paint); // 下線

		selectBitmap = bitmap;
		return bitmap;
	}

	/**
	 * Packs the outcome into the result Intent. ElemantOK is true only when listIndex is 0 or
	 * more, so Close, which sets it to -1, reports no element. Rotate compares the current
	 * orientation with defaultPortrait. Always returns true.
	 */
	private boolean buildResult()
	{
		boolean portraitCurrent = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		Intent data = new Intent();
		data.putExtra("ListIx", listIndex);
		data.putExtra("ElemantOK", (listIndex >= 0));

		data.putExtra("resetCometElement", true);

		data.putExtra("Rotate", (portraitCurrent != this.defaultPortrait));
		setResult(RESULT_OK, data);

		return true;
	}

	/**
	 * Reads the bundled element file line by line, putting back the "\n" that readLine strips so
	 * parseComets can split on it again. Returns null if the asset can't be read.
	 */
	public String readAssetCometFile()
	{
		StringBuilder text = null;

		AssetManager am = getResources().getAssets();
		InputStream is;

		try
		{
			text = new StringBuilder();
			is = am.open("MpcCometElement.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;

			while ((line = reader.readLine()) != null)
				text.append(line + "\n");
			reader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}

		return new String(text);
	}

	/**
	 * Rebuilds filteredNames and filteredIndices as parallel lists, so row n of the adapter shows
	 * comets[filteredIndices[n]]. A null or empty query lists every comet and returns null.
	 * Otherwise the match ignores case, and matchStart requires the query to appear at position 0.
	 * The method returns a name and sets selectedIndex only when exactly one comet matches; with
	 * none or several it returns null and leaves selectedIndex as it was.
	 */
	private String filterList(String str, boolean matchStart)
	{
		String comCur = "";
		int matchPos, found = 0, foundIx = 0;
		boolean match;

		filteredNames.clear();
		filteredIndices.clear();

		if (str == null || str.equals("") == true)
		{
			for (int ix = 0; ix < comets.size(); ix++)
			{
				CometElement comet = (CometElement) comets.get(ix);

				str = comet.primaryName + " " + comet.secondaryName;
				filteredNames.add(str);
				filteredIndices.add(Integer.valueOf(ix));
			}
		}
		else
		{
			str = str.toUpperCase();
			for (int ix = 0; ix < comets.size(); ix++)
			{
				CometElement comet = (CometElement) comets.get(ix);
				String name = comet.primaryName + " " + comet.secondaryName;

				matchPos = name.toUpperCase().indexOf(str);

				if (matchPos >= 0)
				{
					// 先頭一致指定時は先頭のみ、それ以外はどこでも一致
					match = matchStart == true && matchPos == 0;
					if (matchStart == false)
						match = true;
	
					if (match == true)
					{
						filteredNames.add(name);
						filteredIndices.add(Integer.valueOf(ix));
						found++;
						if (found == 1)
						{
							foundIx = ix;
							comCur = name;
						}
					}
				}
			}
		}

		// A new adapter is made on every call, so the list always shows the current filter result.
		CometListAdapter adapter = new CometListAdapter(this, filteredNames, AppSettings.nightMode);
		adapter.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		listView.setBackgroundColor(AppSettings.nightMode == true ? Color.rgb(50, 0, 0) : Color.rgb(0, 20, 40));

		if (found == 1)
		{
			selectedIndex = foundIx;

			return comCur;
		}

		return null;
	}

	/**
	 * Must run after every view it touches has been found in onCreate. It overrides the white text
	 * colour that styleTextView set with the night-mode accent colour.
	 */
	private void applyTheme()
	{
		textColor = (AppSettings.nightMode == true) ? accentColor : Color.WHITE;

		selectBitmap = createTitleBitmap(displayWidth);
		titleImageView.setImageBitmap(selectBitmap);

		okButton.setTextColor(textColor);
		okButton.setBackground((AppSettings.nightMode == true) ? getResources().getDrawable(R.drawable.rectangle_selector) :
			getResources().getDrawable(R.drawable.rectangle_w_selector));

		closeView.setTextColor(textColor);
		dateLabel.setTextColor(textColor);
		dateValue.setTextColor(textColor);
		selectLabel.setTextColor(textColor);
		selectedCometView.setTextColor(textColor);
		infoView.setTextColor(textColor);
	}

	private void hideSystemUi()
	{
		View decorView = getWindow().getDecorView();

		decorView.setSystemUiVisibility
		(
				View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_IMMERSIVE
		);
	}

	/**
	 * The size passed in is in sp. The colour set here is white; applyTheme later replaces it on
	 * the views it covers.
	 */
	private void styleTextView(TextView view, float size, String text, boolean useTouchFeedback)
	{
		view.setTextSize(size); // テキストサイズ
		view.setTextColor(Color.WHITE); // テキスト色は白
		view.setText(text); // テキストを設定
		view.setBackgroundResource(R.drawable.dialog_stateful); // 背景にフィードバック付き四角枠

		if (useTouchFeedback)
			view.setClickable(true); // クリック許可
	}

	/**
	 * Called from the timer thread every 20 ms; the body runs on the UI thread so it may touch
	 * views. It acts only while downloading is true. Clearing finished and downloading makes sure
	 * each result is handled once.
	 */
	private void checkDownloadState()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// ダウンロード終了か失敗か確認
				if (downloading && downloadTask != null)
				{
					if (downloadTask.finished)
					{
						// 成功
						downloadTask.finished = false;

						AppSettings.cometData = downloadTask.result;
						// An empty result counts as an error, so only a non-empty download updates
						// the dates, the saved preferences and the list.
						if (AppSettings.cometData.equals("") == false)
						{
							updateDateStrings();

							dateValue.setText(AppSettings.timeFormat == 0 ? AppSettings.updateTimeText : AppSettings.downloadTimeText);

							savePreferences();

							downloading = false;

							showInfoDialog(getResources().getString(R.string.comet2_el_ok));
							// Re-parses the new data, then shows the full list with an empty
							// filter, then reapplies the comet sign to the search field.
							parseComets();
							filterList("", false);
							refreshSearchField();
						}
						else
						{
							downloading = false;

							showInfoDialog(getResources().getString(R.string.comet2_el_err));
						}

						progressBar.setVisibility(ProgressBar.INVISIBLE);
					}
					else if (downloadTask.failed)
					{
						// 失敗
						downloading = false;

						showInfoDialog(getResources().getString(R.string.comet2_el_err2));

						progressBar.setVisibility(ProgressBar.INVISIBLE);
					}
				}
			}
		});
	}

	/**
	 * position is a row in the filtered list; filteredIndices turns it into an index into comets,
	 * which is what selectedIndex and the OK handler use.
	 */
	@Override
	public void onCometSelected(int position)
	{
		selectedIndex = (Integer) filteredIndices.get(position);

		CometElement comet = (CometElement) comets.get(selectedIndex);
		String name = comet.primaryName + " " + comet.secondaryName;

		selectedCometView.setText(name);
		// Hides the soft keyboard once a row is chosen.
		inputMethodManager.hideSoftInputFromWindow(rootLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private InputMethodManager inputMethodManager;

	/**
	 * Both this and onTextChanged re-run filterList, so each edit filters twice with the same text
	 * and ends in the same state.
	 */
	@Override
	public void afterTextChanged(Editable s)
	{
		filterList(s.toString(), false);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence str, int start, int before, int count)
	{
		// 即検索
		filterList(str.toString(), false);
	}

	/**
	 * Parses AppSettings.cometData into comets and returns how many were kept. Each line is read
	 * by fixed columns: perihelion year, month, fractional day, perihelion distance, eccentricity,
	 * argument of perihelion, node and inclination, then the name from column 102. Parsing stops
	 * at the first line shorter than 110 characters, not just skipping it. Lines that yield no
	 * primary name are dropped, and so are orbits with eccentricity above 4.
	 */
	private int parseComets()
	{
		String dataLine, str, items[], names[];
		String strName, primary;
		int year, month, count;
		double day, qpDist, eCentricity, peri, node, incline;

		dataLine = AppSettings.cometData;
		comets.clear();

		items = dataLine.split("\n", 0);

		count = items.length;
		if (count > 0)
		{
			for (int cI = 0; cI < items.length; cI++)
			{
				primary = "";
				dataLine = items[cI];
				if (dataLine.length() < 110)
					break;

				str = dataLine.substring(13, 18);
				str = str.trim();
				year = Integer.parseInt(str);

				str = dataLine.substring(19, 21);
				str = str.trim();
				month = Integer.parseInt(str);

				str = dataLine.substring(22, 29);
				str = str.trim();
				day = Double.parseDouble(str);

				str = dataLine.substring(30, 39);
				str = str.trim();
				qpDist = Double.parseDouble(str);

				str = dataLine.substring(40, 49);
				str = str.trim();
				eCentricity = Double.parseDouble(str);

				str = dataLine.substring(50, 59);
				str = str.trim();
				peri = Double.parseDouble(str);

				str = dataLine.substring(60, 69);
				str = str.trim();
				node = Double.parseDouble(str);

				str = dataLine.substring(70, 79);
				str = str.trim();
				incline = Double.parseDouble(str);

				str = dataLine.substring(80, 89);
				str = str.trim();

				strName = dataLine.substring(102, 158);
				strName = strName.trim();
				// The name is split on single spaces. Three or more tokens, e.g. "X/1234 A5
				// (Name)", give primary "X/1234 A5" and secondary "Name" with the brackets
				// removed; a fourth token is added to the secondary with ")" stripped. One token,
				// e.g. "12P/Name", is split on "/" into primary "12P" and secondary "Name". Two
				// tokens leave primary empty, so the comet is skipped.
				names = strName.split(" ", 0);

				if (names.length >= 3)
				{
					// 番号付
					primary = names[0].trim() + " " + names[1].trim();
					strName = names[2].replace("(", "");
					strName = strName.replace(")", "");

					if (names.length >= 4)
					{
						strName += " " + names[3].replace(")", "").trim();
					}
				}
				else if (names.length == 1)
				{
					names = strName.split("/", 0);

					primary = "";
					strName = "";

					if (names.length >= 1)
					{
						primary = names[0].trim();

						if (names.length >= 2)
							strName = names[1].trim();
					}
				}

				if (primary.length() > 0)
				{
					CometElement comet = new CometElement();

					// 軌道要素を追加
					comet.primaryName = primary;
					comet.secondaryName = strName;

					// The fractional day column is added to the value for day 0 of that month, so
					// the epoch keeps its fractional time.
					comet.epochJd = CometMath.julianDate(year, month, 0) + day;

					// Angles are read in degrees and stored in radians.
					comet.node = Math.toRadians(node);
					comet.argPerihelion = Math.toRadians(peri);
					comet.inclination = Math.toRadians(incline);

					comet.perihelionDist = qpDist;
					comet.eccentricity = eCentricity;

					comet.designation = strName;

					if (comet.eccentricity <= 4f)
					{
						comets.add(comet);
					}
					else
						Log.d("Moon", comet.primaryName + " " + comet.secondaryName);

				}
			}
		}

		return comets.size();
	}

	/**
	 * Saves the element text, both download time texts and the next check time to the shared
	 * "StarBookGLStartUp" file; loadPreferences reads the same keys. commit writes synchronously.
	 */
	private void savePreferences()
	{
		SharedPreferences prefs = getSharedPreferences("StarBookGLStartUp", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();

		e.putString("MpcCometElString", AppSettings.cometData);
		e.putString("strTmDownLoad", AppSettings.downloadTimeText);
		e.putString("strTmDownLoadJ", AppSettings.updateTimeText);

		e.putString("MpcUpdate", mpcUpdate);
		e.commit();
	}

	/**
	 * Saves the decremented counter so the startup info dialog stops appearing after its allowed
	 * number of showings.
	 */
	private void saveStartupInfo()
	{
		SharedPreferences prefs = getSharedPreferences("StarBookGLStartUp", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();

		e.putInt("StartupInfo", startupInfoCount);
		e.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hideSystemUi();

		portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// The original orientation is recorded in portrait before portrait is forced on the
		// activity.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Intent intent;
		intent = getIntent();

		// ListIx is returned unchanged by OK and set to -1 by Close; CometSign preselects a comet
		// through the search field.
		listIndex = intent.getIntExtra("ListIx", -1);
		cometSign = intent.getStringExtra("CometSign");
		brightness = intent.getFloatExtra("Brightness", brightness);

		displayWidth = intent.getIntExtra("DispWidth", displayWidth);
		displayHeight = intent.getIntExtra("DispHeight", displayHeight);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// The real display size overrides the size passed in the Intent extras.
		displayWidth = size.x;
		displayHeight = size.y;

		if (AppSettings.largeLayout)
		{
			setContentView(R.layout.make_el_dialog_b);
		}
		else
		{
			setContentView(R.layout.make_el_dialog_b);
		}

		DisplayMetrics dpi = getResources().getDisplayMetrics();
		density = dpi.density;

		// Loads the preferences before any views are set up, because the date label and the data
		// check below use the values it restores.
		loadPreferences();

		rootLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);

		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		float fontSize;

		fontSize = 16;
		if (AppSettings.largeLayout)
			fontSize = 22;
		if (AppSettings.smallLayout)
			fontSize = 12;

		accentColor = Color.rgb(200, 100, 0); // オレンジ色

		// タイトル
		titleImageView = (ImageView) findViewById(R.id.imageView1);
		selectBitmap = createTitleBitmap(displayWidth);
		titleImageView.setImageBitmap(selectBitmap);

		// 背景
		ImageView backgroundImageView = (ImageView) findViewById(R.id.imageView2);
		Bitmap bitmap = createBackground(displayWidth, displayHeight);
		backgroundImageView.setImageBitmap(bitmap);

		// エラー用
		float scale;

		scale = 0.8f;
		if (AppSettings.largeLayout)
			scale = 0.7f;

		ImageView errMsgImageView = (ImageView) findViewById(R.id.imageLayout);
		bitmap = createErrorBitmap(displayWidth * scale, 10);
		errMsgImageView.setImageBitmap(bitmap);
		errMsgImageView.setVisibility(ImageView.INVISIBLE);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(ProgressBar.INVISIBLE);

		// 閉じるボタン
		closeView = (TextView) findViewById(R.id.textView6);
		styleTextView(closeView, fontSize, getResources().getString(R.string.action_close), true);
		closeView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 今の選択→選択なし
				listIndex = -1;

				settings.cometElement = null;
				if (true == buildResult())
					finish();
			}
		});

		downloadButton = (Button) findViewById(R.id.button13);
		downloadButton.setTextSize(fontSize * 0.8f);
		downloadButton.setText(getResources().getString(R.string.text_mpc_download_data));
		downloadButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Asks for confirmation before starting; only OK calls startDownload.
				new AlertDialog.Builder(MakeCometElDialog.this)
						.setTitle(getResources().getString(R.string.text_mpc_download_data))
						.setMessage(getResources().getString(R.string.text_mpc_info2))
						.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								startDownload();
							}
						}).setNeutralButton(R.string.action_cancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).show();
			};
		});
		downloadButton.setVisibility(Button.INVISIBLE);

		dateLabel = (TextView) findViewById(R.id.textView1);
		styleTextView(dateLabel, fontSize, getResources().getString(R.string.text_mpc_dldate), false);

		dateValue = (TextView) findViewById(R.id.textView2);
		styleTextView(dateValue, fontSize, (AppSettings.timeFormat == 0) ? AppSettings.updateTimeText : AppSettings.downloadTimeText, false);

		searchField = (EditText) findViewById(R.id.edtSearch);
		searchField.setTextSize(fontSize);
		searchField.setTextColor(AppSettings.nightMode ? accentColor : Color.WHITE);
		searchField.setBackgroundResource(AppSettings.nightMode ? R.drawable.dialog_stateful2 : R.drawable.dialog_stateful2w);

		searchField.addTextChangedListener(this);
		searchField.setClickable(true);
		searchField.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				EditText etv;

				etv = (EditText) v;
				if (hasFocus == true)
				{
					// Puts the cursor after the existing text when the field gets focus.
					etv.setSelection(etv.getText().length());
				}
			}
		});

		listView = (ListView) findViewById(R.id.list);

		selectLabel = (TextView) findViewById(R.id.textView3);
		styleTextView(selectLabel, fontSize, getResources().getString(R.string.text_mpc_selcomet), false);

		selectedCometView = (TextView) findViewById(R.id.textView4);
		styleTextView(selectedCometView, fontSize * 1.2f, "", false);

		okButton = (Button) this.findViewById(R.id.button1);
		okButton.setTextSize(fontSize);
		okButton.setText(getResources().getString(R.string.action_ok));
		okButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// selectedIndex indexes comets; -1 means nothing is selected, and then only a
				// toast is shown.
				if (selectedIndex >= 0)
				{
					CometElement e = (CometElement) comets.get(selectedIndex);
					if (e.dateText == null || e.localDateText == null)
					{
						int cDate[], hour, min;
						double decimal;

						// Date texts are built once and cached on the element. The hour and minute
						// come from the fractional part of epochJd. Example: a fraction of 0.5625
						// gives 13.5 hours, so hour 13, then 0.5 × 60 gives minute 30, i.e. 13:30.
						cDate = CometMath.dateParts((long) e.epochJd);
						decimal = e.epochJd - Math.floor(e.epochJd);
						decimal *= 24;
						hour = (int) Math.floor(decimal);
						decimal -= hour;
						decimal *= 60;
						min = (int) decimal;

						e.dateText = String.format("%4d/%02d/%02d %02d:%02d", cDate[0], cDate[1], cDate[2], hour, min);
						e.localDateText = e.dateText;

						// Calendar months are zero-based, hence the minus 1.
						e.epochCalendar.set(cDate[0], cDate[1] - 1, cDate[2], hour, min);
					}

					settings.cometElement = e;
					if (true == buildResult())
						finish();
				}
				else
					Toast.makeText(MakeCometElDialog.this, R.string.text_mpc_notsel_comet, Toast.LENGTH_LONG).show();

			}
		});

		infoView = (TextView) findViewById(R.id.textView5);

		applyTheme();

		// With saved data, a download starts if the next check time has passed; otherwise the
		// saved data is parsed. Without saved data, the bundled asset is used, a check time is set
		// and everything is saved.
		if (AppSettings.cometData != null && AppSettings.cometData.equals("") == false)
		{
			if (refreshIfStale() == true)
			{
				startDownload();
			}
			else
				parseComets();
		}
		else
		{
			AppSettings.cometData = readAssetCometFile();
			parseComets();
			refreshIfStale(); // データチェック
			savePreferences();
		}
		refreshSearchField();

		String select;

		// Selects the passed comet on entry when exactly one name starts with the sign.
		select = filterList(cometSign, true);
		if (select != null)
		{
			selectedCometView.setText(select);
		}
		
	}

	/**
	 * Uses the URL from preferences key MpcCometElUrl, falling back to downloadUrl. The result is
	 * picked up by checkDownloadState polling, not returned here.
	 */
	private void startDownload()
	{
		downloading = true;

		downloadTask = new CometDownloadTask(MakeCometElDialog.this);
		Object[] params = { getSharedPreferences("StarBookGLStartUp", Context.MODE_PRIVATE).getString("MpcCometElUrl", downloadUrl), "" };
		downloadTask.execute(params);
		progressBar.setVisibility(ProgressBar.VISIBLE);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// The timer is cancelled here and rebuilt in onResume, because a cancelled java.util.Timer
		// can't be scheduled again.
		updateTimer.cancel();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		updateTimer = new Timer("StarChartUpdate");
		// Polls every 20 ms after a 20 ms delay while the activity is in the foreground.
		updateTimer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				checkDownloadState();
			}
		}, 20, 20);

		Log.d("Moon", "onResume");

	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Re-parses the data, then writes the comet sign into the search field; the text watcher then
	 * filters the list. A sign with "/" as its second character and no space is split into
	 * designation parts. Example: "C/2020F3" becomes "C/2020" plus " F3", giving "C/2020 F3",
	 * which matches the names built by parseComets.
	 */
	private void refreshSearchField()
	{
		String str, items[];

		parseComets();

		if (cometSign != null && cometSign.equals("") == false)
		{
			// 解析。スラッシュがある場合は符号を整形して一致させる
			str = cometSign.substring(1, 2);

			items = cometSign.split("/");
			if (str.equals("/") == true && items.length > 1)
			{
				if (cometSign.split(" ").length == 1)
				{
					cometSign = cometSign.substring(0, 6);
					str = items[1].substring(4);

					cometSign += " " + str;
				}
			}

			searchField.setText(cometSign);
			// Post-decrement: with the default of 3 the info dialog is shown on three openings,
			// and the counter is saved each time.
			if (startupInfoCount-- > 0)
			{
				showInfoDialog(getResources().getString(R.string.text_mpc_info));
				saveStartupInfo();
			}
		}
	}

	/**
	 * Returns true only when a stored next check time has been parsed and the current time is
	 * later than it. In that case a new time 5 to 12 days ahead is stored. An empty stored value
	 * gets a new time 1 to 5 days ahead, and this branch doesn't save it. A value that can't be
	 * parsed also gets a new 1-to-5-day time, which is saved; both cases return false.
	 */
	private boolean refreshIfStale()
	{
		boolean result = false;

		if (mpcUpdate == null || mpcUpdate.equals("") == true)
		{
			mpcUpdate = generateUpdateDate(false);
		}
		else
		{
			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date dateStored = null;

			try
			{
				dateStored = dateFormat.parse(mpcUpdate);
				dateStored = new Date(dateStored.getTime());
			}
			catch (ParseException e)
			{
			}

			if (dateStored != null)
			{
				Calendar calStored = Calendar.getInstance();

				calStored.setTime(dateStored);

				Calendar cal = Calendar.getInstance();

				StarChartGLSurfaceView.logCalendar(cal, "now");
				StarChartGLSurfaceView.logCalendar(calStored, "upDate");

				int res = cal.compareTo(calStored);

				// Calendar.compareTo gives 1 when now is after the stored time; equal or earlier
				// times don't trigger an update.
				if (res == 1)
				{
					// 更新
					mpcUpdate = generateUpdateDate(true);
					savePreferences();

					result = true;
				}
			}
			else
			{
				mpcUpdate = generateUpdateDate(false);
				savePreferences();
			}
		}

		return result;
	}

	/**
	 * Defaults: empty element text, "---" for both time texts, an empty next check time so one
	 * gets generated, and 3 startup info showings.
	 */
	private void loadPreferences()
	{
		SharedPreferences prefs = getSharedPreferences("StarBookGLStartUp", Context.MODE_PRIVATE);
		AppSettings.cometData = prefs.getString("MpcCometElString", "");

		AppSettings.downloadTimeText = prefs.getString("strTmDownLoad", "---");
		AppSettings.updateTimeText = prefs.getString("strTmDownLoadJ", "---");
		mpcUpdate = prefs.getString("MpcUpdate", "");
		startupInfoCount = prefs.getInt("StartupInfo", 3);
	}

	private String cometSign;
}
