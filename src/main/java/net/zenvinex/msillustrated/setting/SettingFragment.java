/*
 * Settings screen. It inflates its layout, starts a banner ad, shows the installed version name,
 * and wires the controls. Two toggles are persisted in the "gundamwiki" preferences under
 * "bootUpdate" (default off) and "push" (default on), and the push toggle also enables or disables
 * the push agent. Buttons open the update dialog, the about dialog, the feedback screen, and
 * DownLoadImagesActivity for bulk image download. getInstance hands out one shared fragment
 * object.
 */
package net.zenvinex.msillustrated.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.appems.AppemsSSP.AppemsBanner;
import com.appems.AppemsSSP.AppemsBannerAdListener;
import com.appems.AppemsSSP.AppemsErrorCode;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

import net.zenvinex.msillustrated.R;

/**
 * 设置界面
 *
 */
public class SettingFragment extends Fragment {
    /**
     * A single shared instance that is kept in a static field for the life of the process.
     */
    private static SettingFragment settingFragment;

    private View fragmentView;
    private ToggleButton tglBootUpdate, tglPush;
    private Button btnUpdate, btnAbout, btnFeedBack, btnImage;
    private TextView tvVersion;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    
    private AppemsBanner mBanner; 

    /**
     * Returns the same object on every call after the first. Its view and preference fields are
     * therefore reassigned on each onCreateView instead of starting fresh.
     */
    public static SettingFragment getInstance() {
        if (settingFragment == null) {
            settingFragment = new SettingFragment();
        }
        return settingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// attachToRoot is false because the fragment's host adds the returned view to the
    	// container itself.
    	fragmentView = inflater.inflate(R.layout.setting_fragment, container, false);
    	// Must be assigned before initView, which reads these preferences to set the toggles and
    	// writes them back from the listeners.
    	sp = getActivity().getSharedPreferences("gundamwiki", Context.MODE_PRIVATE);
    	
    	//添加广告
    	mBanner = (AppemsBanner) fragmentView.findViewById(R.id.banner_view);
    	mBanner.setTesting(true);//测试模式
    	mBanner.isExpand(true);//默认展开
	    // The listener only logs the load, click and failure events; a failed banner does not
	    // affect the rest of the screen.
	    mBanner.setBannerAdListener (new AppemsBannerAdListener() {
	        public void onBannerLoaded(AppemsBanner banner)
	        {
	            Log.i("Tesin广告SDK", "on banner loaded");
	        }
	        public void onBannerClicked(AppemsBanner banner)
	        {
	            Log.i("Tesin广告SDK", "on banner clicked");
	        }
	        public void onBannerFailed(AppemsBanner banner, AppemsErrorCode error)
	        {
	            Log.i("Tesin广告SDK", "on banner failed");
	        }
	    });
	    // init comes after the listener and display options are set on the banner.
	    mBanner.init(getActivity(),getResources().getString(R.string.testin_banner_id));
	    
        // 初始化
        initView(fragmentView);
        return fragmentView;
    }


    private void initView(View view) {
        tvVersion = (TextView) view.findViewById(R.id.setting_tv_version);
        // If the app's own package cannot be found, the error is only logged and the version text
        // keeps its layout default.
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(),0);
            String version = packInfo.versionName;
            tvVersion.setText("版本："+version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tglBootUpdate = (ToggleButton) view.findViewById(R.id.setting_tgl_bootUpdate);
        tglPush = (ToggleButton) view.findViewById(R.id.setting_tgl_push);

        btnUpdate = (Button) view.findViewById(R.id.setting_btn_dataUpdate);
        btnAbout = (Button) view.findViewById(R.id.setting_btn_about);
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutDialog dialog = new AboutDialog(getActivity());
                dialog.show();
            }
        });
        btnFeedBack = (Button) view.findViewById(R.id.setting_btn_feedback);

        // Stored states are applied before the listeners are attached, so restoring them neither
        // writes the preferences back nor toggles the push agent.
        tglBootUpdate.setChecked(sp.getBoolean("bootUpdate", false));
        tglPush.setChecked(sp.getBoolean("push", true));
        
        btnUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UpdateDialog dialog = new UpdateDialog(getActivity());
				dialog.show();
			}
		});

        tglBootUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A fresh editor is taken on each change, and commit writes synchronously before
                // the handler returns.
                editor = sp.edit();
                editor.putBoolean("bootUpdate", isChecked);
                editor.commit();
            }
        });

        tglPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor = sp.edit();
                editor.putBoolean("push", isChecked);
                editor.commit();
                // The preference is committed before the push agent changes, so the stored value
                // matches the toggle even if enabling or disabling the agent fails.
                PushAgent mPushAgent = PushAgent.getInstance(getActivity());
                if (isChecked) {
                    mPushAgent.enable();
                } else {
                    mPushAgent.disable();
                }
            }
        });

        btnFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackAgent agent = new FeedbackAgent(getActivity());
                agent.startFeedbackActivity();
            }
        });

        // 图片下载按钮
        btnImage = (Button) view.findViewById(R.id.setting_btn_images);
        // Opens DownLoadImagesActivity, which fetches every image into the folder that the list
        // adapter reads from.
        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DownLoadImagesActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    public void onImageAction(View view) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
