/*
 * Extracts only the status code from a raw Alipay result string.
 */
package com.renmetia.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class Result {

	private static final Pattern STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");

	public String resultStatus;

	public Result(String rawResult) {
		Matcher m = STATUS.matcher(rawResult);
		// When the text has no resultStatus={...} part, resultStatus stays null.
		if (m.find()) {
			resultStatus = m.group(1);
		}
	}
}
