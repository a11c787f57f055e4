/*
 * Gson target for the banner list; each Banner holds only a picture address, and a missing key
 * leaves its field null.
 */
package com.ixnozo.application.model.result;

import java.util.List;

/**
 * Answer of findBanners: {"banners": [...]}.
 */
public class BannerResult {

	private List<Banner> banners;

	public List<Banner> getBanners() {
		return banners;
	}

	/**
	 * One banner picture.
	 */
	public static class Banner {

		private String imageUrl;

		public String getImageUrl() {
			return imageUrl;
		}
	}
}
