/*
 * Mutable record of one configured data source: its alias, its database type, and three flags that
 * the default, leader and follower selections combine when picking an entry.
 */
package com.lc.ibps.base.datasource.config.entity;

/**
 * One configured data source.
 */
public class DataSourceVo {
	private String alias;
	private String dbType;
	private boolean isDefault;
	private boolean leader;
	private boolean follower;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	/**
	 * Pairs with setIsDefault so bean tools see a property named isDefault, while isDefault()
	 * below returns the same field under the property name default.
	 */
	public boolean getIsDefault() {
		return isDefault;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isLeader() {
		return leader;
	}

	public void setLeader(boolean leader) {
		this.leader = leader;
	}

	public boolean isFollower() {
		return follower;
	}

	public void setFollower(boolean follower) {
		this.follower = follower;
	}
}
