package com.renmetia.stub;

import com.renmetia.stub.StubServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.renmetia.stub.StubServer.obj;
import static com.renmetia.stub.StubServer.ok;

/**
 * Stand-in for the app's server, customer service area (feedback), and for the shop staff who answer the questions
 * (see {@link #answer}); seed questions from stubs/seed_service.json.
 * POST feedback (token, content; or the FeedBack screen's JSON body: comment, app_version, phone_info) stores a
 * question of the token's user. GET feedback (token, start, num, having_reply 0 or 1) pages the user's questions
 * without / with a reply, newest first, as {"data":[{question_id, question_content, create_time, reply_time,
 * question_answer}]} (times in epoch seconds); without having_reply (the FeedBack screen) it answers the whole
 * conversation, oldest first, as {"feedbacks":[{createTime, creator, content, replys:[{replyDate, content}]}]}.
 * The FeedBack screen sends no token: its messages without one are kept as anonymous (userid "").
 * Answering is the shop staff's side, which the app does not have: only {@link #answer}, called by tests in the
 * staff's place, answers a question.
 */
public final class Service {

	static class Question {
		String question_id, userid, question_content, create_time, reply_time, question_answer;
	}

	private static class Seed {
		List<Question> questions;
	}

	private static final List<Question> QUESTIONS = new ArrayList<>();

	private Service() {
	}

	static void register() {
		StubServer.ROUTES.put("feedback", Service::feedback);
	}

	static void reset() {
		QUESTIONS.clear();
		QUESTIONS.addAll(Store.load("stubs/seed_service.json", Seed.class).questions);
	}

	/** The staff's answer to a question (the stand-in for the shop's side). */
	public static void answer(String questionId, String answer) {
		synchronized (Store.class) {
			for (Question q : QUESTIONS) {
				if (q.question_id.equals(questionId)) {
					q.question_answer = answer;
					q.reply_time = String.valueOf(Store.now());
					return;
				}
			}
		}
		throw new IllegalArgumentException("no question " + questionId);
	}

	private static Object feedback(Req req) {
		boolean feedBackScreen = req.param("token") == null && (req.isPost() ? req.param("comment") != null : req.param("having_reply") == null);
		Store.User u = feedBackScreen ? null : req.user();
		String userid = u == null ? "" : u.userid;
		if (req.isPost()) {
			Question q = new Question();
			q.question_id = Store.nextId();
			q.userid = userid;
			q.question_content = req.param("content", req.param("comment", "")).trim();
			if (q.question_content.isEmpty()) throw StubServer.fail(StubServer.BAD_PARAM, "missing content");
			q.create_time = String.valueOf(Store.now());
			QUESTIONS.add(q);
			return ok(q);
		}
		List<Object> out = new ArrayList<>();
		String having = req.param("having_reply");
		if (having == null) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (Question q : QUESTIONS) {
				if (!q.userid.equals(userid)) continue;
				List<Object> replys = new ArrayList<>();
				if (q.question_answer != null) replys.add(obj("replyDate", date(f, q.reply_time), "content", q.question_answer));
				out.add(obj("createTime", date(f, q.create_time), "creator", u == null ? "" : u.username, "content", q.question_content, "replys", replys));
			}
			return obj("feedbacks", out);
		}
		for (int i = QUESTIONS.size() - 1; i >= 0; i--) {
			Question q = QUESTIONS.get(i);
			if (q.userid.equals(u.userid) && (q.question_answer != null) == having.equals("1")) out.add(q);
		}
		return ok(req.page(out));
	}

	private static String date(SimpleDateFormat f, String seconds) {
		return f.format(new Date(Long.parseLong(seconds) * 1000));
	}
}
