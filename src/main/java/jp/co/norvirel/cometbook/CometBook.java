/*
 * Main screen: it shows a star chart, a comet list, an info panel and buttons, and it opens the
 * settings and comet-element dialogs. onCreate sizes the chart, sets its clock and time-zone
 * offset, loads the saved comet catalog, wires touch and buttons, and then calls applySettings.
 * Most actions end in turnToComet, which aims the view at the selected comet when tracking is on,
 * requests a frame and redraws the info panel. Settings come back through an Intent and are stored
 * in preferences. A new comet comes back through the AppSettings singleton, is appended to the
 * catalog and saved. onResume starts a 20 ms inertia timer and onPause stops it.
 */
package jp.co.norvirel.cometbook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import jp.co.norvirel.cometbook.StarChartGLSurfaceView.CoordinateSystem;

/**
 * メイン画面クラス<br>
 * 星図(StarChartGLSurfaceView)、彗星リスト、情報パネルと操作ボタンを表示し、
 * 設定画面・彗星軌道要素画面を呼び出します。
 */
public class CometBook extends Activity {

	/**
	 * Request codes let onActivityResult tell which dialog returned.
	 */
	private static final int REQUEST_SETTINGS = 1;
	private static final int REQUEST_COMET_ELEMENT = 2;

	private StarChartGLSurfaceView chart;
	private ImageView infoView;
	private ListView cometList;
	private ObjectListAdapter adapter;
	private final InfoPanel infoPanel = new InfoPanel();
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private Timer inertiaTimer;
	/**
	 * Formats the chart time and comet dates on the info panel, e.g. "2015/12/01 05:00".
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	//タブレットフラグ
	private boolean tablet = false;
	//座標表示設定フラグ(false:AltAz、true:RaDec)
	private boolean showRaDec = true;

	/**
	 * One preferences file holds both the display settings and the comet catalog text.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("StarBookGLStartUp", Activity.MODE_PRIVATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must come after requestWindowFeature, because Android rejects window features requested
		// once content is set.
		setContentView(R.layout.comet_book);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// A smallest width of 600 dp or more counts as a tablet.
		tablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
		AppSettings.largeLayout = tablet;
		// Small layout applies only to non-tablets with a pixel side under 600; for example,
		// 480×800 is small.
		AppSettings.smallLayout = !tablet && (dm.widthPixels < 600 || dm.heightPixels < 600);

		// 星図: 暦計算を渡し、現在時刻と保存済みの彗星カタログ(なければ既定の彗星)を設定
		chart = (StarChartGLSurfaceView) findViewById(R.id.starChart);
		chart.screenWidth = dm.widthPixels;
		chart.screenHeight = dm.heightPixels;
		chart.smallScreen = AppSettings.smallLayout;
		chart.setZoom(chart.fovScale, true);
		chart.eph = new Ephemeris();
		// Calendar fields are local time, so the view gets this device's offset from UTC.
		chart.setLocation(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0, chart.latitudeDeg, chart.longitudeDeg);
		chart.setTime(Calendar.getInstance(), false);
		// An empty string is the default when saveCatalog has never stored a catalog.
		chart.loadCatalog(getPrefs().getString("CometCatalog", ""), false);

		// タッチ: ドラッグで移動、ピンチで拡大縮小、離すと慣性で回転
		gestureDetector = new GestureDetector(this, chart);
		scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The zoom is clamped to 1–8; for example, fovScale 6 × factor 1.5 = 9 becomes 8.
				chart.setZoom(Math.max(1f, Math.min(8f, chart.fovScale * detector.getScaleFactor())), false);
				return true;
			}
		});
		chart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The scale detector sees every event, but the chart's gesture detector only sees
				// events outside a pinch, so a pinch does not also drag.
				scaleDetector.onTouchEvent(event);
				if (!scaleDetector.isInProgress()) {
					gestureDetector.onTouchEvent(event);
				}
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					// A new touch stops any running inertia, and lifting the finger starts it from
					// the last motion.
					chart.inertiaActive = false;
				} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					chart.applyInertia(true);
				}
				// Returning true keeps the later events of the same gesture coming to this
				// listener.
				return true;
			}
		});

		infoView = (ImageView) findViewById(R.id.infoPanel);
		infoPanel.configure(chart.languageIndex, tablet, dm.density);
		cometList = (ListView) findViewById(R.id.cometList);
		fillCometList();

		findViewById(R.id.buttonDayBack).setOnClickListener(new View.OnClickListener() {
			// 1日戻る
			@Override
			public void onClick(View v) {
				stepDay(-1);
			}
		});
		findViewById(R.id.buttonDayForward).setOnClickListener(new View.OnClickListener() {
			// 1日進む
			@Override
			public void onClick(View v) {
				stepDay(1);
			}
		});
		findViewById(R.id.buttonCoordinates).setOnClickListener(new View.OnClickListener() {
			// 座標系切替(AltAz→RaDec→Ecliptic)
			@Override
			public void onClick(View v) {
				CoordinateSystem[] systems = CoordinateSystem.values();
				// Steps to the next enum value and wraps from the last back to the first.
				chart.coordinateSystem = systems[(chart.coordinateSystem.ordinal() + 1) % systems.length];
				chart.updateTimeAndRender(chart.currentTime, true);
				if (chart.coordinateSystem == CoordinateSystem.Ecliptic) {
					// In Ecliptic the planet orbits and the selected comet's track are computed;
					// in the other systems the view angles are set again instead.
					chart.computePlanetOrbits(chart.currentTime, chart.screenWidth, false, true);
					computeCometTrack();
				} else {
					chart.setViewAngles(chart.viewAzimuth, chart.viewAltitude);
				}
				turnToComet();
			}
		});
		findViewById(R.id.buttonSettings).setOnClickListener(new View.OnClickListener() {
			// 設定画面
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CometBook.this, SettingsDialog.class);
				intent.putExtra("Tablet", tablet);
				intent.putExtra("NightVision", chart.nightMode);
				intent.putExtra("MoonCenter", chart.tracking);
				intent.putExtra("ShowRaDec", showRaDec);
				intent.putExtra("RaDecLine", chart.drawMode);
				intent.putExtra("IxEnglish", chart.languageIndex);
				intent.putExtra("TmpPortrait", getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
				startActivityForResult(intent, REQUEST_SETTINGS);
			}
		});
		findViewById(R.id.buttonCometElements).setOnClickListener(new View.OnClickListener() {
			// 彗星軌道要素画面(選んだ彗星はカタログの末尾に加わる)
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CometBook.this, MakeCometElDialog.class);
				// The catalog size is the index the new comet will take once it is appended.
				intent.putExtra("ListIx", chart.eph.comets.size());
				// With no selection an empty designation is sent.
				intent.putExtra("CometSign", chart.selectedId >= 0 ? chart.eph.comets.get(chart.selectedId).designation : "");
				intent.putExtra("Brightness", getWindow().getAttributes().screenBrightness);
				intent.putExtra("DispWidth", chart.screenWidth);
				intent.putExtra("DispHeight", chart.screenHeight);
				startActivityForResult(intent, REQUEST_COMET_ELEMENT);
			}
		});

		applySettings();
	}

	/**
	 * 彗星リストをカタログから作り直す。
	 */
	private void fillCometList() {
		// Builds parallel arrays in catalog order, so a list position equals a catalog index.
		int count = chart.eph.comets.size();
		String[] names = new String[count];
		String[] designations = new String[count];
		int[] icons = new int[count];
		for (int i = 0; i < count; i++) {
			names[i] = chart.eph.comets.get(i).name;
			designations[i] = chart.eph.comets.get(i).designation;
			icons[i] = R.drawable.comet_tail3a;
		}
		// Each call replaces the adapter, so the new list also needs its night flag and click
		// listener set again.
		adapter = new ObjectListAdapter(this, names, designations, icons, getResources(), tablet);
		adapter.nightMode = chart.nightMode;
		adapter.setListener(new ObjectListAdapter.ItemClickListener() {
			// 彗星を選択
			@Override
			public void onItemClick(int position) {
				chart.selectedId = position;
				computeCometTrack();
				turnToComet();
			}
		});
		cometList.setAdapter(adapter);
	}

