/*
 * Shows one mobile suit's details and lets the user step to the previous or next suit of the same
 * work series. onCreate reads the ms_id extra and loads the suit through the shared
 * MSSQLiteHelper. It then builds the ordered id list for that series and wires the views. Each
 * button step reloads ms by id in switchMS and redraws everything in updateData. The current suit
 * in ms is the only position state: the buttons find their place by looking its id up in msIdList.
 * Pictures go to a per-package folder on external storage, named by series, suit and picture
 * version.
 */
package net.zenvinex.msillustrated.wiki;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.zenvinex.msillustrated.R;
import net.zenvinex.msillustrated.bean.MobileSuit;
import net.zenvinex.msillustrated.util.MSSQLiteHelper;
import net.zenvinex.msillustrated.views.AsyncImageView;

public class MsDetailActivity extends Activity {

	private MSSQLiteHelper dbHelper;
	private MobileSuit ms;
	List<String> msIdList;

	private AsyncImageView msAsyncImageView;
	private TextView modelTextView;
	private TextView nameCNTextView;
	private TextView nameJPTextView;
	private LinearLayout specLayout;
	private TextView specTextView;
	private LinearLayout weaponLayout;
	private TextView weaponTextView;
	private LinearLayout introLayout;
	private TextView introTextView;
	
	// 控制变量
	private ImageButton preButton;
	private ImageButton nextButton;
	
