/*
 * Holds the user that Connect.checkLogin builds from the server's answer; later calls such as
 * updateGameRoleInfo and crash reports read uid, userName and token back from it.
 */
package com.selvivio.entity;

/**
 * The signed-in channel user, as the server confirmed it.
 */
public class UserInfo {
	private String uid = "";
	private String userName = "";
	private String token = "";
	/**
	 * checkLogin fills this with optBoolean("is_qg_pay"), which gives false when the key is
	 * absent.
	 */
	private boolean isQGPay = false;

	public String getUID() {
		return uid;
	}

	public void setUID(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean getIsQGPay() {
		return isQGPay;
	}

	public void setIsQGPay(boolean isQGPay) {
		this.isQGPay = isQGPay;
	}
}
