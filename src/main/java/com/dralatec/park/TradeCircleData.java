/*
 * Holds one trade circle as three strings: an id, the value it belongs to, and a display name,
 * which is the text ThreeList shows in its right column.
 */
package com.dralatec.park;

public class TradeCircleData {
	private String tradecircle_id;
	private String tradecircle_belong;
	private String tradecircle_name;
	public String getTradecircle_id() {
		return tradecircle_id;
	}
	public void setTradecircle_id(String tradecircle_id) {
		this.tradecircle_id = tradecircle_id;
	}
	public String getTradecircle_belong() {
		return tradecircle_belong;
	}
	public void setTradecircle_belong(String tradecircle_belong) {
		this.tradecircle_belong = tradecircle_belong;
	}
	public String getTradecircle_name() {
		return tradecircle_name;
	}
	public void setTradecircle_name(String tradecircle_name) {
		this.tradecircle_name = tradecircle_name;
	}
	
	public TradeCircleData(String tradecircle_id, String tradecircle_belong,
			String tradecircle_name) {
		super();
		this.tradecircle_id = tradecircle_id;
		this.tradecircle_belong = tradecircle_belong;
		this.tradecircle_name = tradecircle_name;
	}
	
	/**
	 * Leaves all three fields null; ThreeList adds such an instance as a placeholder row.
	 */
	public TradeCircleData() {
		super();
		
	}
}
