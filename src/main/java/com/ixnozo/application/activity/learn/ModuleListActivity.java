/*
 * Shows the modules of one course in a pull-to-refresh list and lets a signed-in user pick modules
 * to store offline. doOnCreate reads the course id and title from the intent and builds the views,
 * header and adapter, then starts findModuleTask, whose server callback posts the parsed modules
 * through handlerUI to refreshList. The header download icon toggles choose mode, in which the
 * adapter reports selected ids into choosedModuleIds. The confirm button then runs
 * startDownloadModule, which records each new module, seeds its progress in DownloadCacheManager
 * and hands its URL to StorageDownloadSupport; finished zip packages are unpacked on a background
 * task.
 */
package com.ixnozo.application.activity.learn;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixnozo.application.R;
import com.ixnozo.application.activity.BaseActivity;
import com.ixnozo.application.exception.LearnException;
import com.ixnozo.application.listener.ChooseListener;
import com.ixnozo.application.manager.LearnHttpCallback;
import com.ixnozo.application.manager.StorageDownloadSupport;
import com.ixnozo.application.manager.StorageWriteSupport;
import com.ixnozo.application.manager.cache.CacheManager;
import com.ixnozo.application.manager.cache.DownloadCacheManager;
import com.ixnozo.application.model.ScormModule;
import com.ixnozo.application.model.result.Course;
import com.ixnozo.application.model.result.Module;
import com.ixnozo.application.model.result.ModuleResult;
import com.ixnozo.application.sql.manager.CourseManager;
import com.ixnozo.application.sql.manager.impl.CourseManagerImpl;
import com.ixnozo.application.ui.adapter.DetailItemAdapter;
import com.ixnozo.application.ui.listener.OnRefreshListener;
import com.ixnozo.application.ui.view.HeaderView;
import com.ixnozo.application.ui.view.RefreshListView;
import com.ixnozo.foundation.apache.lang.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModuleListActivity extends BaseActivity{

    /**
     * The title default survives only when getIntent returns null; otherwise createIntent
     * overwrites it with the extra, which is null if that extra is absent.
     */
    private String courseId , title = "公共安全（小学低年级）";

    private CacheManager cacheManager = CacheManager.getInstance();

    private CourseManager courseManager;
    private StorageDownloadSupport storageDownloadSupport;
    private DownloadCacheManager downloadCacheManager;
    private Handler handlerUI;

    private String token;

    private Course course;
    private HeaderView headerView;
    private ImageView showDownImage;
    private RefreshListView refreshListView;
    private DetailItemAdapter listAdapter;
    /**
     * Replaced by refreshList with each server list; toggleChooseMode rebinds it to the adapter
     * and startDownloadModule maps chosen ids back to Module objects through it.
     */
    private List<Module> modules = new ArrayList<Module>();

    /**
     * True while rows show selection controls; only toggleChooseMode flips it.
     */
    private boolean chooseMode;
    /**
     * Replaced as a whole on every adapter selection callback, and cleared with the adapter's
     * selection whenever choose mode is toggled.
     */
    private Set<String> choosedModuleIds = new HashSet<String>();
    /**
     * The container is visible only in choose mode, so the confirm button can only be pressed
     * then.
     */
    private View sureDownloadButtonContainer, sureDownloadButton;
    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        setContentView(R.layout.learn_type_list_activity);
        // Must be set before the managers, handler and adapter below are built, since each of them
        // receives it.
        context = this;
        courseManager = new CourseManagerImpl(context);
        downloadCacheManager = DownloadCacheManager.getInstance(context);
        handlerUI = new Handler();
        // Runs before setupHeaderView and setListView because both read title, and before the
        // request below because that needs courseId.
        createIntent();
        storageDownloadSupport = new StorageDownloadSupport(context, "lixian");
        // Captured once and reused by every pull-to-refresh; the header download icon rereads it
        // on each tap instead.
        token = preferenceKeyManager.getAccountSettings().token().get();
        initView();
        setupHeaderView();
        setListView();
        // Without a course id no request is sent and the list stays empty.
        if (StringUtils.isNotEmpty(courseId)) new findModuleTask().execute(courseId, token);
    }

    private void createIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            courseId = intent.getStringExtra("intent_module_id");
            title = intent.getStringExtra("intent_module_name");
            course = cacheManager.getCourseById(courseId);
        }
    }

    private void initView() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        showDownImage = (ImageView) findViewById(R.id.detail_showdown_image);
        refreshListView = (RefreshListView) findViewById(android.R.id.list);
        showDownImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the same id and title extras this screen was opened
                // with.
                Intent intent = new Intent(context, CourseDetailActivity.class);
                intent.putExtra("intent_module_id", courseId);
                intent.putExtra("intent_module_name", title);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_bottom_in, 0);
            }
        });
        showDownImage.setImageBitmap(resourceManager.getResourceBitmap("fold_arrow_icon@3x.png"));

        sureDownloadButtonContainer = findViewById(R.id.sureDownloadButtonContainer);
        sureDownloadButton = findViewById(R.id.sureDownloadButton);
        sureDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With nothing selected, only a hint is shown and choose mode stays on.
                if (choosedModuleIds.isEmpty()) Toast.makeText(context, "请选择需要离线的课程模块", Toast.LENGTH_SHORT).show();
                else {
                    startDownloadModule();
                }
            }
        });
    }

    /**
     * Each call flips the mode and empties the selection, so entering or leaving always starts
     * with no ids chosen. The selection listener is attached only on entry. In choose mode the
     * right text is shown and the download icon hidden; leaving reverses both.
     */
    private void toggleChooseMode() {
        chooseMode = !chooseMode;
        listAdapter.setChoose(chooseMode);
        choosedModuleIds.clear();
        if (chooseMode) {
            listAdapter.setChooseListener(new ChooseListener() {
                @Override
                public void selectId(List<String> selectIds) {
                    choosedModuleIds.clear();
                    choosedModuleIds.addAll(selectIds);
                }
            });
        }
        // Rebinding redraws every row with or without its selection controls.
        listAdapter.setObjects(modules);
        listAdapter.notifyDataSetChanged();
        sureDownloadButtonContainer.setVisibility(chooseMode ? View.VISIBLE : View.GONE);
        headerView.getRightText2().setVisibility(chooseMode ? View.VISIBLE : View.GONE);
        headerView.getRightImage2().setVisibility(chooseMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Forcing true first means the toggle always ends with choose mode off, whatever the current
     * state.
     */
    private void unchoose() {
        chooseMode = true;
        toggleChooseMode();
    }

    private void setupHeaderView() {
        // Color.parseColor throws IllegalArgumentException if the configured colour string is not
        // in a format it accepts.
        headerView.getHeaderRel().setBackgroundColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleHighlightColor()));
        headerView.getMiddleText().setText(title);
        headerView.getMiddleImage().setVisibility(View.GONE);
        headerView.getLeftImage().setImageBitmap(resourceManager.getResourceBitmap("back_icon.png"));
        headerView.getRightImage2().setVisibility(View.VISIBLE);
        headerView.getRightImage().setVisibility(View.GONE);
        headerView.getRightImage2().setImageBitmap(resourceManager.getResourceBitmap("download_icon@3x.png"));
        headerView.getMiddleText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        headerView.getLeftImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerView.getRightImage2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reread on every tap, so a login made after the screen opened is picked up;
                // without a token the login screen opens instead of choose mode.
                String token = preferenceKeyManager.getAccountSettings().token().get();
                if (StringUtils.isEmpty(token)) startLoginActivity();
                else toggleChooseMode();
            }
        });
        headerView.getRightText2().setBackgroundResource(R.drawable.shape_choose_view_black_bg);
        headerView.getRightText2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChooseMode();
            }
        });
    }

    /**
     * Queues every chosen module that is not stored yet. A module already stored is skipped with a
     * hint, and choose mode ends once the rest are queued.
     */
    private void startDownloadModule() {

        // Walking modules rather than the id set keeps list order and drops any chosen id that is
        // not in the current list.
        List<Module> waitDownLists = new ArrayList<Module>();
        for (Module module : modules) {

            String moduleId = module.getId();
            if (choosedModuleIds.contains(moduleId)) waitDownLists.add(module);
        }

        // If no chosen id matches a current module, nothing is queued and choose mode stays on.
        if (!waitDownLists.isEmpty()) {

            for (final Module module : waitDownLists) {

                final String moduleId = module.getId();
                boolean isModuleExit = courseManager.checkModuleExitById(moduleId);
                if (isModuleExit) {
                    Toast.makeText(context, module.getTitle() + ",已经下载过了", Toast.LENGTH_SHORT).show();
                    continue;
                } else
                    Toast.makeText(context, module.getTitle() + ",加入下载列表...", Toast.LENGTH_SHORT).show();

                // The module is inserted before its download starts; failure and cancel delete it
                // again by id, so checkModuleExitById will not skip it on a later attempt.
                courseManager.insertModule(module);
                // Every new module starts at 0; only one with a download URL is raised to 1 and
                // given a task, so a module without a URL stays inserted at 0.
                downloadCacheManager.putPercents(moduleId, 0);

                if (StringUtils.isNotEmpty(module.getDownloadUrl())) {

                    // type 1 is a zipped SCORM package, anything else a video
                    String extension = module.getType() == 1 ? ".zip" : ".mp4";
                    downloadCacheManager.putPercents(moduleId, 1);
                    storageDownloadSupport.startTask(module.getDownloadUrl(), moduleId, extension, moduleId, new StorageWriteSupport.StorageDownloadListener() {

                        @Override
                        public void success(File file) {
                            // Only packages of type 1 (<id>.zip) are unzipped. Videos are used as
                            // downloaded. The support keeps only the last queued listener, so the
                            // file, not this module, names the module.
                            String name = file.getName();
                            if (name.endsWith(".zip"))
                                new UnzipAsyncTask(name.substring(0, name.length() - 4)).execute();
                        }

                        @Override
                        public void failure(String id) {
                            courseManager.deleteModule(id);
                        }

                        @Override
                        public void cancel(String id) {
                            courseManager.deleteModule(id);
                        }

                        @Override
                        public void percent(String id, int percent) {
                            // Progress is stored per id, so each module's percentage can be
                            // tracked separately.
                            downloadCacheManager.putPercents(id, percent);
                        }

                        @Override
                        public void failure() {

                        }

                        @Override
                        public void cancel() {

                        }

                        @Override
                        public void percent(int percent) {

                        }

                    });
                }
            }

            // Choose mode ends after the loop even when every chosen module was skipped as already
            // stored.
            unchoose();
            return;
        }
    }

    private void setListView() {
        listAdapter = new DetailItemAdapter(context);
        listAdapter.setCourseTitle(title);
        refreshListView.setAdapter(listAdapter);
        refreshListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reuses the token captured in doOnCreate, not a freshly read one.
                if (StringUtils.isNotEmpty(courseId)) new findModuleTask().execute(courseId, token);
            }

            @Override
            public void onLoadMoring() {

            }
        }, 13);
    }

    /**
     * A null list keeps the previous rows. The new list is shared by reference between this field
     * and the adapter.
     */
    private void refreshList(List<Module> modules) {
        if (modules != null) {
            this.modules = modules;
            listAdapter.setObjects(modules);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * doInBackground only issues the request and returns null. Parsed modules and error messages
     * are posted through handlerUI, so refreshList and the Toast run on the UI thread that created
     * that handler in doOnCreate.
     */
    class findModuleTask extends AsyncTask<String, Object, Object> {

        @Override
        protected Object doInBackground(String... params) {

            learnServerManager.findCourseModules(params[0], params[1], new LearnHttpCallback() {
                @Override
                public void callback(String body) {
                    // A null result, which Gson returns for an empty body, leaves the list as it
                    // was.
                    final ModuleResult moduleResult = gson.fromJson(body, ModuleResult.class);
                    if (moduleResult != null) {
                        handlerUI.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshList(moduleResult.getModules());
                            }
                        });
                    }
                }

                @Override
                public void error(final LearnException learnException) {
                    handlerUI.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, learnException.getDescription(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void prompt(String message) {

                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Ends the pull-to-refresh indicator whether the request succeeded, failed or is still
            // delivering its callback.
            refreshListView.onRefreshFinish();
        }
    }

    /**
     * Builds a ScormModule for the id taken from the file name and unzips it off the UI thread;
     * the Boolean result is not acted on.
     */
    private class UnzipAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private ScormModule module;

        public UnzipAsyncTask(String moduleId) {
            this.module = new ScormModule(context, moduleId);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            return module.unzip();
        }

        @Override
        protected void onPostExecute(Boolean result) {

        }
    }

}
