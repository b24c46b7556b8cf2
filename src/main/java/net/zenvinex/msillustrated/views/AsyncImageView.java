/*
 * Loads a picture into an ImageView off the UI thread. If the local file already exists it is
 * decoded directly; otherwise the URL is first copied into that file. Each call starts its own
 * thread, which downloads if needed, decodes, and posts the bitmap to the main looper. There the
 * bitmap is set and the optional listener is told, with null when decoding failed.
 */
package net.zenvinex.msillustrated.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 异步加载网络图片的ImageView：图片保存在本地文件中，已有本地文件时不再下载
 */
public class AsyncImageView extends ImageView {

	public interface OnImageLoadListener {
		/**
		 * Called on the UI thread when a load ends, with null when the picture could not be had.
		 */
		void onImageLoad(Bitmap bitmap);
	}

	/**
	 * Read when the result is posted, not when the load starts, so a listener set just after the
	 * call still hears about this load.
	 */
	private OnImageLoadListener onImageLoadListener;

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnImageLoadListener(OnImageLoadListener listener) {
		this.onImageLoadListener = listener;
	}

	/**
	 * Shows the picture saved at localPath, downloading it from url first when there is none.
	 * The result always arrives later on the UI thread, never within this call.
	 */
	public void asyncLoadBitmapFromUrl(final String url, final String localPath) {
		new Thread() {
			@Override
			public void run() {
				File file = new File(localPath);
				if (!file.exists()) {
					// A failed download leaves no file behind, so the decode below returns null
					// and a later call downloads again.
					download(url, file);
				}
				final Bitmap bitmap = BitmapFactory.decodeFile(localPath);
				// Not View.post: before the view is attached that queues the result where it may never run.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// On null the current drawable, such as a placeholder, stays in place.
						if (bitmap != null) {
							setImageBitmap(bitmap);
						}
						if (onImageLoadListener != null) {
							onImageLoadListener.onImageLoad(bitmap);
						}
					}
				});
			}
		}.start();
	}

	private static void download(String url, File file) {
		try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (Exception e) {
			Log.d("AsyncImageView", "下载失败：" + url, e);
			// Try-with-resources closes both streams before this block runs, so the partial file
			// is deleted after its stream is already closed.
			file.delete();
		}
	}
}
