/*
 * Shows a splash screen that closes with result 1002 only once two flags are set: the minimum wait
 * has passed and the database update has finished. onCreate reads stored preferences. On first
 * start, or when boot update is enabled, it passes the handler to DatabaseUpdater; otherwise it
 * marks the update done at once. The handler receives the updater's messages and a delayed message
 * 100 sent after WAIT_TIME. Each closing message sets a flag and calls jumpToMainActivity, which
 * finishes only when both flags are true.
 */
package net.zenvinex.msillustrated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import net.zenvinex.msillustrated.util.DatabaseUpdater;

/**
 * Splash screen: updates the local database on first start or when boot update is enabled,
 * and returns to the main screen once both the update and the minimum wait are done.
 */
public class WelcomeActivity extends Activity {
	
	/**
	 * Milliseconds, since it feeds sendEmptyMessageDelayed, so 2000 gives a two-second minimum.
	 */
	private final int WAIT_TIME = 2000;
	private TextView statusTextView;
	private TextView titleTextView;
	private boolean updateDone;
	private boolean waitDone;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		
		public void handleMessage(Message msg) {
			switch (msg.what) {			
			case -1:
				// 数据异常,请检查网络连接
				Toast.makeText(WelcomeActivity.this, "数据异常，请检查网络连接", Toast.LENGTH_SHORT).show();
				// A failed update still counts as done, so the screen can close after the wait
				// instead of staying open.
				updateDone = true;
				jumpToMainActivity();
				break;
			case 1001:
				statusTextView.setText("更新完毕");
				SharedPreferences sp = getSharedPreferences("gundamwiki", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// firstStart is cleared only on this branch, so after an error or a 2001 reply the
				// next launch runs the update again.
				editor.putBoolean("firstStart", false);
				editor.commit();
				updateDone = true;
				WelcomeActivity.this.jumpToMainActivity();
				break;
			case 2001:
				statusTextView.setText("数据已是最新");
				updateDone = true; 
				jumpToMainActivity();
				break;
			case 1002:
				// This only shows progress text and sets no flag, so the screen stays until a
				// closing message arrives.
				statusTextView.setText(msg.obj.toString());
				break;
			case 100:// 等待时间结束
				Log.d("GUNDAM", "等待时间结束");
				waitDone = true;
				jumpToMainActivity();
				break;	
			default:
				break;
		}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.welcome_activity);
		updateDone = false;
		waitDone = false;
		initView();
		checkIsFirstStart();

		// 计时
		handler.sendEmptyMessageDelayed(100, WAIT_TIME);
		
		Log.d("GUNDAM", "欢迎");
	}

	private void initView() {
		statusTextView = (TextView) findViewById(R.id.welcome_tv_status);
		titleTextView = (TextView) findViewById(R.id.welcome_tv_title);
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			String version = packInfo.versionName;
			titleTextView.setText("高达图鉴\nV"+version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	@SuppressLint("CommitPrefEdits") 
	private void checkIsFirstStart(){
		SharedPreferences sp = getSharedPreferences("gundamwiki",
				MODE_PRIVATE);
		boolean bootUpdate = sp.getBoolean("bootUpdate", false);
		
		// 首次启动  直接更新
		boolean bFirstStart = sp.getBoolean("firstStart", true);
		if (bFirstStart || bootUpdate) {// 首次启动
			DatabaseUpdater databaseUpdater = DatabaseUpdater.getInstance(this.getApplicationContext());
			databaseUpdater.update(handler);
		} else {
			// waitDone is still false here, so this call returns at once and the delayed message
			// 100 closes the screen.
			updateDone = true; 
			jumpToMainActivity();
		}
	}

	private void jumpToMainActivity() {
		// Whichever of the wait and the update finishes second triggers the close; the earlier
		// call does nothing.
		if (waitDone && updateDone) {
			setResult(1002);// 跳转到主界面
			finish();

			// 加载动画
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}
}
