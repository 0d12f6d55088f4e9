/*
 * Update check response: NeedUpdate says whether to update, CurrentVersion gives the version
 * string and Url the package address.
 */
package com.meltaro.app.bean;

public class UpdateEntity extends BaseEntity {
	/**
	 * {"ErrCode":0,"ErrMsg":"","NeedUpdate":true,"CurrentVersion":"1.0","Url":
	 * "http://www.baidu.com/update.apk"}
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A primitive boolean defaults to false, so an instance whose flag was never set reads as
	 * needing no update.
	 */
	private boolean NeedUpdate;
	private String Url;
	private String CurrentVersion;

	public boolean isNeedUpdate() {
		return NeedUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		NeedUpdate = needUpdate;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getCurrentVersion() {
		return CurrentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		CurrentVersion = currentVersion;
	}

}
