/*
 * A plain holder of an int id and two strings, maintitle and titleimage, with a getter and setter
 * each and no checks.
 */
package com.dralatec.more;

public class ActivityData {

	private int id;
	private String maintitle;
	private String titleimage;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMaintitle() {
		return maintitle;
	}

	public void setMaintitle(String maintitle) {
		this.maintitle = maintitle;
	}

	public String getTitleimage() {
		return titleimage;
	}

	public void setTitleimage(String titleimage) {
		this.titleimage = titleimage;
	}
}
