/*
 * Holds one cooking step as plain strings: an id, a thumbnail and the step's description. Each is
 * stored as given, and any value left unset stays null.
 */
package com.renmetia.bean;

public class Cookway {

	private String id;

	private String cooking_thumb;

	private String step_desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCooking_thumb() {
		return cooking_thumb;
	}

	public void setCooking_thumb(String cooking_thumb) {
		this.cooking_thumb = cooking_thumb;
	}

	public String getStep_desc() {
		return step_desc;
	}

	public void setStep_desc(String step_desc) {
		this.step_desc = step_desc;
	}

}
