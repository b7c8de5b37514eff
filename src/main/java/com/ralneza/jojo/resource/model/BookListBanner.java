package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Response of getBanner?locationId=: the banner images of one location.
 */
public class BookListBanner {

	/**
	 * Null when the response has no bannerFileList key.
	 */
	@Expose
	private List<bannerFileList> bannerFileList;

	public List<bannerFileList> getBannerFileList() {
		return bannerFileList;
	}

	/**
	 * One banner: image URL and the page opened on tap. Static, so Gson can build it without an
	 * enclosing BookListBanner.
	 */
	public static class bannerFileList {

		@Expose
		private String icon;
		@Expose
		private String hrefUrl;

		public String getIcon() {
			return icon;
		}

		public String getHrefUrl() {
			return hrefUrl;
		}

	}
}
