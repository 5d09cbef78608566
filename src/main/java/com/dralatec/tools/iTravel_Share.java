package com.dralatec.tools;

import android.content.Context;
import android.content.Intent;

/** Shares a title, a text and a link through the platform's share chooser. */
public class iTravel_Share {
	private final Context context;
	private String title;
	private String titleUrl;
	private String content;

	public iTravel_Share(Context context) {
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setContent(String content) {
		this.content = content;
	}

	// The chooser takes plain text only: the image, site name and the other links are not sent.
	public void setImagepath(String imagepath) {
	}

	public void setSitename(String sitename) {
	}

	public void setWechatUrl(String wechatUrl) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content + "\n" + titleUrl);
		context.startActivity(Intent.createChooser(intent, title));
	}
}
