package com.dralatec.my;

import java.io.Serializable;

/** A push message: kept in table push_notice, listed by PushNotice and shown by ReadMessage. */
public class MessageBean implements Serializable {
	public int id;
	public String title;
	public String content;
	public String time;
	public int state;
	public int type;
	public transient SlideView slideView; // the list row showing this message

	public MessageBean() {
	}

	public MessageBean(int id, String title, String content, String time, int state) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.time = time;
		this.state = state;
	}

	@Override
	public String toString() {
		return "MessageBean [id=" + id + ", title=" + title + ", content=" + content
				+ ", time=" + time + ", state=" + state + ", type=" + type + "]";
	}
}
