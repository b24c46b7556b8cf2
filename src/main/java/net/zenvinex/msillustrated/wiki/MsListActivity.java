/*
 * Lists the mobile suits of one work series, either as a list or as a grid of pictures, and opens
 * MsDetailActivity for a tapped suit. onCreate first loads the series and its suits from the
 * shared database helper using the ws_id extra. It then builds both adapters over the same msList
 * and attaches one click listener to both views. Only one of the two views is visible at a time.
 * The choice is kept in the private gundamwiki preferences under isList, read in initView and
 * written on each toggle. Grid cells show pictures saved on external storage under the name
 * MsDetailActivity builds.
 */
package net.zenvinex.msillustrated.wiki;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.zenvinex.msillustrated.R;
import net.zenvinex.msillustrated.adapters.MSListAdapter;
import net.zenvinex.msillustrated.bean.MobileSuit;
import net.zenvinex.msillustrated.bean.WorkSeries;
import net.zenvinex.msillustrated.util.MSSQLiteHelper;

public class MsListActivity extends Activity {

	private MSSQLiteHelper dbHelper;

	private ListView msListView;
	private GridView msGridView;
	private WorkSeries ws;
	private List<MobileSuit> msList;
	private TextView titleTextView;
	private ImageButton listButton;
	private boolean isList;

	MSListAdapter listAdapter;
	MSGridAdapter gridAdapter;

	private String ws_id;

	AdapterView.OnItemClickListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_list);

		loadData();
		initView();

	}

	@Override
	protected void onResume() {
		// Needs the adapters that initView created in onCreate. Refreshing on return makes grid
		// cells decode their files again, so they pick up a picture saved while the detail screen
		// was open.
		listAdapter.notifyDataSetChanged();
		gridAdapter.notifyDataSetChanged();
		super.onResume();
	}

	/*
	 * 从本地数据库加载数据
	 */
	private void loadData() {
		dbHelper = MSSQLiteHelper.getInstance(getApplicationContext());
		Intent intent = getIntent();
		ws_id = intent.getExtras().getString("ws_id");
		ws = dbHelper.selectWSDetail(ws_id);
		// Loaded once here and handed to both adapters, so both views show the same suits in the
		// same order.
		msList = dbHelper.selectMS(ws_id, "");
	}

	/*
	 * UI初始化
	 */
	private void initView() {
		// 获取控件对象
		titleTextView = (TextView) findViewById(R.id.ml_tv_title);
		// 设置标题
		titleTextView.setText(ws.getWsName());
		listButton = (ImageButton) findViewById(R.id.ml_ibtn_list);
		msListView = (ListView) findViewById(R.id.ml_lv_msList);
		msGridView = (GridView) findViewById(R.id.ml_gv_msGrid);
		// 列表逻辑
		listAdapter = new MSListAdapter(MsListActivity.this, msList);
		// 网格逻辑
		gridAdapter = new MSGridAdapter(MsListActivity.this, msList);
		// 设置adapter
		msListView.setAdapter(listAdapter);
		msGridView.setAdapter(gridAdapter);
		// 统一适用Listener事件
		listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Works for both views because the position is resolved through the clicked view's
				// own adapter. MSGridAdapter.getItem returns a MobileSuit, and the cast expects
				// the same from MSListAdapter.
				MobileSuit ms = (MobileSuit) parent.getItemAtPosition(position);

				// 跳转到详情页面
				Intent intent = new Intent(MsListActivity.this, MsDetailActivity.class);
				Bundle bundle = new Bundle();
				// This key must match the one MsDetailActivity reads in onCreate.
				bundle.putString("ms_id", ms.getMsId());
				intent.putExtras(bundle);
				MsListActivity.this.startActivity(intent);
			}
		};
		msListView.setOnItemClickListener(listener);
		msGridView.setOnItemClickListener(listener);

		// 读取保存的显示方式
		SharedPreferences sp = getSharedPreferences("gundamwiki", MODE_PRIVATE);
		// Falls back to list mode when no choice has been saved yet.
		isList = sp.getBoolean("isList", true);
		if (isList) {
			listButton.setImageResource(R.drawable.list_icon);
			msListView.setVisibility(View.VISIBLE);
			msGridView.setVisibility(View.GONE);
		} else {
			listButton.setImageResource(R.drawable.grid_icon);
			msListView.setVisibility(View.GONE);
			msGridView.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 返回按钮触发事件
	 */
	public void backAction(View view) {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		this.finish();
	}

	/*
	 * 切换列表/网格显示
	 */
	public void switchListAction(View view) {
		// Flips the mode and applies it the same way initView does. commit then writes
		// synchronously, so the next time this screen opens it reads the new value.
		isList = !isList;
		if (isList) {
			listButton.setImageResource(R.drawable.list_icon);
			msListView.setVisibility(View.VISIBLE);
			msGridView.setVisibility(View.GONE);
		} else {
			listButton.setImageResource(R.drawable.grid_icon);
			msListView.setVisibility(View.GONE);
			msGridView.setVisibility(View.VISIBLE);
		}
		SharedPreferences sp = getSharedPreferences("gundamwiki", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isList", isList).commit();
	}

	/*
	 * 网格显示Adapter
	 */
	class MSGridAdapter extends BaseAdapter {

		private Context context;
		private List<MobileSuit> items;

		public MSGridAdapter(Context context, List<MobileSuit> items) {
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
			// Ids are plain positions; suit ids are not used for this.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled cells reuse their ViewHolder from the tag. Only a new cell is inflated and
			// looked up with findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ms_grid_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reset to the placeholder first, because a recycled cell may still show another
			// suit's picture. It also stays when decodeFile returns null, for example when no file
			// exists yet.
			holder.iconImageView.setImageResource(R.drawable.ms_demo);
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// 设置保存在本地的文件名
					String picLocalName = items.get(position).getWsId() + "_" + items.get(position).getMsId() + "_v"
							+ items.get(position).getMsPicVersion() + ".jpg";

					File sdCardDir = Environment.getExternalStorageDirectory();
					File dir = new File(sdCardDir + "/" + MsListActivity.this.getApplicationContext().getPackageName()
							+ "/");
					// Decodes the whole file on the UI thread each time the cell is drawn; the
					// path is built the same way as in MsDetailActivity.updateData.
					Bitmap bm = BitmapFactory.decodeFile(dir + "/" + picLocalName);
					if (bm != null) {
						holder.iconImageView.setImageBitmap(bm);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			ImageView iconImageView;

			public ViewHolder(View view) {
				this.iconImageView = (ImageView) view.findViewById(R.id.mli_iv_icon);
			}
		}
	}
}
