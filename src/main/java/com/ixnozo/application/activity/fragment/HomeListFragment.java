/*
 * Builds the home screen: a header bar with menu and account buttons, a pull-to-refresh course
 * list, and a banner carousel attached as the list's header. onCreateView finds the views, sets
 * them up and starts a scheduled executor whose ticks make handlerTime move the banner pager back
 * and forth between its first and last pages. Each onResume runs FindHomeTask, whose request
 * callbacks parse JSON with Gson and post the results through handlerUI to refreshList and
 * refreshBannerView. Pulling the list down reloads only the courses through FindTopCoursesTask,
 * and onDestroyView shuts the executor down.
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
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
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
import com.ixnozo.application.manager.cache.CacheManager;
import com.ixnozo.application.manager.cache.ImageCacheLoader;
import com.ixnozo.application.model.result.BannerResult;
import com.ixnozo.application.model.result.Course;
import com.ixnozo.application.model.result.CourseResult;
import com.ixnozo.application.ui.adapter.GradeListAdapter;
import com.ixnozo.application.ui.adapter.MyPagerAdapter;
import com.ixnozo.application.ui.listener.OnRefreshListener;
import com.ixnozo.application.ui.view.HeaderView;
import com.ixnozo.application.ui.view.RefreshListView;
import com.ixnozo.application.util.DeviceUtils;
import com.ixnozo.application.util.DialogFactory;
import com.ixnozo.application.util.Log;
import com.ixnozo.foundation.apache.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomeListFragment extends ListFragment {

  private Context context;
  private Log logger = Log.build(HomeListFragment.class);
  private View view;

  private HeaderView headerView;
  private RefreshListView refreshListView;

  private GradeListAdapter listAdapter;

  private FrameLayout bannerFrame;
  private ViewPager bannerPager;
  private LinearLayout bannerBot;
  private List<ImageView> bannerViews = new ArrayList<ImageView>();
  private List<ImageView> bannerPointViews = new ArrayList<ImageView>();

  /**
   * Shared between the banner touch listener and handlerTime: false while a finger is down or
   * moving on the banner, so timer ticks then leave the page alone.
   */
  private boolean isContinue = true;
  /**
   * Page index that auto-advance moves from; handlerTime steps it and onPageSelected overwrites it
   * after a manual swipe.
   */
  private int currentItem;
  private ScheduledExecutorService scheduledExecutor;

  private Handler handlerUI;
  /**
   * Steps currentItem by one page per tick and reverses direction at either end. Example with 3
   * banners, starting at page 0 with toRight false: page 0 cannot go left, so toRight flips to
   * true and the page becomes 1, then 2; at page 2 the direction flips again, giving 1, 0, 1, and
   * so on.
   */
  private Handler handlerTime = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (isContinue) {
        if (toRight) {
          if (currentItem < bannerViews.size() - 1) {
            currentItem++;
          } else {
            toRight = false;
            currentItem--;
          }
        } else {
          if (currentItem > 0) {
            currentItem--;
          } else {
            toRight = true;
            currentItem++;
          }
        }
        bannerPager.setCurrentItem(currentItem);
      }
    }
  };
  /**
   * Direction of auto-advance. It starts false, so the first tick from page 0 flips it to true.
   */
  private boolean toRight;

  private ProgressDialog progressDialog;

  private ColorManager colorManager;
  private ImageCacheLoader imageCacheLoader;

  private int[] imageRes = { R.drawable.contact_detail_bg_2, R.drawable.contact_detail_bg_3,
      R.drawable.contact_detail_bg_4, R.drawable.contact_detail_bg_5 };

  private LearnServerManager learnServerManager = ManagerFactory.getInstance().getLearnServerManager();
  private Gson gson = new Gson();
  private CacheManager cacheManager = CacheManager.getInstance();
  private ResourceManager resourceManager = ResourceManager.getInstance();
  private PreferenceKeyManager preferenceKeyManager = ManagerFactory.getInstance().getPreferenceKeyManager();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.home_sample_list_fragment, null);
    context = getActivity();
    colorManager = ColorManager.getInstance();
    imageCacheLoader = new ImageCacheLoader(context);
    handlerUI = new Handler();
    // initView must run first because the setup methods that follow dereference headerView and
    // refreshListView.
    initView();
    setupHeaderView();
    // The timer starts before any banners have loaded. refreshBannerView fills the pager later.
    createSlideThread();
    setupList();
    setupBannerView();
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Every resume reloads both courses and banners behind a progress dialog, so returning to the
    // screen refreshes it.
    new FindHomeTask().execute();
    Bitmap photoBitmap = resourceManager.getResourceBitmap("login_icon@3x.png");
    // With a stored avatar URL, the right header icon is loaded through the image cache loader,
    // which is also given the login icon bitmap; with a blank URL the login icon is shown
    // directly.
    if (StringUtils.isNotBlank(preferenceKeyManager.getAccountSettings().avatar().get())) {
      imageCacheLoader.downLoad(preferenceKeyManager.getAccountSettings().avatar().get(), headerView.getRightImage(),
          photoBitmap);
    } else {
      headerView.getRightImage().setImageBitmap(resourceManager.getResourceBitmap("login_icon@3x.png"));
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The slide schedule belongs to this view; onCreateView starts a new one for the next view.
    scheduledExecutor.shutdown();
  }

  // 初始化页面
  private void initView() {
    headerView = (HeaderView) view.findViewById(R.id.header_view);
    refreshListView = (RefreshListView) view.findViewById(android.R.id.list);
  }

  private void setupHeaderView() {
    // Color.parseColor throws IllegalArgumentException if the configured highlight colour string
    // is not a valid colour.
    headerView.getHeaderRel().setBackgroundColor(
        Color.parseColor(colorManager.getColors().getTabBarItemTitleHighlightColor()));
    headerView.getLeftImage().setImageBitmap(resourceManager.getResourceBitmap("navigation_menu_icon@3x.png"));
    headerView.getMiddleImage().setImageBitmap(resourceManager.getResourceBitmap("index_navigation_logo_icon@3x.png"));
    headerView.getLeftImage().setOnClickListener(new View.OnClickListener() {
      // The cast requires the fragment to be hosted by HomeActivity; any other host throws
      // ClassCastException.
      @Override
      public void onClick(View v) {
        ((HomeActivity) getActivity()).showLeft();
      }
    });
    headerView.getRightImage().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A non-blank stored token opens the account side panel; otherwise the login screen is
        // started instead.
        if (StringUtils.isNotBlank(preferenceKeyManager.getAccountSettings().token().get())) {
          ((HomeActivity) getActivity()).showRight();
        } else {
          startActivity(new Intent(context, LoginActivity.class));
        }
      }
    });
  }

  /**
   * The banner layout is inflated once and attached as a list header; refreshBannerView later
   * fills its pager and dot row.
   */
  private void setupBannerView() {
    View bannerView = LayoutInflater.from(context).inflate(R.layout.banner_view, null);
    bannerFrame = (FrameLayout) bannerView.findViewById(R.id.home_banner_frame);
    bannerPager = (ViewPager) bannerView.findViewById(R.id.home_banner_view_page);
    bannerBot = (LinearLayout) bannerView.findViewById(R.id.home_banner_bot_linear);
    refreshListView.addHeaderView(bannerView);
  }

  private void refreshBannerView(List<BannerResult.Banner> banners) {
    // With no banners, the whole banner frame is hidden rather than showing an empty pager.
    if (banners == null || banners.size() == 0) {
      bannerFrame.setVisibility(View.GONE);
      return;
    }
    bannerFrame.setVisibility(View.VISIBLE);
    // Pages, dots and the dot row are cleared before rebuilding, so repeated loads replace the
    // banners instead of appending to them.
    bannerViews.clear();
    bannerPointViews.clear();
    bannerBot.removeAllViews();
    // One page and one indicator dot are built per banner, so bannerViews and bannerPointViews
    // stay the same length and share indices.
    for (int i = 0; i < banners.size(); i++) {
      bannerViews.add(createPageView(banners.get(i)));
      ImageView pointImage = createStartPointView(i);
      bannerPointViews.add(pointImage);
      bannerBot.addView(pointImage);
    }
    // A new adapter is set on every load, and the pager jumps to page 0 to match the focused first
    // dot.
    bannerPager.setAdapter(new MyPagerAdapter(bannerViews));
    bannerPager.setOnPageChangeListener(new MyOnPageChangeListener());
    bannerPager.setCurrentItem(0);
    bannerPager.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          isContinue = false;
          break;
        case MotionEvent.ACTION_UP:
          isContinue = true;
          break;
        case MotionEvent.ACTION_MOVE:
          isContinue = false;
          break;
        default:
          isContinue = true;
          break;
        }
        // Returning false leaves the event to the pager, so swiping still works; the listener only
        // pauses auto-advance.
        return false;
      }
    });
  }

  private void setupList() {
    listAdapter = new GradeListAdapter(context);
    refreshListView.setAdapter(listAdapter);
    // Pull-to-refresh reloads only the course list. Loading more is not handled.
    refreshListView.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh() {
        new FindTopCoursesTask().execute();
      }

      @Override
      public void onLoadMoring() {
      }
    }, 10);
  }

  private void refreshList(List<Course> courses) {
    // A null course list leaves the rows that are already shown unchanged.
    if (courses == null) {
      return;
    }
    listAdapter.setObjects(courses);
    listAdapter.notifyDataSetChanged();
    // The shown courses are also stored as hot courses in the shared cache manager.
    cacheManager.setHotCourses(courses);
  }

  /**
   * Builds one full-size carousel page whose image is fetched from the banner's URL through the
   * image cache loader.
   */
  private ImageView createPageView(BannerResult.Banner banner) {
    ImageView imageView = new ImageView(context);
    LinearLayout.LayoutParams layoutParams_image = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    layoutParams_image.gravity = Gravity.CENTER;
    imageView.setLayoutParams(layoutParams_image);
    imageCacheLoader.downLoad(banner.getImageUrl(), imageView, true);
    return imageView;
  }

  /**
   * Builds an indicator dot with an 8-unit square size and a 10-unit left margin, both converted
   * by DeviceUtils.getPx. Only dot 0 starts focused, since refreshBannerView opens the pager on
   * page 0.
   */
  private ImageView createStartPointView(int index) {
    ImageView imageView = new ImageView(context);
    LinearLayout.LayoutParams layoutParams_image = new LinearLayout.LayoutParams(DeviceUtils.getPx(context, 8),
        DeviceUtils.getPx(context, 8));
    layoutParams_image.gravity = Gravity.CENTER;
    layoutParams_image.leftMargin = DeviceUtils.getPx(context, 10);
    imageView.setLayoutParams(layoutParams_image);
    if (index == 0) {
      imageView.setBackgroundResource(R.drawable.shape_point_focused);
    } else {
      imageView.setBackgroundResource(R.drawable.shape_point);
    }
    return imageView;
  }

  /**
   * The progress dialog opens in onPreExecute and closes in onPostExecute, which runs after
   * doInBackground has issued both requests. Whether their callbacks have finished by then depends
   * on how LearnServerManager runs them.
   */
  class FindHomeTask extends AsyncTask<Object, Object, Object> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = DialogFactory.createProgressDialog(context, "正在加载...");
      progressDialog.show();
    }

    @Override
    protected Object doInBackground(Object... values) {
      String token = preferenceKeyManager.getAccountSettings().token().get();
      learnServerManager.findTopCourses(token, "1", "20", new LearnHttpCallback() {
        @Override
        public void callback(String json) {
          // Gson returns null for null or empty JSON; in that case nothing on screen is updated.
          final CourseResult courseResult = gson.fromJson(json, CourseResult.class);
          if (courseResult == null) {
            return;
          }
          // The parsed result is posted to handlerUI, which was created in onCreateView, so list
          // and adapter changes run on the UI thread.
          handlerUI.post(new Runnable() {
            @Override
            public void run() {
              refreshList(courseResult.getCourses());
            }
          });
        }

        @Override
        public void error(LearnException le) {
        }

        @Override
        public void prompt(String message) {
        }
      });
      // Banners are requested independently of the courses, so either result can arrive first and
      // each one updates only its own part of the screen.
      learnServerManager.findBanners(new LearnHttpCallback() {
        @Override
        public void callback(String json) {
          final BannerResult bannerResult = gson.fromJson(json, BannerResult.class);
          if (bannerResult == null) {
            return;
          }
          handlerUI.post(new Runnable() {
            @Override
            public void run() {
              refreshBannerView(bannerResult.getBanners());
            }
          });
        }

        @Override
        public void error(LearnException le) {
        }

        @Override
        public void prompt(String message) {
        }
      });
      return null;
    }

    @Override
    protected void onPostExecute(Object object) {
      super.onPostExecute(object);
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
    }
  }

  /**
   * Reloads the same course list as FindHomeTask but without a dialog, because the list's own
   * refresh indicator shows progress.
   */
  class FindTopCoursesTask extends AsyncTask<Object, Object, Object> {

    @Override
    protected Object doInBackground(Object... values) {
      String token = preferenceKeyManager.getAccountSettings().token().get();
      learnServerManager.findTopCourses(token, "1", "20", new LearnHttpCallback() {
        @Override
        public void callback(String json) {
          final CourseResult courseResult = gson.fromJson(json, CourseResult.class);
          if (courseResult == null) {
            return;
          }
          handlerUI.post(new Runnable() {
            @Override
            public void run() {
              refreshList(courseResult.getCourses());
            }
          });
        }

        @Override
        public void error(LearnException le) {
        }

        @Override
        public void prompt(String message) {
        }
      });
      return null;
    }

    @Override
    protected void onPostExecute(Object object) {
      super.onPostExecute(object);
      // Ends the pull-to-refresh state once the request has been issued, whatever the request's
      // outcome.
      refreshListView.onRefreshFinish();
    }
  }

  class FindBannerTask extends AsyncTask<Object, Object, Object> {

    @Override
    protected Object doInBackground(Object... values) {
      learnServerManager.findBanners(new LearnHttpCallback() {
        @Override
        public void callback(String json) {
          final BannerResult bannerResult = gson.fromJson(json, BannerResult.class);
          if (bannerResult == null) {
            return;
          }
          handlerUI.post(new Runnable() {
            @Override
            public void run() {
              refreshBannerView(bannerResult.getBanners());
            }
          });
        }

        @Override
        public void error(LearnException le) {
        }

        @Override
        public void prompt(String message) {
        }
      });
      return null;
    }
  }

  /**
   * The first tick comes after 2 seconds and then one every 5 seconds, on the executor's own
   * thread.
   */
  private void createSlideThread() {
    scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
    scheduledExecutor.scheduleAtFixedRate(new MyPageTask(), 2, 5, TimeUnit.SECONDS);
  }

  private class MyPageTask implements Runnable {
    @Override
    public void run() {
      // The tick only sends a message; all pager changes happen in handlerTime's handleMessage.
      handlerTime.sendEmptyMessage(0);
    }
  }

  // 页卡切换监听
  public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageSelected(int position) {
      // A page swiped by hand becomes the one auto-advance moves on from.
      currentItem = position;
      // Highlights the dot at the selected position and resets every other dot, so exactly one dot
      // appears focused.
      for (int i = 0; i < bannerPointViews.size(); i++) {
        ImageView pointImage = bannerPointViews.get(i);
        if (position == i) {
          pointImage.setBackgroundResource(R.drawable.shape_point_focused);
        } else {
          pointImage.setBackgroundResource(R.drawable.shape_point);
        }
      }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
  }

}
