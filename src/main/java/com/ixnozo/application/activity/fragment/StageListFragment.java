/*
 * Shows one school stage's course list, with filter tabs and a dialog for that stage's learning
 * requirements. onCreateView finds the views, sets up the header, list and tabs, and then every
 * onResume reads the stage name and grade from the arguments and reloads. The tabs and
 * pull-to-refresh start AsyncTasks that read the shared grade and type fields and send a request
 * through LearnServerManager. Replies are parsed with Gson and handed to the main thread through
 * handlerUI. There they update the adapter, and course lists are also saved through CourseManager.
 */
package com.ixnozo.application.activity.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixnozo.application.IConstant;
import com.ixnozo.application.R;
import com.ixnozo.application.activity.HomeActivity;
import com.ixnozo.application.activity.account.LoginActivity;
import com.ixnozo.application.exception.LearnException;
import com.ixnozo.application.manager.ColorManager;
import com.ixnozo.application.manager.LearnHttpCallback;
import com.ixnozo.application.manager.LearnServerManager;
import com.ixnozo.application.manager.ManagerFactory;
import com.ixnozo.application.manager.PreferenceKeyManager;
import com.ixnozo.application.manager.ResourceManager;
import com.ixnozo.application.manager.cache.ImageCacheLoader;
import com.ixnozo.application.model.result.Course;
import com.ixnozo.application.model.result.CourseResult;
import com.ixnozo.application.model.result.LearnClaim;
import com.ixnozo.application.sql.manager.CourseManager;
import com.ixnozo.application.ui.adapter.GradeListAdapter;
import com.ixnozo.application.ui.listener.OnRefreshListener;
import com.ixnozo.application.ui.view.HeaderView;
import com.ixnozo.application.ui.view.RefreshListView;
import com.ixnozo.application.util.DialogFactory;
import com.ixnozo.application.util.Log;
import com.ixnozo.foundation.apache.lang.StringUtils;

import java.util.List;

public class StageListFragment extends ListFragment {

    private Log logger = Log.build(StageListFragment.class);
    private View view;
    private Context context;
    private LearnServerManager learnServerManager;
    private Gson gson;
    private CourseManager courseManager;
    private Handler handlerUI;
    private GradeListAdapter listAdapter;
    private RefreshListView refreshListView;
    private ImageCacheLoader imageCacheLoader;
    private ResourceManager resourceManager;
    private PreferenceKeyManager preferenceKeyManager;
    private ColorManager colorManager;
    // 标题
    private HeaderView headerView;
    /**
     * Default header text, kept until initContent finds arguments; setupHeaderView shows this
     * value before onResume replaces it.
     */
    private String title = "小学";
    // 界面
    private int type = 0;
    /**
     * Index of the highlighted tab (0 all, 1 select, 2 must), so tapping the tab that is already
     * highlighted neither restyles nor reloads. The fourth tab never changes it.
     */
    private int checkType = 0;
    private RelativeLayout typeAllRel;
    private RelativeLayout typeXuanRel;
    private RelativeLayout typeBiRel;
    private RelativeLayout typeYaoRel;
    private ImageView typeAllImage;
    private ImageView typeXuanImage;
    private ImageView typeBiImage;
    private ImageView typeYaoImage;
    private TextView typeAllText;
    private TextView typeXuanText;
    private TextView typeBiText;
    private TextView typeYaoText;
    /**
     * Read from the arguments in initContent and stays 0 until then; the tab handlers map it to a
     * type, and both request tasks send it.
     */
    private int grade;

