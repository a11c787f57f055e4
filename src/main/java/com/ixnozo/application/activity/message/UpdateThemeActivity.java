/*
 * Lists downloadable skins in a grid and applies the one tapped. doOnCreate builds the views, then
 * FindThemesTask calls learnServerManager.findThemes; its callback parses the JSON with gson and,
 * on the UI thread, swaps the list into ThemeAdapter. A tap hands that Theme to downloadTheme,
 * which shows a progress dialog and starts storageDownloadSupport. On success the listener unzips
 * the file, stores the theme name in the account settings and reloads the colours. The
 * progressDialog field is set by each downloadTheme call, and the listener dismisses whatever
 * dialog the field holds when it fires.
 */
package com.ixnozo.application.activity.message;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnozo.application.R;
import com.ixnozo.application.activity.BaseActivity;
import com.ixnozo.application.exception.LearnException;
import com.ixnozo.application.manager.LearnHttpCallback;
import com.ixnozo.application.manager.StorageDownloadSupport;
import com.ixnozo.application.manager.StorageWriteSupport;
import com.ixnozo.application.util.DialogFactory;
import com.ixnozo.application.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the skins of findThemes. A tap downloads that skin's zip into the resource directory,
 * unpacks it beside DefaultSkinTheme, makes it the stored skin and reloads the colours.
 */
public class UpdateThemeActivity extends BaseActivity {

	private RelativeLayout headerRel;
	private ImageView headerLeftImage;
	private GridView themeGrid;
	private ThemeAdapter themeAdapter;

	/**
	 * Built once per activity, and every theme download goes through it.
	 */
	private StorageDownloadSupport storageDownloadSupport;
	/**
	 * Set by downloadTheme and dismissed by that download's listener, on success or on a failure
	 * with resId.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		setContentView(R.layout.update_theme_activity);
		// context comes from BaseActivity and must be set before the download support, the
		// adapter's getView and the listeners use it.
		context = this;
		// "" is the xkb/ folder itself, the resource directory
		storageDownloadSupport = new StorageDownloadSupport(context, "");
		initView();
		// Started after initView so that themeAdapter already exists when the callback fills it.
		new FindThemesTask().execute();
	}

	private void initView() {
		headerRel = (RelativeLayout) findViewById(R.id.header_rel);
		// The header takes the highlight colour of the current colour set; Color.parseColor throws
		// IllegalArgumentException if that string is not a valid colour.
		headerRel.setBackgroundColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleHighlightColor()));
		headerLeftImage = (ImageView) findViewById(R.id.header_left_image);
		themeGrid = (GridView) findViewById(R.id.theme_grid);
		themeAdapter = new ThemeAdapter();
		themeGrid.setAdapter(themeAdapter);
		headerLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid has no header rows, so the position indexes the adapter's list
				// directly.
				downloadTheme(themeAdapter.getItem(position));
			}
		});
	}

	/**
	 * Shows the dialog first, then passes the download URL, the theme name and the ".zip" suffix
	 * to startTask; the listener below reports back with the written File.
	 */
	private void downloadTheme(final ThemeResult.Theme theme) {
		progressDialog = DialogFactory.createProgressDialog(context, "正在下载主题...");
		progressDialog.show();
		storageDownloadSupport.startTask(theme.getDownloadUrl(), theme.getName(), ".zip",
				new StorageWriteSupport.StorageDownloadListener() {
					@Override
					public void success(File file) {
						// the zip holds the skin folder named like the theme
						FileUtils.unzipFile("", file.getName());
						// The theme name is stored only after the unzip, and initDefaultColor runs
						// after it.
						preferenceKeyManager.getAccountSettings().resourceFileName().set(theme.getName());
						colorManager.initDefaultColor(context);
						// Dismissed after the unzip and the colour reload, so the dialog stays up
						// while that work runs.
						progressDialog.dismiss();
						Toast.makeText(context, "主题已更换", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void failure(String resId) {
						progressDialog.dismiss();
						Toast.makeText(context, "主题下载失败", Toast.LENGTH_SHORT).show();
					}

					// The failure without resId, both cancels and both percent callbacks do
					// nothing here.
					@Override
					public void failure() {
					}

					@Override
					public void cancel(String resId) {
					}

					@Override
					public void cancel() {
					}

					@Override
					public void percent(String resId, int percent) {
					}

					@Override
					public void percent(int percent) {
					}
				});
	}

	class ThemeAdapter extends BaseAdapter {

		/**
		 * Starts empty, so the grid shows no cells until the server answers.
		 */
		List<ThemeResult.Theme> objects = new ArrayList<ThemeResult.Theme>();

		@Override
		public int getCount() {
			return objects.size();
		}

		@Override
		public ThemeResult.Theme getItem(int position) {
			return objects.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when there is one; inflating with parent and false takes the
			// grid's layout params without attaching the view.
			View view = convertView != null ? convertView
					: LayoutInflater.from(context).inflate(R.layout.theme_item_view, parent, false);
			ThemeResult.Theme theme = objects.get(position);
			// The image and the name are both set on every call, because a recycled cell still
			// shows the previous theme.
			imageCacheLoader.downLoad(theme.getImageUrl(), (ImageView) view.findViewById(R.id.theme_item_image));
			((TextView) view.findViewById(R.id.theme_item_text)).setText(theme.getName());
			return view;
		}
	}

	/**
	 * Calls findThemes from the background thread; the callback posts its result through
	 * runOnUiThread, because the adapter and the grid must be changed on the UI thread.
	 */
	class FindThemesTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			learnServerManager.findThemes(new LearnHttpCallback() {
				@Override
				public void callback(String body) {
					// Gson returns null for an empty body, which the check below treats the same
					// as a missing themes list.
					final ThemeResult themeResult = gson.fromJson(body, ThemeResult.class);
					if (themeResult != null && themeResult.getThemes() != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Replaces the whole list rather than adding to it, then asks the
								// grid to redraw.
								themeAdapter.objects = themeResult.getThemes();
								themeAdapter.notifyDataSetChanged();
							}
						});
					}
				}

				// On an error or a prompt the grid keeps whatever it showed before.
				@Override
				public void error(LearnException e) {
				}

				@Override
				public void prompt(String message) {
				}
			});
			// The task's result is not used.
			return null;
		}
	}

	/**
	 * Answer of findThemes: {"themes": [{"name", "imageUrl", "downloadUrl"}]}. name is also the
	 * skin folder inside the zip at downloadUrl.
	 */
	static class ThemeResult {

		private List<Theme> themes;

		public List<Theme> getThemes() {
			return themes;
		}

		static class Theme {

			private String name;
			private String imageUrl;
			private String downloadUrl;

			public String getName() {
				return name;
			}

			public String getImageUrl() {
				return imageUrl;
			}

			public String getDownloadUrl() {
				return downloadUrl;
			}
		}
	}
}
