/*
 * Holds the signed-in user's account data as a mutable record: login name, password and pay
 * password, a login flag, contact and identity fields, an account balance, an id and an SMS flag.
 * Every field is public and also has a getter and setter, so both routes reach the same values. A
 * new instance has null strings, false and zero.
 */
package com.dralatec.tools;

/** The logged-in user (Constant.user). */
public class User {
	public String username;
	public String passwd;
	/**
	 * islogin starts false and changes only when a caller sets it; nothing here derives it from
	 * the other fields.
	 */
	public boolean islogin;
	public String name;
	public String note;
	public String userphone;
	/**
	 * The accessors keep this spelling as well: getIdentiynumber and setIdentiynumber.
	 */
	public String identiynumber;
	public String usermail;
	public String useraddress;
	public double accountremain;
	public String paypasswd;
	public String userid;
	/**
	 * isacceptsms is a string, not a boolean, so it holds whatever text callers store.
	 */
	public String isacceptsms;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public boolean isIslogin() {
		return islogin;
	}

	public void setIslogin(boolean islogin) {
		this.islogin = islogin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getUserphone() {
		return userphone;
	}

	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}

	public String getIdentiynumber() {
		return identiynumber;
	}

	public void setIdentiynumber(String identiynumber) {
		this.identiynumber = identiynumber;
	}

	public String getUsermail() {
		return usermail;
	}

	public void setUsermail(String usermail) {
		this.usermail = usermail;
	}

	public String getUseraddress() {
		return useraddress;
	}

	public void setUseraddress(String useraddress) {
		this.useraddress = useraddress;
	}

	public double getAccountremain() {
		return accountremain;
	}

	public void setAccountremain(double accountremain) {
		this.accountremain = accountremain;
	}

	public String getPaypasswd() {
		return paypasswd;
	}

	public void setPaypasswd(String paypasswd) {
		this.paypasswd = paypasswd;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getIsacceptsms() {
		return isacceptsms;
	}

	public void setIsacceptsms(String isacceptsms) {
		this.isacceptsms = isacceptsms;
	}
}