    /**
     * Only managers that need no Context are fetched here, because the fragment has no activity
     * yet; the Context-bound helpers are built in onCreateView.
     */
    public StageListFragment() {
        this.learnServerManager = ManagerFactory.getInstance().getLearnServerManager();
        this.gson = new Gson();
        this.courseManager = ManagerFactory.getInstance().getCourseManager();
        this.resourceManager = ResourceManager.getInstance();
        this.preferenceKeyManager = ManagerFactory.getInstance().getPreferenceKeyManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.stage_list_fragment, null);
        // Used later by the adapter, the image loader, dialogs, toasts and the login Intent, so it
        // must be set before the setup methods below run.
        this.context = getActivity();
        this.imageCacheLoader = new ImageCacheLoader(context);
        this.colorManager = ColorManager.getInstance();
        // Created on the main thread here, so each Runnable the task callbacks post to it runs on
        // the UI thread, where views may be touched.
        this.handlerUI = new Handler();
        // initView must run first because every following setup method uses the view fields it
        // fills.
        initView();
        setupHeaderView();
        setupList();
        setupTypeView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the fragment always reloads the list with the
        // current grade and type and shows a progress dialog.
        initContent();
    }

    private void initContent() {
        Bundle bundle = getArguments();
        // Without arguments, the default title and a grade of 0 stay in place, and the request is
        // sent with grade 0.
        if (bundle != null) {
            title = bundle.getString("intent_stage_name");
            grade = bundle.getInt("intent_grade");
        }
        // The header text is set again because setupHeaderView ran in onCreateView, before the
        // arguments were read.
        headerView.getMiddleText().setText(title);
        // type is not reset here, so a reload after resuming keeps the filter of the tab chosen
        // last.
        new FindContentProgressTask().execute();
    }

    private void initView() {
        headerView = (HeaderView) view.findViewById(R.id.header_view);
        // ListFragment looks up its list through android.R.id.list, so the RefreshListView must
        // carry that id in the layout.
        refreshListView = (RefreshListView) view.findViewById(android.R.id.list);
        typeAllRel = (RelativeLayout) view.findViewById(R.id.stage_type_all_rel);
        typeXuanRel = (RelativeLayout) view.findViewById(R.id.stage_type_xuan_rel);
        typeBiRel = (RelativeLayout) view.findViewById(R.id.stage_type_bi_rel);
        typeYaoRel = (RelativeLayout) view.findViewById(R.id.stage_type_yao_rel);
        typeAllImage = (ImageView) view.findViewById(R.id.stage_type_all_image);
        typeXuanImage = (ImageView) view.findViewById(R.id.stage_type_xuan_image);
        typeBiImage = (ImageView) view.findViewById(R.id.stage_type_bi_image);
        typeYaoImage = (ImageView) view.findViewById(R.id.stage_type_yao_image);
        typeAllText = (TextView) view.findViewById(R.id.stage_type_all_text);
        typeXuanText = (TextView) view.findViewById(R.id.stage_type_xuan_text);
        typeBiText = (TextView) view.findViewById(R.id.stage_type_bi_text);
        typeYaoText = (TextView) view.findViewById(R.id.stage_type_yao_text);

    }

    private void setupHeaderView() {
        // The colour comes from ColorManager as a colour string; Color.parseColor throws
        // IllegalArgumentException if it cannot parse it.
        headerView.getHeaderRel().setBackgroundColor(
                Color.parseColor(colorManager.getColors().getTabBarItemTitleHighlightColor()));
        headerView.getMiddleText().setText(title);
        // Placeholder avatar, passed to the image loader for use in place of the downloaded
        // picture.
        Bitmap photoBitmap = resourceManager.getResourceBitmap("login_icon@3x.png");
        // A stored avatar URL is loaded into the right image; a blank one shows the placeholder
        // directly.
        if (StringUtils.isNotBlank(preferenceKeyManager.getAccountSettings().avatar().get())) {
            imageCacheLoader.downLoad(preferenceKeyManager.getAccountSettings().avatar().get(),
                    headerView.getRightImage(), photoBitmap);
        }
        else {
            headerView.getRightImage().setImageBitmap(resourceManager.getResourceBitmap("login_icon@3x.png"));
        }
        headerView.getMiddleImage().setVisibility(View.GONE);
        // The cast requires the host activity to be a HomeActivity; any other host would throw
        // ClassCastException on tap.
        headerView.getLeftImage().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((HomeActivity) getActivity()).showLeft();
            }
        });
        headerView.getRightImage().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A non-blank stored token counts as logged in and opens the right panel;
                // otherwise the login screen is started.
                if (StringUtils.isNotBlank(preferenceKeyManager.getAccountSettings().token().get())) {
                    ((HomeActivity) getActivity()).showRight();
                }
                else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });
    }

    private void setupTypeView() {
        typeAllRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 0 is the "all" filter for every grade, independent of the grade mapping used by
                // the other tabs. Every tab sets type before starting the task, which reads it on
                // a worker thread.
                type = 0;
                // Only a change of tab restyles the four tabs and reloads. Setting type before
                // this check keeps it correct even when the tab was already selected.
                if (checkType != 0) {
                    typeAllText.setTextColor(getResources().getColor(R.color.top_bar_color));
                    typeXuanText.setTextColor(getResources().getColor(R.color.light_gray));
                    typeBiText.setTextColor(getResources().getColor(R.color.light_gray));
                    typeYaoText.setTextColor(getResources().getColor(R.color.light_gray));
                    typeAllImage.setVisibility(View.VISIBLE);
                    typeXuanImage.setVisibility(View.GONE);
                    typeBiImage.setVisibility(View.GONE);
                    typeYaoImage.setVisibility(View.GONE);
                    new FindContentProgressTask().execute();
                }
                checkType = 0;
            }
        });
        typeXuanRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Maps the stage to its select filter. For example, grade GRADE_PRI gives
                // TYPE_PRI_SELECT. A grade matching none of the cases leaves type at its previous
                // value.
                switch (grade) {
                    case IConstant.Type.GRADE_PRI:
                        type = IConstant.Type.TYPE_PRI_SELECT;
                        break;
                    case IConstant.Type.GRADE_JUN:
                        type = IConstant.Type.TYPE_JUN_SELECT;
                        break;
                    case IConstant.Type.GRADE_SEN:
                        type = IConstant.Type.TYPE_SEN_SELECT;
                        break;
                }
                if (checkType != 1) {
                    typeAllText.setTextColor(getResources().getColor(R.color.light_gray));
                    typeXuanText.setTextColor(getResources().getColor(R.color.top_bar_color));
                    typeBiText.setTextColor(getResources().getColor(R.color.light_gray));
                    typeYaoText.setTextColor(getResources().getColor(R.color.light_gray));
                    typeAllImage.setVisibility(View.GONE);
                    typeXuanImage.setVisibility(View.VISIBLE);
                    typeBiImage.setVisibility(View.GONE);
                    typeYaoImage.setVisibility(View.GONE);
                    new FindContentProgressTask().execute();
                }
                // Recorded after the check, so the next tap on this tab is a no-op.
                checkType = 1;
            }
        });
        typeBiRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same mapping as the select tab, but to the must constants. For example,
                // GRADE_SEN gives TYPE_SEN_MUST.
                switch (grade) {
                    case IConstant.Type.GRADE_PRI:
                        type = IConstant.Type.TYPE_PRI_MUST;
                        break;
                    case IConstant.Type.GRADE_JUN:
                        type = IConstant.Type.TYPE_JUN_MUST;
                        break;
                    case IConstant.Type.GRADE_SEN:
                        type = IConstant.Type.TYPE_SEN_MUST;
                        break;
                }
                if (checkType != 2) {
                    typeAllText.setTextColor(getResources().getColor(R.color.light_gray));
                    typeXuanText.setTextColor(getResources().getColor(R.color.light_gray));
                    typeBiText.setTextColor(getResources().getColor(R.color.top_bar_color));
                    typeYaoText.setTextColor(getResources().getColor(R.color.light_gray));
                    typeAllImage.setVisibility(View.GONE);
                    typeXuanImage.setVisibility(View.GONE);
                    typeBiImage.setVisibility(View.VISIBLE);
                    typeYaoImage.setVisibility(View.GONE);
                    new FindContentProgressTask().execute();
                }
                checkType = 2;
            }
        });
        typeYaoRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This tab changes neither type, checkType nor the highlight; each tap fetches and
                // shows the requirements dialog again.
                new GetLearnClaimTask().execute();
            }
        });
    }

    private void setupList() {
        listAdapter = new GradeListAdapter(context);
        refreshListView.setAdapter(listAdapter);
        // Pull-to-refresh uses FindContentTask, which shows no progress dialog but ends the
        // refresh indicator in onPostExecute; load-more does nothing.
        refreshListView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                new FindContentTask().execute();
            }

            @Override
            public void onLoadMoring() {

            }
        }, 12);
    }

    private void refreshList(List<Course> courses) {
        // A null course list leaves the current rows in place, while an empty list clears them.
        if (courses != null) {
            listAdapter.setObjects(courses);
            listAdapter.notifyDataSetChanged();
        }
    }

    private void refreshLearnClaim(String content) {
        // Confirm dialog titled with the requirements heading; its single button only closes it.
        Dialog dialog = DialogFactory.createConfirmDialog(context, "学习要求", content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, "确定");
        dialog.show();
    }

    /**
     * Pull-to-refresh variant of the course request. It differs from FindContentProgressTask only
     * in ending the list's refresh state instead of closing a dialog.
     */
    class FindContentTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            String token = preferenceKeyManager.getAccountSettings().token().get();
            // Sends the current grade and type plus the fixed "1" and "20" arguments; prompt and
            // error are ignored, so a failure leaves the list unchanged.
            learnServerManager.findCoursesToCourseware(token, String.valueOf(grade), String.valueOf(type), "1",
                    "20", new LearnHttpCallback() {
                        @Override
                        public void prompt(String message) {

                        }

                        @Override
                        public void callback(String result) {
                            // Gson returns null for a null or empty result string, which the check
                            // below turns into no update.
                            final CourseResult courseResult = gson.fromJson(result, CourseResult.class);
                            if (courseResult != null) {
                                handlerUI.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The adapter is updated first and the same courses are
                                        // then saved through courseManager, both on the main
                                        // thread.
                                        refreshList(courseResult.getCourses());
                                        // 缓存到数据库
                                        courseManager.saveCourses(courseResult.getCourses());
                                    }
                                });
                            }
                        }

                        @Override
                        public void error(LearnException learnException) {

                        }
                    });
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Called once doInBackground returns, so the refresh indicator ends then, independent
            // of when the posted list update runs.
            refreshListView.onRefreshFinish();
        }
    }

    class FindContentProgressTask extends AsyncTask<Object, Object, Object> {

        /**
         * Each execution owns its own dialog, so overlapping reloads each show and close their
         * own.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogFactory.createProgressDialog(context, "正在加载...");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            String token = preferenceKeyManager.getAccountSettings().token().get();
            // Same request as FindContentTask; the tab handlers and onResume choose this variant
            // for the visible loading dialog.
            learnServerManager.findCoursesToCourseware(token, String.valueOf(grade), String.valueOf(type), "1",
                    "20", new LearnHttpCallback() {
                        @Override
                        public void prompt(String message) {

                        }

                        @Override
                        public void callback(String result) {
                            final CourseResult courseResult = gson.fromJson(result, CourseResult.class);
                            if (courseResult != null) {
                                handlerUI.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshList(courseResult.getCourses());
                                        // 缓存到数据库
                                        courseManager.saveCourses(courseResult.getCourses());
                                    }
                                });
                            }
                        }

                        @Override
                        public void error(LearnException learnException) {

                        }
                    });
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Closes this task's dialog after doInBackground returns; the list update itself comes
            // from the posted Runnable.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    class GetLearnClaimTask extends AsyncTask<Object, Object, Object> {

        /**
         * This task has no onPostExecute, so the dialog is closed only inside the callbacks below,
         * each of which does so on the main thread.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogFactory.createProgressDialog(context, "正在加载...");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The grade is passed as an int; type plays no part in the requirements request.
            learnServerManager.getLearningClaim(grade, new LearnHttpCallback() {
                public void callback(String result) {
                    final LearnClaim learnClaim = gson.fromJson(result, LearnClaim.class);
                    // The dialog is shown only for a parsed claim with non-empty content;
                    // otherwise the loading dialog is simply closed.
                    if (learnClaim != null && StringUtils.isNotEmpty(learnClaim.getContent())) {
                        handlerUI.post(new Runnable() {
                            @Override
                            public void run() {
                                // The loading dialog is closed before the requirements dialog
                                // opens, so the two never overlap.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                refreshLearnClaim(learnClaim.getContent());
                            }
                        });
                    } else {
                        // nothing to show, just close the loading dialog
                        handlerUI.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }
                }

                // A request failure closes the loading dialog and shows the exception's
                // description as a short toast.
                public void error(final LearnException e) {
                    handlerUI.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(context, e.getDescription(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // Server messages end the request the same way: the loading dialog closes and the
                // message is shown as a toast.
                public void prompt(final String message) {
                    handlerUI.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            return null;
        }
    }
}
