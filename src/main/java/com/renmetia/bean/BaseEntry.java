/*
 * Serializable base type whose parse(JSONObject) does nothing unless a subclass overrides it.
 */
package com.renmetia.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseEntry implements Serializable {

	public void parse(JSONObject data) throws Exception {
	}
}
