/*
 * Carries a recipe's basic cooking information as plain strings with getters and setters: id,
 * time, difficulty, description, tip, thumbnail and weight. Nothing is parsed or validated here,
 * so time, difficulty and weight keep whatever text form they were given. Any field left unset
 * stays null.
 */
package com.renmetia.bean;

public class Baseinfo {

	private String baseinfoid;

	private String cooktime;

	private String cookdifficulty;

	private String cookdesc;

	private String cooktip;
	
	private String cookthumb;
	
	private String weight;

	
	
	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getCookthumb() {
		return cookthumb;
	}

	public void setCookthumb(String cookthumb) {
		this.cookthumb = cookthumb;
	}

	public String getBaseinfoid() {
		return baseinfoid;
	}

	public void setBaseinfoid(String baseinfoid) {
		this.baseinfoid = baseinfoid;
	}

	public String getCooktime() {
		return cooktime;
	}

	public void setCooktime(String cooktime) {
		this.cooktime = cooktime;
	}

	public String getCookdifficulty() {
		return cookdifficulty;
	}

	public void setCookdifficulty(String cookdifficulty) {
		this.cookdifficulty = cookdifficulty;
	}

	public String getCookdesc() {
		return cookdesc;
	}

	public void setCookdesc(String cookdesc) {
		this.cookdesc = cookdesc;
	}

	public String getCooktip() {
		return cooktip;
	}

	public void setCooktip(String cooktip) {
		this.cooktip = cooktip;
	}

}
