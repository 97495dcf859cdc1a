/*
 * Builds a GET request for the version check from the parameter map and the Const secret and
 * device ID, and runs it with 6-second connection and socket timeouts. On HTTP 200 it parses the
 * JSON body into a VersionInfoEntry. A non-200 status, any exception, an errorCode in the data
 * object, or a missing field returns null, which DownloadManager reports as CHECK_FAIL.
 */
package com.renmetia.version;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpRequestUtil {
	

	public static VersionInfoEntry getSourceResult(String httpUrl,
			Map<String, String> paramMap, Context context) {
		String result = null;
		VersionInfoEntry versionInfoEntry = null;
		
		
		try {
			
			String  appKey = paramMap.get("appKey");
			String packageName = paramMap.get("packageName");
			String currentVersion = paramMap.get("currentVersion");
			
			// Values are concatenated without URL encoding, so they are sent exactly as stored.
			httpUrl = httpUrl + "?appKey="+appKey+"&appSecret="+Const.APP_SECRET+
					"&deviceId="+Const.DEVICE_ID +
					"&packageName="+packageName+
					"&currentVersion="+currentVersion;
			// 日志中隐藏appSecret
			Log.d("timch","checkversion url:" +httpUrl.replace("&appSecret="+Const.APP_SECRET, "&appSecret=***"));
			
			HttpGet httpRequest = new HttpGet(httpUrl);
			DefaultHttpClient httpClients = new DefaultHttpClient();
			httpClients.getParams().setParameter("http.connection.timeout",
					6000);
			httpClients.getParams().setParameter("http.socket.timeout", 6000);

			HttpResponse httpResponse = httpClients.execute(httpRequest);
			// Any status other than 200 leaves versionInfoEntry null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				Log.d("timch","http version update result:" +result);
				versionInfoEntry = VersionInfoJsonHandler(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return versionInfoEntry;
	}
	
	public static VersionInfoEntry VersionInfoJsonHandler(String json) {
		 
          VersionInfoEntry versionInfoEntry = null;
		try {
			JSONObject sr = new JSONObject(json);
			JSONObject jsonObject = sr.getJSONObject("data");
			// An errorCode key inside data marks a refusal, even if the other fields are present.
			if (jsonObject != null && jsonObject.has("errorCode")) {
				versionInfoEntry = null;
			} else if (jsonObject != null) {
				versionInfoEntry = new VersionInfoEntry();
				versionInfoEntry.setDownloadUrl(jsonObject.getString("downloadUrl"));
				// latestVersion must be a JSON integer; it is turned into a string so it can be
				// compared with the installed versionCode string.
				versionInfoEntry.setLatestVersion(String.valueOf(jsonObject.getInt("latestVersion")));
				versionInfoEntry.setLatestVersionName(jsonObject.getString("latestVersionName"));
				versionInfoEntry.setUpdateFlag(jsonObject.getInt("updateFlag"));
				versionInfoEntry.setVersionDesc(jsonObject.getString("versionDesc"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionInfoEntry;

	}

}
