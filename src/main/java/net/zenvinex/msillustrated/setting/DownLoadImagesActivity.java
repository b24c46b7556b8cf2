/*
 * Downloads the image of every mobile suit, one at a time, into the app's folder on external
 * storage. download loads all records and calls loadNext. loadNext starts an AsyncImageView load
 * for the current item and advances the 1-based cursor mProgress. The view's load callback calls
 * loadNext again, so each image starts only after the previous one reports. onDestroy sets isStop,
 * which ends the chain at the next callback. An interstitial ad is initialised in onCreate, shown
 * once after more than ten items, and released in onDestroy.
 */
package net.zenvinex.msillustrated.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adsmogo.interstitial.AdsMogoInterstitialManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.zenvinex.msillustrated.R;
import net.zenvinex.msillustrated.bean.MobileSuit;
import net.zenvinex.msillustrated.util.MSSQLiteHelper;
import net.zenvinex.msillustrated.views.AsyncImageView;

/**
 * 下载全部机体图片的Activity
 *
 */
public class DownLoadImagesActivity extends Activity {
    private MSSQLiteHelper mMSHelper;
    List<MobileSuit> mMSList = new ArrayList<>();
    /**
     * 1-based index of the next item to start. loadNext reads element mProgress - 1 and then
     * increments it.
     */
    private int mProgress;
    private int mTotal;
    /**
     * Set only in onDestroy. It makes the next loadNext call take the completion branch.
     */
    private boolean isStop;

    private AsyncImageView ivImage;
    private Button btnDownload;
    private ProgressBar pbProgress;
    private TextView tvState;
    
    /**
     * Keeps the interstitial to at most one showing per activity instance.
     */
    private boolean	isShowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load_images);

        mMSHelper = MSSQLiteHelper.getInstance(this);
        initView();
        initInterstitial();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isStop = true;
        this.removeInterstitial();
    }

    private void initView() {
        btnDownload = (Button) findViewById(R.id.adli_btn_download);
        ivImage = (AsyncImageView) findViewById(R.id.adli_iv_image);
        // After the first call from download, this callback is the only thing that advances the
        // chain.
        ivImage.setOnImageLoadListener(new AsyncImageView.OnImageLoadListener() {
            @Override
            public void onImageLoad(Bitmap bitmap) {
                loadNext();
            }
        });
        pbProgress = (ProgressBar) findViewById(R.id.adli_pb_progress);
        tvState = (TextView) findViewById(R.id.adli_tv_state);
    }

    /**
     * 执行下载
     *
     * @param view
     */
    public void download(View view) {
        tvState.setText("正在初始化...");
        btnDownload.setText("正在下载");
        // Disabling the button stops a second tap from starting a parallel chain that would share
        // mProgress.
        btnDownload.setEnabled(false);
        mMSList = mMSHelper.selectMS(null, null);

        pbProgress.setMax(mMSList.size());
        mTotal = mMSList.size();
        // With an empty list, mTotal is 0 and the first loadNext call goes straight to the
        // completion branch.
        mProgress = 1;
        loadNext();
    }


    private void loadNext() {
        // With 3 items, the calls made at mProgress 1, 2 and 3 start downloads, and the call at 4
        // reports completion. The completion branch is also taken after isStop is set.
        if (mProgress <= mTotal && !isStop) {
            // The file name matches the one MSListAdapter reads, so downloaded images replace the
            // list placeholders.
            MobileSuit ms = mMSList.get(mProgress - 1);
            String picLocalName = ms.getWsId() + "_"
                    + ms.getMsId() + "_v"
                    + ms.getMsPicVersion() + ".jpg";
            File sdCardDir = Environment.getExternalStorageDirectory();
            File dir = new File(sdCardDir + "/"
                    + getApplicationContext().getPackageName()
                    + "/");
            // The result of mkdirs is not checked, so a folder that cannot be created shows up
            // only as a failed save.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String picLocal = dir + "/" + picLocalName;
            // The label is updated before the increment, so it reads "1/3" while the first item
            // loads.
            updateProgress(ms.getMsNameCN());
            Log.d("MS", "下载：" + ms.getMsPic() + "。存至：" + picLocal);
            ivImage.asyncLoadBitmapFromUrl(ms.getMsPic(), picLocal);
            mProgress+=1;
        } else {
            tvState.setText("下载完成");
            btnDownload.setEnabled(true);
            btnDownload.setText("开始下载");
        }
        // Checked on every call. After the tenth item starts, mProgress is 11, so the ad appears
        // then. Lists of nine or fewer never show it.
        if (mProgress > 10 && !isShowed) {
        	isShowed = true;
        	showInterstitial();
        }
    }

    private void updateProgress(String msName) {
        tvState.setText(mProgress + "/" + mTotal + "\n" + msName);
        // The bar's maximum is mTotal, so the bar is full while the last item is still loading.
        pbProgress.setProgress(mProgress);
    }
    
    /**   
     * 初始化插屏广告
     */
    public void initInterstitial(){
        // Must run before showInterstitial. It registers the app key from resources and this
        // activity with the ad manager.
        AdsMogoInterstitialManager.setDefaultInitAppKey(getResources()
        		.getString(R.string.mogo_id));
		AdsMogoInterstitialManager
				.setInitActivity(this);
		AdsMogoInterstitialManager.shareInstance().initDefaultInterstitial();
    }
    
    /**
     * 显示插屏广告
     */
    public void showInterstitial(){
    	AdsMogoInterstitialManager.shareInstance().defaultInterstitialShow(true);
    }
    
    /**
     * 取消插屏广告
     */
    public void cancelShow(){
    	AdsMogoInterstitialManager.shareInstance().defaultInterstitialCancel();
    }
    
    /**
     * 改变当前Activity
     */
    public void changeCurrentActivity(){
    	// Points the default interstitial at this activity.
    	AdsMogoInterstitialManager
		.shareInstance()
		.defaultInterstitial().changeCurrentActivity(this);
    }
    
    
    /**
     * 释放插屏广告
     */
    public void removeInterstitial(){
    	// Called from onDestroy to release the manager's default interstitial.
    	AdsMogoInterstitialManager.shareInstance().removeDefaultInterstitialInstance();
    }
}
