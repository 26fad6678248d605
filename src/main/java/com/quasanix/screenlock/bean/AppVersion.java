/*
 * Plain holder for version-check data, with getters and setters only, and it performs no
 * comparison itself.
 */
package com.quasanix.screenlock.bean;

/**
 * needUpdate above 0 marks a major update.
 */
public class AppVersion {
	private String result;
	/**
	 * versionCode and needUpdate are ints that read 0 until set, so an unset needUpdate does not
	 * mark a major update.
	 */
	private int versionCode;
	private int needUpdate;
	private String downloadUrl;
	private String updateMsg;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(int needUpdate) {
		this.needUpdate = needUpdate;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getUpdateMsg() {
		return updateMsg;
	}

	public void setUpdateMsg(String updateMsg) {
		this.updateMsg = updateMsg;
	}
}