	/**
	 * 黄道座標系で彗星を選択中なら、その彗星の軌道を描く。
	 */
	private void computeCometTrack() {
		if (chart.coordinateSystem == CoordinateSystem.Ecliptic && chart.selectedId >= 0) {
			chart.computePlanetTrack(chart.currentTime, chart.screenWidth, chart.selectedId);
		}
	}

	/**
	 * Works on a clone so currentTime is only replaced through updateTimeAndRender; Calendar.add
	 * rolls months and years, e.g. Dec 31 + 1 → Jan 1.
	 */
	private void stepDay(int days) {
		Calendar time = (Calendar) chart.currentTime.clone();
		time.add(Calendar.DATE, days);
		chart.updateTimeAndRender(time, true);
		turnToComet();
	}

	/**
	 * 彗星中央表示なら選択中の彗星へ向け、星図と情報パネルを更新する。
	 */
	private void turnToComet() {
		int id = chart.selectedId;
		if (chart.tracking && id >= 0) {
			if (chart.coordinateSystem == CoordinateSystem.Ecliptic) {
				// In Ecliptic the chart derives the direction to the selection itself.
				chart.updateSelectedDirection();
			} else {
				VectorMath.EquatorialPosition pos;
				float offset = 0;
				if (chart.coordinateSystem == CoordinateSystem.AltAz) {
					pos = chart.getTargetPosition(id);
					// 星図の方位角は東を0、北を90と数える（getTargetPositionの方位は北0、東90）
					pos.rightAscension = -pos.rightAscension;
					// With the negated azimuth, +90 maps north (0) to 90 and east (90) to 0, which
					// is the chart's convention.
					offset = 90;
				} else {
					pos = chart.getTargetVector(id);
				}
				chart.setViewAnglesDirect((float) Math.toDegrees(pos.rightAscension) + offset, (float) Math.toDegrees(pos.declination));
			}
		}
		// A frame is requested even without tracking, so time and setting changes still show.
		chart.requestFrame();
		updateInfoPanel();
	}

