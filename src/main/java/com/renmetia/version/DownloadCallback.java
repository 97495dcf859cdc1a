package com.renmetia.version;

public interface DownloadCallback {
	
	/**
	 * 开始下载
	 */
	public void onDownloadPreare();

	/**
	 * 改变进度条
	 *
	 * @param progress
	 */
	public void onChangeProgress(int progress);
	
	/**
	 * 下载结束 
	 *
	 * @param state	是否下载成功
	 * @param filepath
	 */
	public void onCompleted(boolean state,String filepath);

	/**
	 * 取消下载
	 *
	 * @return	true	主动取消状态	false 无状态改变
	 */
	public boolean onCancel();	
}
