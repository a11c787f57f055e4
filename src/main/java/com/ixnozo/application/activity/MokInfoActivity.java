/*
 * Shows one learning module on a landscape screen. Type 1 modules load into a WebView, and all
 * other types play through a MediaPlayer drawn on a SurfaceView. Either path uses a downloaded
 * local file when offline playback is requested and that file exists, and the intent's URL
 * otherwise. doOnCreate reads the intent extras, wires the views and starts FindModelTask, which
 * fills the comment list and star rating from the server. Each onResume stamps a start time on the
 * shared Record, and each onPause stamps the end time and inserts it through courseManager. Rating
 * and comment submissions run as AsyncTasks whose learnServerManager callbacks post their results
 * back with runOnUiThread. The surface callbacks build the player when the surface appears and
 * save the playback position when it goes away.
 */
package com.ixnozo.application.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnozo.application.R;
import com.ixnozo.application.exception.LearnException;
import com.ixnozo.application.manager.LearnHttpCallback;
import com.ixnozo.application.manager.ManagerFactory;
import com.ixnozo.application.manager.PreferenceKeyManager;
import com.ixnozo.application.manager.StorageDownloadSupport;
import com.ixnozo.application.model.ScormModule;
import com.ixnozo.application.model.command.Record;
import com.ixnozo.application.model.result.ModuleInfoResult;
import com.ixnozo.application.ui.utils.ViewUtils;
import com.ixnozo.application.ui.view.PinlListItemView;
import com.ixnozo.application.util.DeviceUtils;
import com.ixnozo.application.util.DialogFactory;
import com.ixnozo.foundation.apache.lang.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * View references are looked up once in initView. The playback state is shared between the click
 * listeners, the surface callbacks and the player's prepared listener.
 */
public class MokInfoActivity extends BaseActivity {

    private SurfaceView surfaceView;
    private ImageView onImage, nextImage, playImage, headerRightImage;
    private ImageView star1, star2, star3, star4, star5, pinlImage,loadImage;
    private ImageView backImage;
    private EditText pinlEdit;
    private MediaPlayer mediaPlayer;
    /**
     * Playback position in milliseconds, saved by surfaceDestroyed while playing. onPrepared
     * resumes from it and resets it to 0, so 0 means start from the beginning.
     */
    private int prosition;
    private RelativeLayout controlRel;
    private RelativeLayout headerRel;
    private LinearLayout mokBtmLinear;
    private ListView listView;

    /**
     * Stays false until the first press of the play button. After that the button toggles pause
     * and start on the existing player instead of calling play() again.
     */
    private boolean isPlay = false;

    private TextView headerMiddleText;
    private PinlListAdapter listAdapter;

    /**
     * Module type from the intent, defaulting to 0. Only 1 selects the WebView path; any other
     * value uses the video player.
     */
    private int type;
    private String moduleId, moduleName,token,courseTitle;

    private String filename,playUrl;
    /**
     * Set from the intent. When true, a local file is preferred and the bottom rating and comment
     * panel is hidden while it plays.
     */
    private boolean isOffline = false;

    private WebView webView;
    private FrameLayout frameLayout;

    /**
     * Its getSaveFile() is the directory searched for a downloaded video named moduleId + ".mp4".
     */
    private StorageDownloadSupport storageDownloadSupport;

    /**
     * Created once in doOnCreate and reused across resume and pause cycles. Each onPause inserts
     * it with the latest start and end times.
     */
    private Record record;
    /**
     * One instance, shared by every setSurfaceView call, so each registration passes the same
     * callback object.
     */
    private final SurceCallBack surceCallBack = new SurceCallBack();
    private PreferenceKeyManager preferenceKeyManager = ManagerFactory.getInstance().getPreferenceKeyManager();

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
    	
    	// Landscape is requested before super and setContentView, so the screen starts in
    	// landscape. The header button and the back key switch it later.
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        super.doOnCreate(savedInstanceState);
        setContentView(R.layout.mok_info_activity);
        context = this;

        // Must run before initView, because initView sets the header title from moduleName.
        createIntent();

        storageDownloadSupport = new StorageDownloadSupport(context,"lixian");

        initView();
        
        // The token is read once here for the first details request. The click handlers read it
        // again from preferences at each tap.
        token = preferenceKeyManager.getAccountSettings().token().get();

        setListView();
        // Details are only requested when an id arrived, so without one the comment list stays
        // empty and the stars keep their layout state.
        if (StringUtils.isNotEmpty(moduleId)) {
            new FindModelTask().execute(moduleId, token);
        }

