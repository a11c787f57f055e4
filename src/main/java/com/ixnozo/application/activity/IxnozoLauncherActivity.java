/*
 * Shows the splash layout, then a background task checks that the stored skin resource file name
 * is set and its file exists. If either check fails, it falls back to "DefaultSkinTheme" with
 * default resources; default colors are loaded in every case. When the task ends, a delayed jump
 * to HomeActivity is posted on the shared handler so the splash stays up for about one second in
 * all, counting the task's own time. onDestroy clears that handler so the jump cannot fire after
 * the activity is gone.
 */
package com.ixnozo.application.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.ixnozo.application.R;
import com.ixnozo.application.util.DeviceUtils;
import com.ixnozo.application.util.FileUtils;
import com.ixnozo.foundation.apache.lang.StringUtils;

/**
 * Activity class <code>IxnozoLauncherActivity</code>
 *
 * 程序入口
 */
public class IxnozoLauncherActivity extends BaseActivity {

    /**
     * 卡屏后跳转Activity的时间
     */
    public int SPLASH_DISPLAY_LENGHT = 1 * 1000;

    /**
     * 启动界面
     */
    private ImageView laucherImage;

    private Handler handler;

    /**
     * <p>
     * description: 在此方法中进行程序的初始化
     * </p>
     *
     * @param savedInstanceState
     */
    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        setContentView(R.layout.learn_laucher_activity);
        // Created before the task starts, because onPostExecute reaches it through
        // doStartActivity.
        handler = new Handler();
        initView();
        new InitResourceTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, so a jump still waiting here is
        // dropped.
        handler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        laucherImage = (ImageView) findViewById(R.id.laucher_image);
    }

    private void doStartActivity(int time) {
        logger.debug("init ##### time:{}", time);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Intent mainIntent = new Intent(context, HomeActivity.class);
                DeviceUtils.getPimConnectVersion(context);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.boot_page_in_from_right, R.anim.boot_page_out_to_left);
                // Finishing takes the splash off the back stack, so Back from the home screen does
                // not return here.
                finish();
            }
        }, time);
    }

    /**
     * 初始化皮肤，颜色等配置
     */
    class InitResourceTask extends AsyncTask<Object, Object, Object> {

        /**
         * Set when the task object is built, just before execute, so the elapsed time covers the
         * whole background run.
         */
        long startTime = System.currentTimeMillis();

        @Override
        protected Object doInBackground(Object... params) {
            if (StringUtils.isEmpty(preferenceKeyManager.getAccountSettings().resourceFileName().get())) {
                preferenceKeyManager.getAccountSettings().resourceFileName().set("DefaultSkinTheme");
                resourceManager.initDefaultRes(context);
            } else {
                // A name that is set but whose file is missing is reset the same way; an existing
                // file leaves the setting untouched.
                if (!FileUtils.checkResourceFileExists(preferenceKeyManager.getAccountSettings().resourceFileName().get())) {
                    preferenceKeyManager.getAccountSettings().resourceFileName().set("DefaultSkinTheme");
                    resourceManager.initDefaultRes(context);
                }
            }
            colorManager.initDefaultColor(context);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            long endTime = System.currentTimeMillis();
            endTime = endTime - startTime;
            // Only the rest of the display time is waited: a 300 ms task gives 1000 - 300 = 700
            // ms, while a 1500 ms task gives -500, which is clamped to 0 so the jump is posted at
            // once.
            long time = SPLASH_DISPLAY_LENGHT - (endTime);
            if (time < 0) {
                time = 0;
            }
            doStartActivity((int) time);
        }
    }

}
