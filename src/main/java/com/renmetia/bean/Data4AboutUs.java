/*
 * Wrapper that carries a single AboutUs object, null until set.
 */
package com.renmetia.bean;

public class Data4AboutUs {
	
	private AboutUs aboutUs;

	public AboutUs getAboutUs() {
		return aboutUs;
	}

	public void setAboutUs(AboutUs aboutUs) {
		this.aboutUs = aboutUs;
	}
	
}
