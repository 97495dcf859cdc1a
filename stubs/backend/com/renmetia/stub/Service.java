package com.renmetia.stub;

import com.renmetia.stub.StubServer.Req;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.renmetia.stub.StubServer.obj;
import static com.renmetia.stub.StubServer.ok;

/**
 * Stand-in for the app's server, customer service area; so far only what FeedBack needs: feedback POST
 * with a JSON body {comment, app_version, phone_info} (no token: the app's feedback is anonymous) stores it;
 * GET without having_reply lists it, not wrapped in data: {"feedbacks":[{createTime, creator, content, replys}]}.
 */
public final class Service {

	private static final List<Map<String, Object>> feedbacks = new ArrayList<>();

	private Service() {
	}

	static void register() {
		StubServer.ROUTES.put("feedback", Service::feedback);
	}

	static void reset() {
		feedbacks.clear();
	}

	private static Object feedback(Req r) {
		if (!r.isPost()) return obj("feedbacks", feedbacks);
		feedbacks.add(obj("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
				"creator", r.param("phone_info", ""), "content", r.required("comment"), "replys", new ArrayList<>()));
		return ok(obj("count", feedbacks.size()));
	}
}
