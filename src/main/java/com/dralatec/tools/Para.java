/*
 * Holds one request parameter as a key and value pair; both stay null under the no-argument
 * constructor until the setters fill them.
 */
package com.dralatec.tools;

/** One name=value pair of a POST request. */
public class Para {
	private String key;
	private String value;

	public Para() {
	}

	public Para(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