        // Created last, which is still before onResume runs, so onResume can always fill it.
        record = new Record();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //插入记录
        record.setStart_time(String.valueOf(System.currentTimeMillis() / 1000));
        record.setCoursewareid(moduleId);
        record.setUser_id(token);

        // The web page is set up only when nothing is loaded yet (getUrl is null), so returning
        // from a pause does not reload it. The video path re-runs setSurfaceView on every resume.
        if (type == 1) {
            if (webView.getUrl() == null) {
                setupWebView();
            }
        } else {
            setSurfaceView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //插入记录
        record.setEnd_time(String.valueOf(System.currentTimeMillis() / 1000));
        courseManager.insertRecord(record);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both players are released here because the activity owns them. The WebView is destroyed
        // and the MediaPlayer frees its native resources.
        if (webView != null) {
            webView.destroy();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * 全屏播放
     */
    public void fullscreen() {

        //set webview
        for (View v : new View[]{ webView,surfaceView}) {
            // The WebView and the SurfaceView are both resized, whichever one is visible, to 10 px
            // more than the window in each direction. A 1920x1080 window gives 1930x1090.
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.width = DeviceUtils.getWindowWidth(context)+10;
            layoutParams.height = DeviceUtils.getWindowHeight(context)+10;
            v.setLayoutParams(layoutParams);
            v.requestLayout();
        }

        // In fullscreen the header and the bottom panel are hidden, and the toggle icon switches
        // to its mini form.
        headerRel.setVisibility(View.GONE);
        headerRightImage.setImageResource(R.drawable.icon_play_fullscreen_mini);
        mokBtmLinear.setVisibility(View.GONE);
    }

    /**
     * 正常播放
     */
    public void normalscreen() {

        //set webview
        for (View v : new View[]{ webView,surfaceView}) {
            // Back to full window width and a height of 200 passed through getPx.
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.width = DeviceUtils.getWindowWidth(context);
            layoutParams.height = getPx(200);
            v.setLayoutParams(layoutParams);
            v.requestLayout();
        }

        headerRel.setVisibility(View.VISIBLE);
        headerRightImage.setImageResource(R.drawable.icon_play_fullscreen);
        // The bottom panel comes back only for online playback. The offline branches in
        // webViewLoad and initMediaPlayer hide it.
        if(!isOffline){
            mokBtmLinear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 监测屏幕的横竖屏切换事件
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	
        // Adjusts the layout for the current orientation before passing the change to the
        // superclass.
        changeOrientation();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 切换横竖屏
     */
    private void changeOrientation() {
        // Landscape selects the fullscreen layout and portrait the normal one. Any other
        // orientation value leaves the layout unchanged.
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            fullscreen();
        } else if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            normalscreen();
        }
    }

    /**
     * 加载URL
     */
    private void webViewLoad() {

        // The local candidate path depends on the type. Type 1 asks ScormModule for its offline
        // homepage, and other types use the downloaded mp4 path.
        String offlineUrl;
        if (type == 1) { //scrom
            ScormModule scormModule = new ScormModule(context, moduleId);
            offlineUrl = scormModule.getOfflineHomepage();
        } else { //视频
        	offlineUrl = storageDownloadSupport.getSaveFile() + File.separator + moduleId + ".mp4";
        }

        if (isOffline && StringUtils.isNotEmpty(offlineUrl) && new File(offlineUrl).exists()) {
            mokBtmLinear.setVisibility(View.GONE);
            webView.loadUrl("file://" + offlineUrl + "?" + Math.random());
        } else if(StringUtils.isNotEmpty(playUrl)){
            mokBtmLinear.setVisibility(View.VISIBLE);

            // The online URL gets "-token-" plus the current token appended, so playUrl ".../view"
            // with token "abc" loads ".../view-token-abc".
            String loadUrl = playUrl + "-token-" + preferenceKeyManager.getAccountSettings().token().get();

            webView.loadUrl(loadUrl);
        }
    }

    private void createIntent() {
        Intent intent = getIntent();
        // With no intent every field keeps its default: type 0, null strings and isOffline false.
        // That means no details request and no playable source.
        if (intent != null) {
            type = intent.getIntExtra("intent_module_type", 0);
            moduleId = intent.getStringExtra("intent_module_id");
            moduleName = intent.getStringExtra("intent_module_name");
            courseTitle = intent.getStringExtra("intent_course_title");
            playUrl = intent.getStringExtra("intent_module_downloadurl");
            //在线播放 or 本地播放
            isOffline = intent.getBooleanExtra("intent_play_offline",false);
        }
    }

    private void initView() {
        frameLayout = (FrameLayout) findViewById(R.id.mok_frame);
        headerRel = (RelativeLayout) findViewById(R.id.mok_header_rel);
        backImage = (ImageView) findViewById(R.id.header_left_image);
        headerRightImage = (ImageView) findViewById(R.id.header_right_image);
        headerMiddleText = (TextView) findViewById(R.id.header_middle_text);
        surfaceView = (SurfaceView) findViewById(R.id.mok_surface_view);
        onImage = (ImageView) findViewById(R.id.control_on_image);
        nextImage = (ImageView) findViewById(R.id.control_next_image);
        playImage = (ImageView) findViewById(R.id.control_play_image);
        controlRel = (RelativeLayout) findViewById(R.id.mok_control_rel);
        listView = (ListView) findViewById(R.id.mok_pinl_list);
        mokBtmLinear = (LinearLayout) findViewById(R.id.mok_btm_linear);
        loadImage = (ImageView) findViewById(R.id.mok_load_image);
        star1 = (ImageView) findViewById(R.id.mok_star1);
        star2 = (ImageView) findViewById(R.id.mok_star2);
        star3 = (ImageView) findViewById(R.id.mok_star3);
        star4 = (ImageView) findViewById(R.id.mok_star4);
        star5 = (ImageView) findViewById(R.id.mok_star5);
        pinlImage = (ImageView)findViewById(R.id.mok_pinl_image);
        pinlEdit = (EditText)findViewById(R.id.mok_pinl_edit);
        webView = (WebView)findViewById(R.id.webview);

        // This is why createIntent has to run before initView.
        headerMiddleText.setText(moduleName);


        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 横屏or竖屏
        headerRightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between the two requested orientations. Any requested value other than
				// landscape switches to landscape.
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				
			}
		});

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press starts the player built by initMediaPlayer. Later presses read
                // isPlaying to decide between pause and resume and swap the icon to match.
                if (!isPlay) {
                    play();
                    isPlay = true;
                    playImage.setImageResource(R.drawable.icon_control_pause);
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playImage.setImageResource(R.drawable.icon_control_play);
                    } else {
                        mediaPlayer.start();
                        playImage.setImageResource(R.drawable.icon_control_pause);
                    }
                }
            }
        });

        pinlImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is sent together with a freshly read token.
                String comment = pinlEdit.getText().toString();
                String token = preferenceKeyManager.getAccountSettings().token().get();
                sendPinl(token,comment);
            }
        });

        // A single-line text field with the Send IME action, so the keyboard offers a Send key
        // that the listener below handles.
        pinlEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        pinlEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        pinlEdit.setSingleLine(true);
        pinlEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the Send action or an Enter key event submits. Returning true consumes
                // the event, and returning false lets other editor actions behave normally.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event !=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String comment = pinlEdit.getText().toString();
                    String token = preferenceKeyManager.getAccountSettings().token().get();
                    sendPinl(token,comment);
                    return true;
                }
                return false;
            }
        });

        // Each star submits its 1-based position as a string, from "1" to "5".
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = preferenceKeyManager.getAccountSettings().token().get();
                sendRank(token,"1");
            }
        });

        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = preferenceKeyManager.getAccountSettings().token().get();
                sendRank(token,"2");
            }
        });

        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = preferenceKeyManager.getAccountSettings().token().get();
                sendRank(token,"3");
            }
        });

        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = preferenceKeyManager.getAccountSettings().token().get();
                sendRank(token,"4");
            }
        });

        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = preferenceKeyManager.getAccountSettings().token().get();
                sendRank(token,"5");
            }
        });
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread. doInBackground hands the request and
     * a callback to learnServerManager, and onPostExecute dismisses the dialog once doInBackground
     * returns. Each callback method goes through runOnUiThread, so toasts and view updates run on
     * the main thread whichever thread the callback arrives on.
     */
    private void sendRank(final String token,final String rank) {

        new AsyncTask<Object,Object,Object>(){

            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = DialogFactory.createProgressDialog(context,"正在提交评分");
                progressDialog.show();

            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                progressDialog.dismiss();
            }

            @Override
            protected Object doInBackground(Object... params) {

                learnServerManager.moduleRank(token, moduleId, rank, new LearnHttpCallback() {
                    @Override
                    public void callback(String result) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,"评分成功", Toast.LENGTH_SHORT).show();
                                //隐藏软件盘
                                hideKeyBoard(pinlEdit);
                                // The stars are redrawn from the submitted rank, parsed back to an
                                // int ("3" becomes 3), not from any server value.
                                ViewUtils.setRankView(new ImageView[]{star1, star2, star3, star4, star5},Integer.parseInt(rank));
                            }
                        });
                    }

                    @Override
                    public void error(final LearnException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,e.getDescription(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void prompt(final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

                return null;
            }
        }.execute();
    }

    /**
     * Uses the same dialog and callback pattern as sendRank. On success it also clears the input
     * and re-runs FindModelTask, so the list reloads with the new comment.
     */
    private void sendPinl(final String token, final String comment) {

        new AsyncTask<Object,Object,Object>(){

            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = DialogFactory.createProgressDialog(context,"正在提交评论");
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                progressDialog.dismiss();
            }

            @Override
            protected Object doInBackground(Object... params) {

                learnServerManager.moduleComment(token,moduleId, comment, new LearnHttpCallback() {
                    @Override
                    public void callback(String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,"提交成功",Toast.LENGTH_SHORT).show();
                                pinlEdit.getText().clear();
                                //隐藏软件盘
                                hideKeyBoard(pinlEdit);
                                // Reuses the token captured when the comment was sent.
                                new FindModelTask().execute(moduleId, token);
                            }
                        });
                    }

                    @Override
                    public void error(final LearnException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, e.getDescription(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void prompt(final String message) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                return null;
            }
        }.execute();

    }

    private void setupWebView() {

        //layout
        frameLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);//显示网页上的图片
        webSettings.setJavaScriptEnabled(true); // enable javascript
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true);
        //启用本地文件读取
        webSettings.setAllowFileAccess(true);
        //支持通过js打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webViewLoad();
    }

    /**
     * 设置视频播放器
     */
    private void setSurfaceView() {

    	// The mirror of setupWebView: the WebView is hidden and the video frame shown.
    	webView.setVisibility(View.GONE);
    	
        frameLayout.setVisibility(View.VISIBLE);
        // 拦截点击事件-控制控制条的隐藏和显示
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch toggles the control bar. The header toggles with it only while
                // landscape is requested, so in portrait the header stays visible. Returning false
                // leaves the touch unconsumed.
                if (controlRel.getVisibility() == View.VISIBLE) {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    	headerRel.setVisibility(View.GONE);
                    }
                    controlRel.setVisibility(View.GONE);
                } else {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    	headerRel.setVisibility(View.VISIBLE);
                    }
                    controlRel.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        // Registering the callback defers player setup until the surface exists, because
        // surfaceCreated calls initMediaPlayer.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(surceCallBack);


    }


    /**
     * 设置listview
     */
    private void setListView() {
        // The adapter starts with an empty list, so the list shows no rows until refreshListView
        // supplies comments.
        listAdapter = new PinlListAdapter();
        listView.setAdapter(listAdapter);
    }

    private void refreshListView(List<ModuleInfoResult.Comment> comments) {
        // The adapter keeps the given list itself, and notifyDataSetChanged makes the ListView
        // re-read the count and rows.
        listAdapter.setObjects(comments);
        listAdapter.notifyDataSetChanged();
    }

    private void refreshView(ModuleInfoResult moduleInfo) {
        // A null comment list keeps the rows already shown, while the rank is applied on every
        // refresh.
        if (moduleInfo.getComments() != null) {
            refreshListView(moduleInfo.getComments());
        }
        ViewUtils.setRankView(new ImageView[]{star1, star2, star3, star4, star5}, moduleInfo.getRank());
    }

    /**
     * 初始化MediaPlayer
     */
    private void initMediaPlayer() {
        // Any previous player is released first, so each surface creation gets a fresh player. The
        // local file path is computed even for online playback.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        filename = storageDownloadSupport.getSaveFile()+ File.separator+moduleId+".mp4";
        try {
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Binding the display needs a live surface. That holds here because this method is
            // called from surfaceCreated.
            mediaPlayer.setDisplay(surfaceView.getHolder());

            // Source priority: the existing local file when offline, then playUrl, then a "no
            // video data" toast with no source set. The catch below shows the same toast if any
            // later step throws.
            if (isOffline && StringUtils.isNotEmpty(filename) && new File(filename).exists()) {
                mokBtmLinear.setVisibility(View.GONE);

                mediaPlayer.setDataSource(filename);
            } else if(StringUtils.isNotEmpty(playUrl)) {
                mokBtmLinear.setVisibility(View.VISIBLE);
                mediaPlayer.setDataSource(context, Uri.parse(playUrl));
            } else {
                Toast.makeText(context,"无视频数据",Toast.LENGTH_SHORT).show();
            }

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playImage.setImageResource(R.drawable.icon_control_play);
                }
            });
            // The loading image spins with a linear interpolator, so the rotation speed is
            // constant. onPrepared hides the image and stops the spin.
            loadImage.setVisibility(View.VISIBLE);

            Animation rotateAnimation = AnimationUtils.loadAnimation(context,R.anim.life_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            rotateAnimation.setInterpolator(lin);
            loadImage.startAnimation(rotateAnimation);

            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    logger.debug("mediaPlayer : onPrepared");
                    // Every prepare seeks to 1 ms. When a saved position exists, playback starts
                    // and jumps there: prosition 45000 resumes at 45 s. The position is then
                    // cleared so the next prepare starts at the beginning.
                    mediaPlayer.seekTo(1);
                    if (prosition > 0) {
                        play();
                        mediaPlayer.seekTo(prosition);
                        prosition = 0;
                    }
                	// The control bar appears only once the player is ready.
                	controlRel.setVisibility(View.VISIBLE);
                    loadImage.setVisibility(View.GONE);
                    loadImage.clearAnimation();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context,"无视频数据",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Start failures, such as calling start on a player that is not ready, are caught and shown as
     * a toast instead of ending the activity.
     */
    private void play() {

        try {
            mediaPlayer.start();
        } catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(context,"无视频数据",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back switches to portrait with the normal layout instead of leaving. Only
        // in portrait does back close the screen.
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            normalscreen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Ties the player's lifetime to the surface. Each new surface builds a player, and a destroyed
     * surface stops playback.
     */
    private final class SurceCallBack implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            initMediaPlayer();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The position is saved only if the player was playing. A paused video has no position
            // saved, so its next prepare starts at the beginning.
            if (mediaPlayer.isPlaying()) {
                prosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
            }
        }
    }

    /**
     * params[0] is the module id and params[1] is the token, the order both callers use. prompt
     * messages are ignored here, unlike in the submission tasks.
     */
    class FindModelTask extends AsyncTask<String, Object, Object> {

        @Override
        protected Object doInBackground(String... params) {
            // 获取模块详情
            learnServerManager.findModule(params[0], params[1], new LearnHttpCallback() {
                @Override
                public void callback(String result) {
                    // The JSON body is parsed with gson. A null result leaves the screen as it
                    // was; otherwise the view refresh is posted to the main thread.
                    final ModuleInfoResult moduleInfo = gson.fromJson(result, ModuleInfoResult.class);
                    if (moduleInfo != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshView(moduleInfo);
                            }
                        });
                    }
                }

                @Override
                public void error(final LearnException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,e.getDescription(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void prompt(String message) {

                }
            });

            return null;
        }
    }

    class PinlListAdapter extends BaseAdapter {

        /**
         * Starts empty. setObjects replaces this with the caller's list reference.
         */
        List<ModuleInfoResult.Comment> objects = new ArrayList<ModuleInfoResult.Comment>();

        public void setObjects(List<ModuleInfoResult.Comment> objects) {
            this.objects = objects;
        }

        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public Object getItem(int position) {
            return objects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All rows report id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ModuleInfoResult.Comment item = objects.get(position);

            PinlListItemView itemView;
            // Recycled rows are cast back to PinlListItemView. This holds because every row this
            // adapter creates is of that type.
            if (convertView != null) {
                itemView = (PinlListItemView) convertView;
            } else {
                itemView = new PinlListItemView(context);
            }

            // A null or empty user or content still sets empty text, so a recycled row never keeps
            // the previous comment's text.
            if (StringUtils.isNotEmpty(item.getUser())) {
                itemView.getNameText().setText(item.getUser());
            } else {
                itemView.getNameText().setText("");
            }

            if (StringUtils.isNotEmpty(item.getContent())) {
                itemView.getContentText().setText(item.getContent());
            } else {
                itemView.getContentText().setText("");
            }

            return itemView;
        }
    }
}
