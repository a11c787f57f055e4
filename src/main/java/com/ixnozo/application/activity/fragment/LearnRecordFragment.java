/*
 * Shows a learner's course footprint and study progress in two switchable panels of one fragment
 * view. onCreateView binds the views, wires the header, panel and level listeners, attaches an
 * empty list adapter, then starts FindFootprintTask with the stored token. That task asks
 * LearnServerManager for footprint and progress data, parses each reply with Gson, and posts the
 * view updates through handlerUI to the main thread. The parsed footprint is kept in
 * footprintResult, so the three level tabs can later swap the list between its primary, junior and
 * senior course lists without a new request. titleChoose records which of these lists should be
 * shown.
 */
package com.ixnozo.application.activity.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixnozo.application.R;
import com.ixnozo.application.activity.HomeActivity;
import com.ixnozo.application.activity.account.LoginActivity;
import com.ixnozo.application.activity.learn.LearnRecordDetailActivity;
import com.ixnozo.application.exception.LearnException;
import com.ixnozo.application.manager.ColorManager;
import com.ixnozo.application.manager.LearnHttpCallback;
import com.ixnozo.application.manager.LearnServerManager;
import com.ixnozo.application.manager.ManagerFactory;
import com.ixnozo.application.manager.PreferenceKeyManager;
import com.ixnozo.application.manager.ResourceManager;
import com.ixnozo.application.manager.cache.ImageCacheLoader;
import com.ixnozo.application.model.result.CourseFootprint;
import com.ixnozo.application.model.result.CourseFootprintResult;
import com.ixnozo.application.model.result.StudyProgressResult;
import com.ixnozo.application.ui.view.CircleImageView;
import com.ixnozo.application.ui.view.HeaderView;
import com.ixnozo.application.ui.view.LearnJiluItemView;
import com.ixnozo.application.ui.view.RoundProgressBar;
import com.ixnozo.application.util.DeviceUtils;
import com.ixnozo.application.util.DialogFactory;
import com.ixnozo.foundation.apache.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LearnRecordFragment extends Fragment {

    private Context context;
    private View view;
    private ImageCacheLoader imageCacheLoader;
    private ResourceManager resourceManager = ResourceManager.getInstance();
    private HeaderView headerView;
    private RelativeLayout learnJiluRel, learnQinkRel;
    private RelativeLayout typeJiluRel, typeQinkRel;
    private TextView typeJiluText, typeQinkText;
    private ImageView typeJiluImage, typeQinkImage;
    private TextView titlePryText, titleJunText, titleSenText;
    /**
     * Which top panel is showing: 0 for the jilu panel (learnJiluRel), 1 for the qink panel
     * (learnQinkRel). The panel listeners compare against it, so a repeated tap skips the
     * restyling.
     */
    private int typeChoose = 0;
    /**
     * Selected course level for the list: 0 primary, 1 junior, 2 senior. Both the level tabs and
     * the footprint callback read it, so a level chosen before the data arrives still decides
     * which list is filled first.
     */
    private int titleChoose = 0;
    private ColorManager colorManager;

    private ListView listView;
    private LearnJiluAdapter listAdapter;

    private RoundProgressBar roundProgressBar;
    private TextView creditText, bixiuText, xuanxiuText;
    private ProgressBar creditPro, bixiuPro, xuanxiuPro;
    private CircleImageView qinkImage;

    private String token;

    private TextView bixiuProText, xuanxiuProText;

    private ProgressDialog progressDialog;

    private LearnServerManager learnServerManager;
    private PreferenceKeyManager preferenceKeyManager;

    /**
     * Last parsed footprint reply, null until the request callback assigns it. It is written on
     * the callback's thread and read on the main thread by the level listeners and the posted
     * runnables.
     */
    private CourseFootprintResult footprintResult;

    /**
     * Created in onCreateView without a Looper argument, so it binds to the main thread's looper;
     * the callbacks post through it before touching views.
     */
    private Handler handlerUI;

    private Gson gson = new Gson();

    public LearnRecordFragment() {
        // The managers are fetched in the constructor so they exist before onCreateView reads the
        // token from preferenceKeyManager.
        learnServerManager = ManagerFactory.getInstance().getLearnServerManager();
        preferenceKeyManager = ManagerFactory.getInstance().getPreferenceKeyManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.learn_qink_fragment, null);
        imageCacheLoader = new ImageCacheLoader(context);
        colorManager = ColorManager.getInstance();
        handlerUI = new Handler();
        // The token is read once here and handed to the task. The right-image listener reads it
        // again at tap time, so a later login is seen there but not by this fetch.
        token = preferenceKeyManager.getAccountSettings().token().get();

        // initView must run first, because every setup method below dereferences the views it
        // binds.
        initView();
        setupHeaderView();
        setupTypeView();
        setupListView();

        setupJinduView();

        // Started after setupListView so that listAdapter exists by the time any posted refresh
        // calls refreshListView.
        new FindFootprintTask().execute(token);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {

        headerView = (HeaderView) view.findViewById(R.id.header_view);
        learnJiluRel = (RelativeLayout) view.findViewById(R.id.learn_jilu_rel);
        learnQinkRel = (RelativeLayout) view.findViewById(R.id.learn_qink_rel);

        typeJiluRel = (RelativeLayout) view.findViewById(R.id.learn_top_jilu_rel);
        typeQinkRel = (RelativeLayout) view.findViewById(R.id.learn_top_qink_rel);

        typeJiluText = (TextView) view.findViewById(R.id.learn_top_jilu_text);
        typeQinkText = (TextView) view.findViewById(R.id.learn_top_qink_text);

        typeJiluImage = (ImageView) view.findViewById(R.id.learn_top_jilu_image);
        typeQinkImage = (ImageView) view.findViewById(R.id.learn_top_qink_image);

        titlePryText = (TextView) view.findViewById(R.id.learn_title_pry_text);
        titleJunText = (TextView) view.findViewById(R.id.learn_title_jun_text);
        titleSenText = (TextView) view.findViewById(R.id.learn_title_sen_text);

        listView = (ListView) view.findViewById(R.id.list);

        roundProgressBar = (RoundProgressBar) view.findViewById(R.id.round_progress);
        creditText = (TextView) view.findViewById(R.id.learn_credit_des);
        bixiuText = (TextView) view.findViewById(R.id.learn_bixiu_des);
        xuanxiuText = (TextView) view.findViewById(R.id.learn_xuan_des);
        creditPro = (ProgressBar) view.findViewById(R.id.learn_credit_progress);
        bixiuPro = (ProgressBar) view.findViewById(R.id.learn_bixiu_progress);
        xuanxiuPro = (ProgressBar) view.findViewById(R.id.learn_xuan_progress);
        qinkImage = (CircleImageView) view.findViewById(R.id.qingk_pro_image);

        bixiuProText = (TextView) view.findViewById(R.id.bixiu_pro_text);
        xuanxiuProText = (TextView) view.findViewById(R.id.xuanxiu_pro_text);
    }

    private void setupHeaderView() {
        // Color.parseColor throws IllegalArgumentException if the configured colour string is not
        // a valid colour.
        headerView.getHeaderRel().setBackgroundColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleHighlightColor()));
        headerView.getMiddleImage().setVisibility(View.GONE);
        Bitmap photoBitmap = resourceManager.getResourceBitmap("login_icon@3x.png");
        // With a non-blank avatar URL, the image is loaded through the cache with the bundled
        // login icon also passed in. Otherwise the icon is set directly.
        if (StringUtils.isNotBlank(preferenceKeyManager.getAccountSettings().avatar().get())) {
            imageCacheLoader.downLoad(preferenceKeyManager.getAccountSettings().avatar().get(),
                    headerView.getRightImage(), photoBitmap);
        } else {
            headerView.getRightImage().setImageBitmap(resourceManager.getResourceBitmap("login_icon@3x.png"));
        }

        headerView.getMiddleText().setText("学习情况");

        headerView.getLeftImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).showLeft();
            }
        });

        headerView.getRightImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in state is judged by a non-blank token at tap time: a token opens
                // HomeActivity's right side, and no token opens LoginActivity.
                if (StringUtils.isNotBlank(preferenceKeyManager.getAccountSettings().token().get())) {
                    ((HomeActivity)getActivity()).showRight();
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });
    }

    private void setupTypeView() {
        typeJiluRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Colours and visibility change only on an actual switch: the jilu text, marker
                // image and panel are shown, and the qink ones are greyed or hidden.
                if (typeChoose != 0) {
                    typeJiluText.setTextColor(getResources().getColor(R.color.top_bar_color));
                    typeQinkText.setTextColor(getResources().getColor(R.color.light_gray));
                    typeJiluImage.setVisibility(View.VISIBLE);
                    typeQinkImage.setVisibility(View.GONE);
                    learnJiluRel.setVisibility(View.VISIBLE);
                    learnQinkRel.setVisibility(View.GONE);
                }
                typeChoose = 0;
            }
        });

        typeQinkRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the jilu handler: highlights the qink tab and shows learnQinkRel
                // instead.
                if (typeChoose != 1) {
                    typeJiluText.setTextColor(getResources().getColor(R.color.light_gray));
                    typeQinkText.setTextColor(getResources().getColor(R.color.top_bar_color));
                    typeJiluImage.setVisibility(View.GONE);
                    typeQinkImage.setVisibility(View.VISIBLE);
                    learnJiluRel.setVisibility(View.GONE);
                    learnQinkRel.setVisibility(View.VISIBLE);
                }
                typeChoose = 1;

            }
        });

        titlePryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backgrounds change only when the level changes, but the list is refreshed on
                // every tap, including a repeated one.
                if (titleChoose != 0) {
                    titlePryText.setBackgroundResource(R.color.top_bar_color);
                    titleJunText.setBackgroundResource(R.color.light_gray);
                    titleSenText.setBackgroundResource(R.color.light_gray);
                }
                titleChoose = 0;
                // Before the footprint reply is parsed there is nothing to show, so the tap only
                // records the level; the callback later uses titleChoose to fill the list.
                if (footprintResult != null && footprintResult.getCourses() != null) {
                    refreshListView(footprintResult.getCourses().getPrimary());
                }
            }
        });

        titleJunText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleChoose != 1) {
                    titlePryText.setBackgroundResource(R.color.light_gray);
                    titleJunText.setBackgroundResource(R.color.top_bar_color);
                    titleSenText.setBackgroundResource(R.color.light_gray);
                }
                titleChoose = 1;
                if (footprintResult != null && footprintResult.getCourses() != null) {
                    refreshListView(footprintResult.getCourses().getJunior());
                }
            }
        });

        titleSenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleChoose != 2) {
                    titlePryText.setBackgroundResource(R.color.light_gray);
                    titleJunText.setBackgroundResource(R.color.light_gray);
                    titleSenText.setBackgroundResource(R.color.top_bar_color);
                }
                titleChoose = 2;
                if (footprintResult != null && footprintResult.getCourses() != null) {
                    refreshListView(footprintResult.getCourses().getSenior());
                }
            }
        });
    }

    private void setupListView() {
        listAdapter = new LearnJiluAdapter();
        listView.setAdapter(listAdapter);
    }

    /**
     * Replaces the adapter's data and redraws. A null list becomes an empty list inside
     * setObjects, so the view then shows no rows.
     */
    private void refreshListView(List<CourseFootprint> objects) {
        listAdapter.setObjects(objects);
        listAdapter.notifyDataSetChanged();
    }

    private void setupJinduView() {
    }

    private void refreshStudyProgress(StudyProgressResult studyProgressResult) {
        // Builds the credit sentence from the credit count and the rank percentage. For credit 12
        // and rank 85, the text holds 12 and later 85%.
        String creditStr = "您已获得" + studyProgressResult.getCredit() + "学分，领先全市同学段" + studyProgressResult.getRank() + "%";
        SpannableString spanString = new SpannableString(creditStr);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(46);
        // The span starts at the first occurrence of the rank followed by % and ends just before
        // the %, so only the rank digits are enlarged to 46 pixels. For example, rank 85 covers
        // the two characters 85. The credit value is followed by other text, not %, so indexOf
        // lands on the rank.
        spanString.setSpan(span, creditStr.indexOf(studyProgressResult.getRank() + "%"), creditStr.indexOf(studyProgressResult.getRank() + "%") + (studyProgressResult.getRank() + "").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        creditText.setText(spanString);
        // The rank is fed straight into the bar's progress, just as the two progress values below
        // are.
        creditPro.setProgress(studyProgressResult.getRank());

        // The cast assumes qinkImage sits in a FrameLayout. Its left margin slides it along the
        // bar to the position that getMarLeft computes for the rank.
        FrameLayout.LayoutParams qingkPrgParams = (FrameLayout.LayoutParams) qinkImage.getLayoutParams();
        // Math.abs turns a negative margin into its magnitude. A negative margin occurs when the
        // scaled width is smaller than the offset subtracted in getMarLeft.
        qingkPrgParams.leftMargin = Math.abs((int) getMarLeft(studyProgressResult.getRank()));
        qinkImage.setLayoutParams(qingkPrgParams);

        String avatar = preferenceKeyManager.getAccountSettings().avatar().get();
        if (StringUtils.isNotBlank(avatar)) {
            // The avatar is loaded into the marker only when a non-blank URL is stored; otherwise
            // the marker image is left unchanged.
            imageCacheLoader.downLoad(avatar, qinkImage);
        }

        bixiuText.setText("您的必修课程共" + studyProgressResult.getBixiu_hege_credit() + "学分，已获得" + studyProgressResult.getBi_credit() + "学分");
        bixiuPro.setProgress(studyProgressResult.getBi_progress());

        FrameLayout.LayoutParams bixiuPrgParams = (FrameLayout.LayoutParams) bixiuProText.getLayoutParams();
        // Same placement rule as the rank marker, applied to the bixiu percentage label over
        // bixiuPro.
        bixiuPrgParams.leftMargin = Math.abs((int) getMarLeft(studyProgressResult.getBi_progress()));
        bixiuProText.setLayoutParams(bixiuPrgParams);
        bixiuProText.setText(studyProgressResult.getBi_progress() + "%");

        xuanxiuText.setText("您的选修课程共" + studyProgressResult.getXuan_hege_credit() + "学分，已获得" + studyProgressResult.getXuan_credit() + "学分");
        xuanxiuPro.setProgress(studyProgressResult.getXuan_progress());

        FrameLayout.LayoutParams xuanxiuPrgParams = (FrameLayout.LayoutParams) xuanxiuProText.getLayoutParams();
        // Same placement rule again, for the xuanxiu percentage label over xuanxiuPro.
        xuanxiuPrgParams.leftMargin = Math.abs((int) getMarLeft(studyProgressResult.getXuan_progress()));
        xuanxiuProText.setLayoutParams(xuanxiuPrgParams);
        xuanxiuProText.setText(studyProgressResult.getXuan_progress() + "%");
    }

    // Left margin that places a marker above the given percentage of the progress bar
    private float getMarLeft(int rank) {
        float marLeft;
        // Three bands: above 90 the subtracted offset is getPx(context, 40), below 10 the margin
        // is fixed at 0, and from 10 to 90 inclusive the offset is getPx(context, 20).
        if (rank > 90) {
            // The width minus getPx(context, 50) is scaled by rank as a fraction. Example: width
            // 1080, with getPx giving 150 for 50 and 120 for 40, and rank 95, gives 930 × 0.95 −
            // 120 = 763.5. The caller then truncates this to 763.
            marLeft = (DeviceUtils.getWindowWidth(context) - DeviceUtils.getPx(context, 50)) * (rank / 100.0F) - DeviceUtils.getPx(context, 40);
        } else if (rank < 10) {
            marLeft = 0;
        } else {
            // Example: width 1080, with getPx giving 150 for 50 and 60 for 20, and rank 50, gives
            // 930 × 0.5 − 60 = 405.
            marLeft = (DeviceUtils.getWindowWidth(context) - DeviceUtils.getPx(context, 50)) * (rank / 100.0F) - DeviceUtils.getPx(context, 20);
        }
        return marLeft;
    }

    /**
     * Issues both server requests from doInBackground while a progress dialog is shown. Its single
     * String parameter is the account token, and its result is always null.
     */
    class FindFootprintTask extends AsyncTask<String, Object, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in the fragment field so that onPostExecute can dismiss it.
            progressDialog = DialogFactory.createProgressDialog(context, "正在加载...");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(String... params) {

            // The reply is parsed on whichever thread invokes the callback; only the view updates
            // are posted to handlerUI.
            learnServerManager.findCourseFootprint(params[0], new LearnHttpCallback() {
                @Override
                public void callback(String result) {
                    // Gson returns null for a null or empty reply and throws JsonSyntaxException
                    // on malformed JSON; the null check below covers the first case.
                    footprintResult = gson.fromJson(result, CourseFootprintResult.class);
                    // Updates are posted only when the reply has a courses object; otherwise the
                    // list keeps its earlier rows.
                    if (footprintResult != null && footprintResult.getCourses() != null) {
                        handlerUI.post(new Runnable() {
                            @Override
                            public void run() {
                                // Picks the list for the level selected when the runnable runs,
                                // not when the request started.
                                if (titleChoose == 0) {
                                    refreshListView(footprintResult.getCourses().getPrimary());
                                } else if (titleChoose == 1) {
                                    refreshListView(footprintResult.getCourses().getJunior());
                                } else if (titleChoose == 2) {
                                    refreshListView(footprintResult.getCourses().getSenior());
                                }
                            }
                        });
                    }
                }

                @Override
                public void error(LearnException e) {

                }

                @Override
                public void prompt(String message) {

                }
            });

            learnServerManager.findStudyProgress(params[0], new LearnHttpCallback() {
                @Override
                public void callback(String result) {
                    // Declared final so that the posted runnable can capture it.
                    final StudyProgressResult studyProgressResult = gson.fromJson(result, StudyProgressResult.class);
                    if (studyProgressResult != null) {
                        handlerUI.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshStudyProgress(studyProgressResult);
                            }
                        });
                    }
                }

                @Override
                public void error(LearnException e) {

                }

                @Override
                public void prompt(String message) {

                }
            });

            // Returns once both find calls have returned, after which onPostExecute runs on the
            // main thread.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Dismissed as soon as doInBackground returns, whatever the callbacks reported.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Holds the footprint rows for the current level and binds each one to a LearnJiluItemView.
     */
    private class LearnJiluAdapter extends BaseAdapter {

        List<CourseFootprint> objects = new ArrayList<>();

        /**
         * Keeps the caller's list itself, not a copy. Null is replaced by an empty list so that
         * getCount and getItem never see null.
         */
        public void setObjects(List<CourseFootprint> objects) {
            if (objects != null) {
                this.objects = objects;
            } else {
                this.objects = new ArrayList<>();
            }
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
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CourseFootprint item = objects.get(position);

            LearnJiluItemView itemView;
            // Recycled views are cast directly. This holds because getView only ever creates
            // LearnJiluItemView rows.
            if (convertView != null) {
                itemView = (LearnJiluItemView) convertView;
            } else {
                itemView = new LearnJiluItemView(context);
            }

            // The listener is reset on each bind so that a recycled row opens the course it now
            // shows, not the one it was first created for.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LearnRecordDetailActivity.class);
                    // The detail screen receives the footprint id and title under these two extra
                    // keys.
                    intent.putExtra("intent_module_id", item.getId());
                    intent.putExtra("intent_module_name", item.getTitle());
                    startActivity(intent);
                }
            });

            // A blank title is shown as empty text, which also clears a title left on a recycled
            // row.
            if (StringUtils.isNotBlank(item.getTitle())) {
                itemView.getNameText().setText(item.getTitle());
            } else {
                itemView.getNameText().setText("");
            }
            // The numeric fields are shown with unit suffixes, while the choose time is set
            // exactly as returned.
            itemView.getAllCreditText().setText(item.getScore() + " 学分");
            itemView.getChooseTimeText().setText(item.getChooseTime());
            itemView.getGetCreditText().setText(item.getObtainedScore() + " 学分");
            itemView.getPrgCreditText().setText(item.getPercentage() + "%");
            itemView.getLearnDurationText().setText(item.getDuration() + " 分钟");

            return itemView;
        }
    }
}
