/*
 * Shows the about screen as a dialog in the transparent dialog style, with its layout set when the
 * dialog is built.
 */
package net.zenvinex.msillustrated.setting;

import android.app.Dialog;
import android.content.Context;

import net.zenvinex.msillustrated.R;

/**
 * 关于对话框
 */
public class AboutDialog extends Dialog {

	public AboutDialog(Context context) {
		super(context, R.style.TransparentDialog);
		setContentView(R.layout.setting_about_dialog);
	}
}