	String ms_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_detail_activity);
		
		Intent intent =getIntent();
		// Starting this screen without extras throws here; the list screen always supplies ms_id
		// inside a Bundle.
		ms_id = intent.getExtras().getString("ms_id");
		// 数据库工作
		dbHelper = MSSQLiteHelper.getInstance(getApplicationContext());
		// 获取mobilesuit
		ms = dbHelper.selectMSDetail(ms_id);
		
		// 获取msIdList
		msIdList = getMsIdList();
		
		// 初始化UI
		initView();		
	}

	/*
	 * 获取机体id列表
	 */
	private List<String> getMsIdList()
	{
		List<String> list = new ArrayList<String>();
		// Must run after ms is loaded, because the series id comes from it; the order selectMS
		// returns is the order the previous and next buttons walk.
		List<MobileSuit> msList = dbHelper.selectMS(ms.getWsId(), "");
		for(int i = 0; i < msList.size(); i++)
		{
			list.add(msList.get(i).getMsId());
		}
		return list;
	}
	
	/*
	 * 初始化UI控件
	 */
	private void initView()
	{
		// 注册按钮控制事件
		preButton = (ImageButton) findViewById(R.id.md_ibtn_pre);
		nextButton = (ImageButton) findViewById(R.id.md_ibtn_next);
		preButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("GUNDAM", "上一机体");
				// indexOf finds the first match: for ids a, b, c with b shown, position is 1 and a
				// is loaded. If the current id is not in the list, -1 fails the test and this
				// button is disabled.
				int position = msIdList.indexOf(ms.getMsId());
				if(position > 0)  // 不是第一条
				{
					switchMS(msIdList.get(position - 1));	
					// 下一条按键可用
					nextButton.setEnabled(true);
				}
				else
				{
					// 上一条按键不可用
					preButton.setEnabled(false);
				}
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("GUNDAM", "下一机体");
				// With c shown in a, b, c, position 2 equals size - 1, so nothing loads and next
				// is disabled. A missing id gives -1, which passes the test and jumps to the first
				// suit.
				int position = msIdList.indexOf(ms.getMsId());
				if(position < msIdList.size() - 1)
				{
					switchMS(msIdList.get(position + 1));
					// 上一条按键可用
					preButton.setEnabled(true);
				}
				else
				{
					// 下一条按键不可用
					nextButton.setEnabled(false);
				}
			}
		});
		
		msAsyncImageView = (AsyncImageView) findViewById(R.id.md_aiv_ms);
		// 注册图片的放大事件
		msAsyncImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 弹出自定义对话框
				MsImageDialog dialog = new MsImageDialog(MsDetailActivity.this, msAsyncImageView.getDrawable());
				dialog.show();
			}
		});
		
		modelTextView = (TextView) findViewById(R.id.md_tv_model);
		nameCNTextView = (TextView) findViewById(R.id.md_tv_name_cn);
		nameJPTextView = (TextView) findViewById(R.id.md_tv_name_jp);
		specLayout = (LinearLayout) findViewById(R.id.md_ll_spec);
		weaponLayout = (LinearLayout) findViewById(R.id.md_ll_weapon);
		introLayout = (LinearLayout) findViewById(R.id.md_ll_intro);
		specTextView = (TextView) findViewById(R.id.md_tv_spec);
		weaponTextView = (TextView) findViewById(R.id.md_tv_weapon);
		introTextView = (TextView) findViewById(R.id.md_tv_intro);
		
		// 更新数据
		updateData();
	}
	
	/*
	 * 更新UI
	 */
	private void updateData()
	{
		Log.d("GUNDAM", "model:" + ms.getMsModel());
		Log.d("GUNDAM", "cn:" + ms.getMsNameCN());
		Log.d("GUNDAM", "en:" + ms.getMsNameEN());
		Log.d("GUNDAM", "jp:" + ms.getMsNameJP());

		// All three sections are hidden first so that, after switching suits, a section left over
		// from the previous suit does not stay visible when the new text is empty.
		specLayout.setVisibility(View.GONE);
		weaponLayout.setVisibility(View.GONE);
		introLayout.setVisibility(View.GONE);
		modelTextView.setText(ms.getMsModel() + "\n" + ms.getMsNameEN());
		nameCNTextView.setText(ms.getMsNameCN());
		nameJPTextView.setText(ms.getMsNameJP());
		
		// equals("") needs a non-null value from each getter; only sections with non-empty text
		// become visible again.
		if(!ms.getMsSpec().equals("")) // 规格
		{
			specLayout.setVisibility(View.VISIBLE);
			specTextView.setText(ms.getMsSpec());
		}
		if(!ms.getMsWeapon().equals("")) // 装备
		{
			weaponLayout.setVisibility(View.VISIBLE);
			weaponTextView.setText(ms.getMsWeapon());
		}
		if(!ms.getMsIntro().equals("")) // 简介
		{
			introLayout.setVisibility(View.VISIBLE);
			introTextView.setText(ms.getMsIntro());
		}
		
		// 设置和下载图片
		msAsyncImageView.setImageResource(R.drawable.ms_demo);
		try {
			// Without mounted storage the placeholder set just above stays, and only a toast is
			// shown.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				// 设置保存在本地的文件名
				String picLocalName = ms.getWsId() + "_" + ms.getMsId() + "_v" + ms.getMsPicVersion() + ".jpg";
				String picUrl = ms.getMsPic();
						
				File sdCardDir = Environment.getExternalStorageDirectory();
				File dir = new File(sdCardDir + "/" + this.getApplicationContext().getPackageName() + "/");
				if(!dir.exists())
				{
					dir.mkdirs();
				}
				
				String picLocal = dir + "/" + picLocalName;
				Log.d("GUNDAM", "pic loacal : " + picLocal);
				// 下载图片并写入本地sd卡
				msAsyncImageView.asyncLoadBitmapFromUrl(picUrl, picLocal);
			}
			else
			{
				Toast.makeText(this, "没有检测到SD卡，不能下载图片", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(this, "SD卡出现异常，不能下载图片", Toast.LENGTH_SHORT).show();
		}		
	}
	
	/*
	 * 切换MobileSuit，更新UI
	 */
	private void switchMS(String ms_id)
	{
		// Only ms changes; msIdList keeps the series built in onCreate, so steps stay within the
		// first suit's series.
		ms = dbHelper.selectMSDetail(ms_id);
		updateData();
	}
	
	/*
	 * 返回按钮触发事件
	 */
	public void backAction(View view)
	{
		this.finish();
	}
}
