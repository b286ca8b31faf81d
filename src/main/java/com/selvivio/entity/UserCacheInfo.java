/*
 * Plain holder for one cached user and role record, with string fields only.
 */
package com.selvivio.entity;

/**
 * One record of the user cache file.
 */
public class UserCacheInfo {
	/**
	 * Every field starts as "" rather than null, so a getter returns null only after a setter was
	 * given null.
	 */
	private String uid = "";
	private String userName = "";
	private String gameRoleID = "";
	private String gameRoleName = "";
	private String extraParams = "";

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGameRoleID() {
		return gameRoleID;
	}

	public void setGameRoleID(String gameRoleID) {
		this.gameRoleID = gameRoleID;
	}

	public String getGameRoleName() {
		return gameRoleName;
	}

	public void setGameRoleName(String gameRoleName) {
		this.gameRoleName = gameRoleName;
	}

	public String getExtraParams() {
		return extraParams;
	}

	public void setExtraParams(String extraParams) {
		this.extraParams = extraParams;
	}
}
