/*
 * Holds four strings describing a product; the two-argument constructor sets only parkname and
 * cardtype, leaving parkid and productname null until their setters run.
 */
package com.dralatec.my;

public class ProductAdapterData {
		private String parkid ;
		private String productname ;
		private String parkname ;
		private String cardtype ;
		
		public String getParkname() {
			return parkname;
		}
		public void setParkname(String parkname) {
			this.parkname = parkname;
		}
		public String getCardtype() {
			return cardtype;
		}
		public void setCardtype(String cardtype) {
			this.cardtype = cardtype;
		}
		public ProductAdapterData(String parkname,String cardtype) {
			this.parkname = parkname;
			this.cardtype = cardtype;
		}
		public ProductAdapterData() {
		}
		public String getParkid() {
			return parkid;
		}
		public void setParkid(String parkid) {
			this.parkid = parkid;
		}
		public String getProductname() {
			return productname;
		}
		public void setProductname(String productname) {
			this.productname = productname;
		}
}
