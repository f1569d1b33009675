/*
 * Shows the splash layout full screen and records in shared preferences that startup has run.
 * After a short delay posted to its own thread, it starts CometBook and finishes itself.
 */
package jp.co.norvirel.cometbook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

/**
 * 起動時に最初に起動されるアクティビティです。<br>
 * スプラッシュ画像を表示して、少し遅延をかけてからCometBookへIntentを経由して遷移します。
 * 
 */
public class SplashActivity extends Activity {
	
	/**
	 * スタートアップ状態をSharedPreferencesに記録します。<br>
	 * 
	 */
	private void markStartUpDone() {
		// Writes StartUp = true to the private StarBookGLStartUp preferences; commit writes
		// synchronously on the calling main thread.
		SharedPreferences prefStartUp = getSharedPreferences("StarBookGLStartUp", Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefStartUp.edit();
		ed.putBoolean("StartUp", true);
		ed.commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window wnd = getWindow();
		wnd.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		// スタートアップ状態を更新
		markStartUpDone();
		Handler handler = new Handler();
	    // Posting with a 10 ms delay runs the launcher from this thread's queue after onCreate has
	    // returned.
	    handler.postDelayed(new CometBookLauncher(), 10);
	}
	
	/**
	 * CometBookをDelayをかけて呼び出して自身は終了します。
	 *
	 */
	private class CometBookLauncher implements Runnable {
		@Override
		public void run() {
			Intent cometBookActivity = new Intent(getApplication(), CometBook.class);
			startActivity(cometBookActivity);
			// finish removes the splash from the back stack, so Back from CometBook does not
			// return here.
			finish();
		}
	}

}
