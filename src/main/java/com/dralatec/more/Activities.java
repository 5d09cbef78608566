/*
 * A plain holder for one entry: a title, a date, an image address that ListAdapter loads as the
 * row's picture, and a link, with getters and setters only and no checks.
 */
package com.dralatec.more;

public class Activities {

	private String title;
	private String date;
	private String imagetitle;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImagetitle() {
		return imagetitle;
	}

	public void setImagetitle(String imagetitle) {
		this.imagetitle = imagetitle;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
