/*
 * Holds the about-us text and the customer contact details as six independent string fields, each
 * with a getter and a setter. No field is checked or converted. Each getter returns exactly what
 * its setter last stored, or null if it was never set, so phone numbers, times and the email
 * address are all kept as free text.
 */
package com.renmetia.bean;

public class AboutUs {
	private String about_us;
	private String service_tel_time;
	private String service_phone;
	private String service_time;
	private String order_phone;
	private String service_email;

	public String getOrder_phone() {
		return order_phone;
	}

	public void setOrder_phone(String order_phone) {
		this.order_phone = order_phone;
	}

	public String getService_time() {
		return service_time;
	}

	public void setService_time(String service_time) {
		this.service_time = service_time;
	}

	public String getService_phone() {
		return service_phone;
	}

	public void setService_phone(String service_phone) {
		this.service_phone = service_phone;
	}

	public String getAbout_us() {
		return about_us;
	}

	public void setAbout_us(String about_us) {
		this.about_us = about_us;
	}

	public String getService_tel_time() {
		return service_tel_time;
	}

	public void setService_tel_time(String service_tel_time) {
		this.service_tel_time = service_tel_time;
	}

	public String getService_email() {
		return service_email;
	}

	public void setService_email(String service_email) {
		this.service_email = service_email;
	}

	
}
