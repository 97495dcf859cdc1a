/*
 * Compile-time constants: a debug switch and the server host name.
 */
package com.renmetia.bean;

public class Configer {

	public final static boolean DEBUG = true;
	
	public final static String SERVER_HOST = "m.server.example";
	
}
