/*
 * Shows a given drawable enlarged in a transparent dialog and dismisses itself when the picture is
 * tapped; the caller's drawable object is put on the view directly.
 */
package net.zenvinex.msillustrated.wiki;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import net.zenvinex.msillustrated.R;

/**
 * 放大显示机体图片的对话框，点击关闭
 */
public class MsImageDialog extends Dialog {

	public MsImageDialog(Context context, Drawable drawable) {
		super(context, R.style.TransparentDialog);
		setContentView(R.layout.ms_detail_image_dialog);
		ImageView imageView = (ImageView) findViewById(R.id.mdid_iv_ms);
		imageView.setImageDrawable(drawable);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
