package com.renmetia.stub;

import com.renmetia.stub.StubServer.Req;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.renmetia.stub.StubServer.obj;
import static com.renmetia.stub.StubServer.ok;

/**
 * Stand-in for the app's server, update area: GET version (appKey, appSecret, deviceId, packageName,
 * currentVersion) answers the latest version from the setting in Store.version (seed: latestVersion 1, the
 * app's own versionCode, so no update is offered); GET download/<file>.apk serves the package its downloadUrl names,
 * a small generated zip standing in for a real APK.
 */
public final class Version {

	private Version() {
	}

	static void register() {
		StubServer.ROUTES.put("version", Version::version);
		StubServer.ROUTES.put("download/", Version::download);
	}

	/** Makes the server offer this version (until the next Store.reset()). */
	public static void setLatest(int versionCode, String versionName) {
		synchronized (Store.class) {
			Store.version.addProperty("latestVersion", versionCode);
			Store.version.addProperty("latestVersionName", versionName);
		}
	}

	static String apkName() {
		return "ExampleShop-" + Store.version.get("latestVersionName").getAsString() + ".apk";
	}

	private static Object version(Req req) {
		int latest = Store.version.get("latestVersion").getAsInt(), current;
		try {
			current = Integer.parseInt(req.param("currentVersion", "0").trim());
		} catch (NumberFormatException e) {
			current = 0;
		}
		return ok(obj("downloadUrl", "http://app.example:8080/OrderApi/download/" + apkName(), "latestVersion", latest,
				"latestVersionName", Store.version.get("latestVersionName").getAsString(),
				"updateFlag", latest > current ? 1 : 0, "versionDesc", Store.version.get("versionDesc").getAsString()));
	}

	private static Object download(Req req) throws IOException {
		if (!req.rest.equals(apkName())) throw StubServer.fail(404);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("versionCode=" + Store.version.get("latestVersion") + "\nversionName="
					+ Store.version.get("latestVersionName").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return StubServer.raw("application/vnd.android.package-archive", out.toByteArray());
	}
}
