/*
 * Plain holder for the server's latest-version answer: download URL, latest version and its name,
 * update flag and description. Each field is read and written only through its own getter and
 * setter.
 */
package com.renmetia.version;

/**
 * 服务器返回的最新版本信息
 */
public class VersionInfoEntry {

	private String downloadUrl;
	private String latestVersion;
	private String latestVersionName;
	/**
	 * Stays 0 when the answer never sets it.
	 */
	private int updateFlag;
	private String versionDesc;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}

	/** 名字照 DownloadManager 的写法（Lastest） */
	public String getLastestVersionName() {
		return latestVersionName;
	}

	public void setLatestVersionName(String latestVersionName) {
		this.latestVersionName = latestVersionName;
	}

	public int getUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(int updateFlag) {
		this.updateFlag = updateFlag;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}
}
