/*
 * A mutable holder for one row of the offline map list: a name, a size, state codes, and the
 * display choices a list adapter would apply (status text, progress bar visibility, background and
 * text colour resources). It has no logic, and every field keeps its Java default until set.
 */
package com.dralatec.my;

/** One province or city row of the offline map download list. */
public class iTravelOffLineItemData {
	private String name;
	/**
	 * A long, so sizes beyond the int range fit.
	 */
	private long size;
	private int completecode;
	private int state;
	/**
	 * The status text shown on the row, set separately from the numeric state.
	 */
	private String statues;
	private boolean progressbar_visible;
	private long background;
	private int textcolor;
	private boolean visible;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getCompletecode() {
		return completecode;
	}

	public void setCompletecode(int completecode) {
		this.completecode = completecode;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getStatues() {
		return statues;
	}

	public void setStatues(String statues) {
		this.statues = statues;
	}

	public boolean isProgressbar_visible() {
		return progressbar_visible;
	}

	public void setProgressbar_visible(boolean progressbar_visible) {
		this.progressbar_visible = progressbar_visible;
	}

	/** Drawable resource id of the status label's background. */
	public long getBackground() {
		return background;
	}

	/**
	 * Named for a colour, but it stores the value that getBackground returns.
	 */
	public void setBackgroundcolor(long background) {
		this.background = background;
	}

	/** Colour resource id of the status label's text. */
	public int getTextcolor() {
		return textcolor;
	}

	public void setTextcolor(int textcolor) {
		this.textcolor = textcolor;
	}

	/**
	 * Only a setter exists, so the flag can be written but not read back through this class.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
