/*
 * Binds a list of MobileSuit records to list rows. Each row shows the model with the English name,
 * the Chinese name, and an icon. Rows are recycled through a ViewHolder kept in the view's tag.
 * The icon starts as a bundled placeholder and is replaced by a JPEG read from external storage
 * when one exists under the name wsId_msId_vPicVersion.jpg. DownLoadImagesActivity saves images
 * under the same name, so the two schemes must change together.
 */
package net.zenvinex.msillustrated.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.zenvinex.msillustrated.R;
import net.zenvinex.msillustrated.bean.MobileSuit;

/**
 * 机体列表适配器，用于显示机体列表
 *
 */
public class MSListAdapter extends BaseAdapter {
	private Context context;
	private List<MobileSuit> items;

	/**
	 * The list is stored by reference, not copied, so later changes to it appear once the adapter
	 * is told the data changed.
	 */
	public MSListAdapter(Context context, List<MobileSuit> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A layout is inflated only when there is no recycled row. Otherwise the holder cached in
		// the tag is reused, which avoids repeated findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ms_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.modelTextView.setText(items.get(position).getMsModel() + " "
				+ items.get(position).getMsNameEN());
		holder.nameTextView.setText(items.get(position).getMsNameCN());
		// The placeholder is set first so that a recycled row never keeps the previous item's
		// bitmap when this item has no file.
		holder.iconImageView.setImageResource(R.drawable.ms_demo);
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// For example, wsId "1", msId "5" and picture version 2 give "1_5_v2.jpg". A null
				// field becomes the text "null" in the name.
				String picLocalName = items.get(position).getWsId() + "_"
						+ items.get(position).getMsId() + "_v"
						+ items.get(position).getMsPicVersion() + ".jpg";
				File sdCardDir = Environment.getExternalStorageDirectory();
				File dir = new File(sdCardDir + "/"
						+ context.getApplicationContext().getPackageName()
						+ "/");
				// decodeFile returns null for a missing or undecodable file, and in that case the
				// placeholder stays.
				Bitmap bm = BitmapFactory.decodeFile(dir+"/" + picLocalName);
				if (bm != null) {
					holder.iconImageView.setImageBitmap(bm);
				}
			}
		} catch (Exception e) {
			// Any failure while reading storage is only logged, and the row keeps the placeholder.
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iconImageView;
		TextView nameTextView;
		TextView modelTextView;

		public ViewHolder(View view) {
			iconImageView = (ImageView) view.findViewById(R.id.mli_iv_icon);
			modelTextView = (TextView) view.findViewById(R.id.mli_tv_model);
			nameTextView = (TextView) view.findViewById(R.id.mli_tv_name);
		}
	}
}