	private void updateInfoPanel() {
		int id = chart.selectedId;
		// Hides the panel when nothing is selected or the index is outside the catalog.
		if (id < 0 || id >= chart.eph.comets.size()) {
			infoView.setVisibility(View.INVISIBLE);
			return;
		}
		CometCatalog.CometEntry comet = chart.eph.comets.get(id);
		// showRaDec picks the equatorial position; otherwise the horizon position is shown.
		VectorMath.EquatorialPosition pos = showRaDec ? chart.getTargetVector(id) : chart.getTargetPosition(id);
		// 黄道座標系では彗星までの距離を表示
		float dist = (chart.coordinateSystem == CoordinateSystem.Ecliptic) ? (float) comet.position.distance : 0;
		String perihelion = null, perigee = null;
		// Both dates must exist; otherwise the panel gets null for both.
		if (comet.epochCalendar != null && comet.endCalendar != null) {
			perihelion = dateFormat.format(comet.epochCalendar.getTime());
			perigee = dateFormat.format(comet.endCalendar.getTime());
		}
		infoView.setImageBitmap(infoPanel.renderPanel(chart.nightMode, dateFormat.format(chart.currentTime.getTime()), pos, dist, showRaDec, perihelion, perigee));
		infoView.setVisibility(View.VISIBLE);
	}

	/**
	 * 保存済みの設定を星図・情報パネル・リストへ反映する。
	 */
	private void applySettings() {
		SharedPreferences prefs = getPrefs();
		// Night mode is also kept in the static AppSettings field for other screens.
		chart.nightMode = AppSettings.nightMode = prefs.getBoolean("NightVision", false);
		chart.tracking = prefs.getBoolean("MoonCenter", false);
		showRaDec = prefs.getBoolean("ShowRaDec", true);
		chart.drawMode = prefs.getInt("RaDecLine", 1);
		// Rows are redrawn so their colours follow the night setting.
		adapter.nightMode = chart.nightMode;
		adapter.notifyDataSetChanged();
		turnToComet();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled dialog or a missing result Intent changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_SETTINGS) {
			SharedPreferences.Editor ed = getPrefs().edit();
			// Each missing extra falls back to the value currently in use.
			ed.putBoolean("NightVision", data.getBooleanExtra("NightVision", chart.nightMode));
			ed.putBoolean("MoonCenter", data.getBooleanExtra("MoonCenter", chart.tracking));
			ed.putBoolean("ShowRaDec", data.getBooleanExtra("ShowRaDec", showRaDec));
			ed.putInt("RaDecLine", data.getIntExtra("RaDecLine", chart.drawMode));
			ed.commit();
			// applySettings reads the values back from preferences, so they are written first.
			applySettings();
		} else if (requestCode == REQUEST_COMET_ELEMENT) {
			CometMath.CometElement element = AppSettings.getInstance().cometElement;
			// The dialog reports success with the "ElemantOK" flag and hands over the element
			// through the shared AppSettings instance.
			if (data.getBooleanExtra("ElemantOK", false) && element != null) {
				// 選んだ彗星の軌道要素(角度はラジアン)をカタログへ追加し、星図の彗星を作り直す
				CometCatalog.CometEntry entry = chart.eph.new CometEntry();
				entry.designation = element.primaryName;
				entry.name = element.secondaryName;
				entry.remarks = "";
				entry.epochJd = element.epochJd;
				entry.inclination = element.inclination;
				entry.ascendingNode = element.node;
				entry.argumentOfPerihelion = element.argPerihelion;
				entry.eccentricity = element.eccentricity;
				entry.perihelionDistance = element.perihelionDist;
				entry.firstVisible = element.dateText;
				entry.lastVisible = element.localDateText;
				// The clone keeps the entry's date independent of the element's Calendar.
				entry.epochCalendar = (Calendar) element.epochCalendar.clone();
				chart.eph.comets.add(entry);
				// Marks the comet geometry for a rebuild on a later frame.
				chart.cometRebuildPending = true;
				// The catalog is saved and the list rebuilt so the new comet appears at its end
				// and survives a restart.
				saveCatalog();
				fillCometList();
			}
		}
	}

	private void saveCatalog() {
		// Stores the catalog under the key that onCreate loads.
		getPrefs().edit().putString("CometCatalog", chart.getCatalogCsv(false)).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		chart.onResume();
		// 慣性回転のタイマー
		inertiaTimer = new Timer("StarChartUpdate");
		// Runs applyInertia(false) on the timer thread every 20 ms (50 times a second), starting
		// 20 ms after resume.
		inertiaTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				chart.applyInertia(false);
			}
		}, 20, 20);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled Timer cannot schedule again, which is why onResume creates a new one each
		// time.
		inertiaTimer.cancel();
		chart.onPause();
		// Saving on pause keeps the catalog even if the process is then killed.
		saveCatalog();
	}
}
