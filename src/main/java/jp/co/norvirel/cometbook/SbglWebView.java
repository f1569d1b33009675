/*
 * Shows one page, named by the launching intent's URL and Title extras, in a full-screen WebView
 * with the title in the action bar. The WebViewClient shows a loading dialog from each page start
 * until that page finishes or fails. On failure it swaps in a local error page chosen by the
 * language field, which onCreate derives from the default locale. The WebChromeClient asks the
 * user before granting location to a page and drives the window progress bar. A remote URL is
 * loaded only when a network is connected, while file: URLs load either way, and the menu steps
 * back through history, closes, or returns to CometBook.
 */
package jp.co.norvirel.cometbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Locale;

/**
 * ヘルプ・サポート画面クラス
 *
 */
public class SbglWebView extends Activity {
	/**
	 * Set only while a page is loading: each page start replaces it, a finish or error sets it to
	 * null, and onDestroy dismisses whatever is left.
	 */
	private Dialog loadingDialog = null;
	private WebView webView = null;
	// 言語(0=日本語、1=英語、2=ドイツ語)
	private int language = 1;
	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window wnd = getWindow();
		wnd.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//プログレス表示を有効にする
		requestWindowFeature(Window.FEATURE_PROGRESS);
		// Window features must be requested before setContentView, which is why both requests come
		// ahead of the layout.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.sbgl_webview);
		loadingDialog = null;

		Intent receiver = getIntent();
		String strUrl = receiver.getStringExtra("URL");
		String strTitle = receiver.getStringExtra("Title");
		// Locale.equals needs both language and country to match, so only ja_JP gives 0 and only
		// de_DE gives 2; every other locale, including ja or de with another region, stays at 1
		// and gets the English error page.
		language = 1;
		Locale ls = Locale.getDefault();
		if(ls.equals(Locale.JAPAN)) {
			language = 0;
		}
		if(ls.equals(Locale.GERMANY)) {
			language = 2;
		}

        // アクションバーにタイトルを設定
        setTitle(strTitle);
        // ホームボタン(CometBookへ戻る)を表示
        getActionBar().setDisplayHomeAsUpEnabled(true);
		webView = (WebView) findViewById(R.id.webview);
		// JavaScriptを許可
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		//DOM Storageを使用可能にする
		settings.setDomStorageEnabled(true);
		//GPSを許可するのに必要
		settings.setGeolocationEnabled(true);
		//ピンチイン・アウトでの拡大・縮小可能
		settings.setBuiltInZoomControls(true);
		//WebViewの大きさに合わせて上下左右が動くようにする
		settings.setLoadWithOverviewMode(true);
		//WebViewをズームアウトした状態でロード
		settings.setUseWideViewPort(true);
		// リンクをタップしたときに標準ブラウザを起動させない
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load the link itself, so every navigation
				// passes through onPageStarted and onPageFinished below.
				return false;
			}
			/**
			 * ローディングダイアログを消去する。
			 */
			private void dismissLoadingDialog() {
				// Works whether or not a dialog is showing, and always leaves the field null.
				if (getLoadingDialog() != null) {
					getLoadingDialog().dismiss();
				}
				setLoadingDialog(null);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A redirect starts a page again before the last one finished.
				dismissLoadingDialog();
				// A titled dialog with no content view; it stays up until onPageFinished,
				// onReceivedError or onDestroy dismisses it.
				setLoadingDialog(new Dialog(view.getContext()));
				getLoadingDialog().setTitle("Now Loading...");
				getLoadingDialog().show();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (getLoadingDialog() != null) {
					dismissLoadingDialog();
				}
				// Loading the local error page starts a new page, so onPageStarted shows the
				// dialog again and onPageFinished clears it once the asset is loaded.
				if(getLanguage() == 0) {
					view.loadUrl("file:///android_asset/internet_connection_error_jp.html");
				} else if(getLanguage() == 2) {
					view.loadUrl("file:///android_asset/internet_connection_error_de.html");
				} else {
					view.loadUrl("file:///android_asset/internet_connection_error_en.html");
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissLoadingDialog();
			}

		});

		// WebChromeClient
		webView.setWebChromeClient(new WebChromeClient() {
		    //GPSの使用許可
		    @Override
		    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		        super.onGeolocationPermissionsShowPrompt(origin, callback);
		        // The user is asked for each origin that wants the location. The final false means
		        // the answer is not retained.
		        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                // which equals BUTTON_POSITIVE only for the OK button, so Cancel denies
		                // the origin.
		                callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
		            }
		        };
		        new AlertDialog.Builder(SbglWebView.this).setMessage(getString(R.string.geolocation_prompt, origin))
		                .setPositiveButton(R.string.action_ok, answer).setNegativeButton(R.string.action_cancel, answer).show();
		    }

		    @Override
		    public void onProgressChanged(WebView view, int newProgress) {
		    	// ブラウザのロード状態を、プログレスバーで示す。
		        super.onProgressChanged(view, newProgress);
		        // WebView reports 0 to 100 while the window progress bar runs 0 to 10000, so 45
		        // percent becomes 4500 and 100 fills the bar.
		        setProgress(newProgress * 100);
		    }
		});

		// インターネットの接続を確認
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		boolean isOnline = (netInfo != null && netInfo.isConnected());
		// indexOf returning 0 means the URL starts with file:, such as a bundled help asset, which
		// needs no network; a remote URL while offline only raises the toast below and leaves the
		// WebView empty.
		if(!isOnline && strUrl.indexOf("file:") == 0) {
			isOnline = true;
		}

		if(isOnline) {
			webView.loadUrl(strUrl);
		} else {
			Toast.makeText(this, R.string.network_connect_error, Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog left by an unfinished load from outliving this activity's
		// window.
		if (getLoadingDialog() != null) {
			getLoadingDialog().dismiss();
		}
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.starbookgl_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.action_close:
			// Close steps back one page while history exists, and finishes the activity only from
			// the first page.
			if(webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case android.R.id.home:
			Intent intent = null;
			intent = new Intent(this, CometBook.class);
			// With CLEAR_TOP, a CometBook already in the task is brought forward and the
			// activities above it, this one included, are removed.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	private Dialog getLoadingDialog() {
		return loadingDialog;
	}
	private Dialog setLoadingDialog(Dialog loadingDialog) {
		this.loadingDialog = loadingDialog;
		return loadingDialog;
	}
	private int getLanguage() {
		return language;
	}
}
