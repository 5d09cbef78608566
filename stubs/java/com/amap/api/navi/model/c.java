/*
 * Stand-in for the navigation SDK's voice prompt (obfuscated name c): b is the text to speak.
 */
package com.amap.api.navi.model;

public class c {
	public String b;
}
