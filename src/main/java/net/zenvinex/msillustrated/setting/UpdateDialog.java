/*
 * Runs the same database update as the welcome screen and shows its progress in a dialog. The
 * constructor starts the update through DatabaseUpdater and hands it the handler. The handler's
 * messages set the status text, and every final outcome also hides the progress bar.
 */
package net.zenvinex.msillustrated.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zenvinex.msillustrated.R;
import net.zenvinex.msillustrated.util.DatabaseUpdater;

/**
 * 数据更新对话框：执行与启动时相同的数据库更新并显示其状态
 */
public class UpdateDialog extends Dialog {

	private ProgressBar progressBar;
	private TextView statusTextView;

	/**
	 * Built without a looper, so it binds to the thread that constructs the dialog, and
	 * handleMessage runs there.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// This is a progress step, so the bar keeps spinning; the text comes from obj, so
			// these messages must carry one.
			case 1002:
				statusTextView.setText(msg.obj.toString());
				break;
			case 1001:
				statusTextView.setText("更新完毕");
				progressBar.setVisibility(View.GONE);
				break;
			case -1:
				statusTextView.setText("数据异常，请检查网络连接");
				progressBar.setVisibility(View.GONE);
				break;
			case 2001:
				statusTextView.setText("数据已是最新");
				progressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	public UpdateDialog(Context context) {
		super(context, R.style.TransparentDialog);
		setContentView(R.layout.setting_update_dialog);
		progressBar = (ProgressBar) findViewById(R.id.sud_pb);
		statusTextView = (TextView) findViewById(R.id.sud_tv_status);
		// Called last so both views exist before any message can reach them; the update begins
		// when the dialog is built, not when it is shown.
		DatabaseUpdater.getInstance(context.getApplicationContext()).update(handler);
	}
}
