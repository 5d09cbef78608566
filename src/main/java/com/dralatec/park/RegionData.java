/*
 * An immutable name and code pair, fixed in the constructor, that DataBase.find_region builds from
 * region rows.
 */
package com.dralatec.park;

public class RegionData {
	private String name;
	private String code;
	public String getName() {
		return name;
	}
	public String getCode() {
		return code;
	}

	public RegionData(String name, String code) {
		super();
		this.name = name;
		this.code = code;
	}
}
