/*
 * Wraps a list of hot-word strings with two text fields, lastModifyTime and noModifySinceLast,
 * whose meaning is left to callers. The list is stored and returned by reference, and every field
 * stays null until set.
 */
package com.renmetia.bean;

import java.util.List;

public class Data4Hotwords {
	private String lastModifyTime,noModifySinceLast;
	
	private List<String> hotWords;

	public String getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(String lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public String getNoModifySinceLast() {
		return noModifySinceLast;
	}

	public void setNoModifySinceLast(String noModifySinceLast) {
		this.noModifySinceLast = noModifySinceLast;
	}

	public List<String> getHotWords() {
		return hotWords;
	}

	public void setHotWords(List<String> hotWords) {
		this.hotWords = hotWords;
	}
	
	
}
