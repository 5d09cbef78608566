package com.dralatec.my;

/** One row of a settings list: the screen it opens (or null), its label and its icon. */
public class MySettingData {
	private Class<?> clazz;
	private String dec;
	private int icon;

	public MySettingData(Class<?> clazz, String dec, int icon) {
		this.clazz = clazz;
		this.dec = dec;
		this.icon = icon;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public String getDec() {
		return dec;
	}

	public int getIcon() {
		return icon;
	}
}
