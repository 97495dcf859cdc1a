package com.renmetia.bean;

/**
 * Client and login values kept for the session.
 */
public class Constants {

	public static String clientVersion, deviceid, token, clientOs, clientOsVer, language, country;

	public static String user, pass;

}
