/*
 * Drives the customer-service screens under Robolectric: a pager holding a not-replied and a
 * replied question list, and the ask-question form, against answers from StubServer and Store.
 * Each test signs a user in or stays signed out, opens the host activity and runs the main looper
 * with settle. It then finds each list by the page activity that owns it and counts rows through
 * the adapter that the header and footer wrap. pull replays a drag-down gesture so a list
 * refreshes itself. loaded reads the header's last-refresh time, which tells whether an answer
 * arrived even when it brought no rows.
 */
package com.renmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.renmetia.stub.Service;
import com.renmetia.stub.Store;
import com.renmetia.stub.StubServer;
import com.renmetia.ui.CustomServiceActivity;
import com.renmetia.ui.CustomServiceAskQuestionActivity;
import com.renmetia.ui.CustomServiceNoReplyActivity;
import com.renmetia.ui.CustomServiceReplyActivity;
import com.renmetia.ui.base.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class CustomServiceTest extends AppTest {

	/**
	 * Robolectric hosts LocalActivityManager's embedded pages only with the SDK-sandbox activity check off: with it
	 * on, ActivityThread asks its package manager for the sandbox package, which Robolectric does not answer.
	 */
	@Before
	public void hostEmbeddedActivities() {
		// Builds the fake over the flag set now held in the static field, turns off only the
		// sandbox flag, and stores the fake back in the same field so every later read of Flags
		// sees the change before any activity is hosted.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	@Test
	public void askedQuestionShowsInTheNotRepliedList() {
		login("13900000010");
		CustomServiceActivity service = open(CustomServiceActivity.class);
		settle();
		XListView open = list(service, CustomServiceNoReplyActivity.class);
		// Counting rows before any answer would pass without proving anything; waiting for the
		// header time makes the zeros below a real empty answer.
		waitFor(() -> loaded(open));
		assertEquals(0, rows(open));
		assertEquals(0, rows(list(service, CustomServiceReplyActivity.class)));

		service.findViewById(R.id.questionBtn).performClick();
		// The button starts the ask-question screen, which the test then fills in and submits
		// directly.
		Activity asking = follow(service, CustomServiceAskQuestionActivity.class);
		((TextView) asking.findViewById(R.id.editer)).setText("能送到 小区门口吗？");
		// The counter shows characters typed out of 300: "能送到 小区门口吗？" is 3 + 1 space + 5 + 1 = 10.
		assertEquals("10/300", text(asking, R.id.editer_counter));
		asking.findViewById(R.id.ask_question_sub_btn).performClick();
		// The form finishing marks the end of the submit round trip, so the toast is checked only
		// after it.
		waitFor(asking::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// The not-replied list shows the new question only after a refresh, so the test pulls it.
		pull(open);
		waitFor(() -> rows(open) == 1);
		// Position 1 is the first data row, because the outer adapter's position 0 is the pull
		// header.
		View row = open.getAdapter().getView(1, null, open);
		assertEquals("能送到 小区门口吗？", text(row, R.id.questiontextView));
		// Only the shape is checked, the prefix and then a yyyy-MM-dd HH:mm stamp, because the
		// stamp is the submit time.
		assertTrue(text(row, R.id.questionTime).matches("日期：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void staffAnswerMovesTheQuestionToTheRepliedListOnRefresh() {
		signIn(Store.users.get(0)); // the seed user with questions (stubs/seed_service.json): 12 without and 2 with a reply
		CustomServiceActivity service = open(CustomServiceActivity.class);
		settle();
		XListView open = list(service, CustomServiceNoReplyActivity.class), replied = list(service, CustomServiceReplyActivity.class);
		// The list shows 10 of the 12 unanswered questions because it loads a page of 10;
		// loadMoreAppendsTheNextPage reaches 12 with one more load.
		waitFor(() -> rows(open) == 10 && rows(replied) == 2);
		View row = replied.getAdapter().getView(1, null, replied);
		assertEquals("可以货到付款吗？", text(row, R.id.replyQuestiontext));
		assertEquals("目前支持支付宝和账户余额支付。", text(row, R.id.replyContent));
		assertTrue(text(row, R.id.replyTime).startsWith("日期："));

		service.findViewById(R.id.replyMenu).performClick();
		assertEquals(1, ((ViewPager) service.findViewById(R.id.ViewPager)).getCurrentItem());
		// The replied tab moves the pager to page 1 and tints its own label with 0xAA48BC29.
		assertEquals(0xAA48BC29, ((TextView) service.findViewById(R.id.replyMenu)).getCurrentTextColor());

		// Row 1 is the newest unanswered question; its id is answered directly in Service, as
		// staff would, without going through the app.
		CustomServiceNoReplyActivity.question top = (CustomServiceNoReplyActivity.question) open.getAdapter().getItem(1);
		Service.answer(top.getQuestion_id(), "可以，需要在下单时备注。");
		// Both lists must refresh: replied grows from 2 to 3, while the not-replied list stays at
		// 10 because 11 unanswered questions remain and the next one fills the freed slot.
		pull(replied);
		pull(open);
		waitFor(() -> rows(replied) == 3 && rows(open) == 10);
		// The new answer comes first in the replied list, at position 1 after the header.
		assertEquals("可以，需要在下单时备注。", text(replied.getAdapter().getView(1, null, replied), R.id.replyContent));
		assertEquals(top.getQuestion_content(), text(replied.getAdapter().getView(1, null, replied), R.id.replyQuestiontext));
	}

	@Test
	public void loadMoreAppendsTheNextPage() {
		signIn(Store.users.get(0));
		CustomServiceActivity service = open(CustomServiceActivity.class);
		settle();
		XListView open = list(service, CustomServiceNoReplyActivity.class);
		waitFor(() -> rows(open) == 10);
		ListAdapter a = open.getAdapter();
		// The footer is the outer adapter's last view; clicking its content asks for the next
		// page, giving 12 rows: the first 10 plus the last 2 of the 12.
		a.getView(a.getCount() - 1, null, open).findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(open) == 12);
		// Position 12 is the twelfth row, since position 0 is the header.
		assertEquals("配送时间能提前到早上七点吗？", text(open.getAdapter().getView(12, null, open), R.id.questiontextView));
	}

	@Test
	public void listsAnsweredWithoutDataStayEmptyAndStopRefreshing() {
		signIn(Store.users.get(0));
		// Every feedback request is answered as ok with no data; both lists must still reach the
		// loaded state, with a header time, and show no rows.
		answering("feedback", req -> StubServer.ok(null), () -> {
			CustomServiceActivity service = open(CustomServiceActivity.class);
			settle();
			XListView open = list(service, CustomServiceNoReplyActivity.class), replied = list(service, CustomServiceReplyActivity.class);
			waitFor(() -> loaded(open) && loaded(replied));
			assertEquals(0, rows(open) + rows(replied));
		});
	}

	@Test
	public void emptyOrTooLongQuestionIsNotSent() {
		login("13900000011");
		Activity asking = open(CustomServiceAskQuestionActivity.class);
		// With nothing typed, submit only toasts.
		asking.findViewById(R.id.ask_question_sub_btn).performClick();
		assertEquals("问题为空, 不能提交！", ShadowToast.getTextOfLatestToast());
		((TextView) asking.findViewById(R.id.editer)).setText(new String(new char[301]).replace('\0', '问'));
		assertEquals("您输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
		assertEquals(Color.RED, ((TextView) asking.findViewById(R.id.editer_counter)).getCurrentTextColor());
		// Resetting means the next assertion passes only if the submit itself toasts again.
		ShadowToast.reset();
		asking.findViewById(R.id.ask_question_sub_btn).performClick();
		assertEquals("您输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
		// Settling lets any queued request run; the form staying open shows that nothing was sent.
		settle();
		assertFalse(asking.isFinishing());
	}

	@Test
	public void loggedOutTheScreensStayEmpty() {
		CustomServiceActivity service = open(CustomServiceActivity.class);
		Activity asking = open(CustomServiceAskQuestionActivity.class);
		((TextView) asking.findViewById(R.id.editer)).setText("你好");
		asking.findViewById(R.id.ask_question_sub_btn).performClick();
		// Signed out, the submit opens no dialog, leaves the form open and adds no row to the
		// list.
		settle();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(asking.isFinishing());
		assertEquals(0, rows(list(service, CustomServiceNoReplyActivity.class)));
	}

	/** Lets the delayed tasks run: the lists' fake pull (200 ms), their refresh (2 s), animations. */
	private static void settle() {
		// 2500 ms is the 2 s refresh plus margin, so a single call lets a pull and the refresh
		// after it both finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
	}

	/** The user's own pull-down gesture on a list, then the refresh delay. */
	private static void pull(XListView l) {
		// A 400 px downward drag, y 100 to 500, ending in a release, is the gesture the list reads
		// as pull-to-refresh.
		l.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
		l.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 500, 0));
		l.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 500, 0));
		settle();
	}

	/**
	 * Both pages use the same list id, so the page is chosen by the activity class of the list's
	 * context; each page is an embedded activity, which is why hostEmbeddedActivities matters.
	 */
	private static XListView list(Activity host, Class<?> page) {
		ViewPager pager = (ViewPager) host.findViewById(R.id.ViewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			XListView l = (XListView) pager.getChildAt(i).findViewById(R.id.custom_no_reply_list_view);
			if (page.isInstance(l.getContext())) return l;
		}
		// Failing with the page class named makes a missing pager page plain in the test report.
		throw new AssertionError("no page " + page);
	}

	private static int rows(XListView l) {
		// Counts the wrapped adapter, so the header and load-more footer that the outer adapter
		// adds are left out.
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The list has had an answer: its header shows the time of the last refresh. */
	private static boolean loaded(XListView l) {
		// Position 0 of the outer adapter is the header view; an empty time string means no answer
		// yet.
		return text(l.getAdapter().getView(0, null, l), R.id.xlistview_header_time).length() > 0;
	}
}
