/*
 * Mutable holder for the player's game role. All fields are strings defaulting to "", so getters
 * return "" rather than null unless a setter stored null.
 */
package com.aldedex.model;

/**
 * 游戏角色信息
 */
public class GameRoleInfo {

	private String gameUid = "";// 游戏用户ID
	private String accountid = "";// 平台账号ID
	private String roleId = "";
	private String rolename = "";
	/**
	 * Level and VIP level are text and must be parsed before any arithmetic.
	 */
	private String rolelv = "";
	private String rolevip = "";
	private String serverid = "";
	private String servername = "";
	private String gold = "";
	private String diamond = "";
	private String profession = "";

	public String getGameUid() {
		return gameUid;
	}

	public void setGameUid(String gameUid) {
		this.gameUid = gameUid;
	}

	public String getAccountid() {
		return accountid;
	}

	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}

	/**
	 * roleId, gold, diamond and profession have no setter in this class, so through its methods
	 * they read as "".
	 */
	public String getRoleId() {
		return roleId;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public String getRolelv() {
		return rolelv;
	}

	public void setRolelv(String rolelv) {
		this.rolelv = rolelv;
	}

	public String getRolevip() {
		return rolevip;
	}

	public void setRolevip(String rolevip) {
		this.rolevip = rolevip;
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getServername() {
		return servername;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}

	public String getGold() {
		return gold;
	}

	public String getDiamond() {
		return diamond;
	}

	public String getProfession() {
		return profession;
	}
}
