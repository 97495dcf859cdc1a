/*
 * Drives the account screens through their views and checks both what they show and what the
 * backend's Store records afterwards. The screens covered are registration, login, password reset,
 * the user and person centres, my account, about us and feedback. Helpers type into fields, click,
 * and request SMS codes that Users records for each mobile and type. Because replies arrive
 * asynchronously, most steps wait with waitFor or waitForToast. Some tests swap a backend path for
 * a failing or custom answer through failing and answering for the length of a block.
 */
package com.renmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.renmetia.stub.Store;
import com.renmetia.stub.StubServer;
import com.renmetia.stub.Users;
import com.renmetia.ui.AboutUsActivity;
import com.renmetia.ui.AccountDetail;
import com.renmetia.ui.CustomServiceActivity;
import com.renmetia.ui.FeedBack;
import com.renmetia.ui.DishDetailsActivity;
import com.renmetia.ui.LoginActivity;
import com.renmetia.ui.MyAccount;
import com.renmetia.ui.MyCredits;
import com.renmetia.ui.MyFavoriteActivity;
import com.renmetia.ui.MyOrder;
import com.renmetia.ui.NewLoginActivity;
import com.renmetia.ui.NewPersonCenterActivity;
import com.renmetia.ui.NewRertievePassActivity;
import com.renmetia.ui.ReChargeActivity;
import com.renmetia.ui.RetrievePasswordActivity;
import com.renmetia.ui.SetPasswordActivity;
import com.renmetia.ui.Setting_More_Activity;
import com.renmetia.ui.ShoppingCartActivity;
import com.renmetia.ui.UserCenterActivity;
import com.renmetia.ui.UserRegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/** Account screens (issue 6) against the stand-in backend. Seed user 13800000000, password 123456. */
public class UserTest extends AppTest {

	/**
	 * This value is both the seed user's login name and mobile. It is used to log in by name and
	 * to hit the taken-mobile and taken-name errors on registration.
	 */
	private static final String SEED_MOBILE = "13800000000";

	/**
	 * setText fills the field directly; no key events are sent.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so a view without one fails
		// the test here.
		assertTrue(a.findViewById(id).performClick());
	}

	/** Lets spinners lay out and report their selection. */
	private static void settle() {
		// Advances the main looper's clock by 100 ms and runs the tasks that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** What the backend answers a GET of path now (to wait for a request whose answer the app ignores). */
	private static String backendBody(String path) {
		// Fetched from the test thread, not through the app; an IOException becomes a test
		// failure.
		try (InputStream in = new URL("http://api.example:8080/OrderApi/" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private static Store.User storeUser(String name) {
		// Returns the first user whose username matches exactly, or null when there is none.
		return Store.users.stream().filter(u -> name.equals(u.username)).findFirst().orElse(null);
	}

	/**
	 * to_which_activity picks the screen opened after login. The tests expect 11007 to lead to
	 * MyFavoriteActivity, 11001 to ShoppingCartActivity and 11002 to DishDetailsActivity, and they
	 * pass 0 where the destination is not checked.
	 */
	private static LoginActivity loginScreen(int toWhichActivity) {
		Bundle b = new Bundle();
		b.putInt("to_which_activity", toWhichActivity);
		return open(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtras(b));
	}

	private static void logIn(LoginActivity a, String name, String password) {
		type(a, R.id.loginName, name);
		type(a, R.id.loginPassword, password);
		click(a, R.id.btnLogin);
	}

	/** Asks for the SMS code on a screen and reads it as the user would. */
	private static String askCode(Activity a, int phoneId, int buttonId, String mobile, String type) {
		type(a, phoneId, mobile);
		click(a, buttonId);
		// The button must be disabled right after the request. type is "0" for registration and
		// "1" for a reset, and the code is polled for because it is sent asynchronously.
		assertFalse(a.findViewById(buttonId).isEnabled());
		waitFor(() -> Users.sentCode(mobile, type) != null);
		return Users.sentCode(mobile, type);
	}

	@Test
	public void registerWithCodeRefusingATakenMobileOrNameThenLogIn() {
		LoginActivity start = loginScreen(0);
		click(start, R.id.freeRegister);
		UserRegisterActivity a = follow(start, UserRegisterActivity.class);
		TextView protocol = a.findViewById(R.id.userProtocol);
		waitFor(() -> protocol.getUrls()[0].getURL().endsWith("/protocol.html"));
		assertEquals("《注册协议》", protocol.getText().toString());
		String code = askCode(a, R.id.registerPhoneNumber, R.id.getVerifyCode, "13912345678", "0");
		type(a, R.id.registerName, "xiaoming");
		type(a, R.id.registerPassword, "secret1");
		type(a, R.id.registerConfirmPassword, "secret1");
		type(a, R.id.registerMsg, code);
		click(a, R.id.btnRegister);
		assertEquals("请阅读注册协议", ShadowToast.getTextOfLatestToast());
		a.<android.widget.CheckBox>findViewById(R.id.checkBox).setChecked(true);
		// Picking 111111 when the real code is 000000, and 000000 otherwise, guarantees a wrong
		// code.
		type(a, R.id.registerMsg, code.equals("000000") ? "111111" : "000000");
		click(a, R.id.btnRegister);
		waitForToast("验证码错误");
		// The code field still holds the wrong code here, yet the test expects the taken-mobile
		// and then the taken-name message, not the code error.
		type(a, R.id.registerPhoneNumber, SEED_MOBILE);
		click(a, R.id.btnRegister);
		waitForToast("该手机号已注册");
		type(a, R.id.registerPhoneNumber, "13912345678");
		type(a, R.id.registerName, SEED_MOBILE);
		click(a, R.id.btnRegister);
		waitForToast("该用户名已被使用");
		type(a, R.id.registerName, "xiaoming");
		type(a, R.id.registerMsg, code);
		click(a, R.id.btnRegister);
		waitForToast("注册成功");
		assertTrue(a.isFinishing());
		assertEquals("13912345678", storeUser("xiaoming").phonenumber);

		LoginActivity login = loginScreen(0);
		logIn(login, "xiaoming", "secret1");
		waitFor(login::isFinishing);
		assertEquals("xiaoming", app().user.getUsername());
	}

	@Test
	public void loginKeepsTheUserAndLandsWhereAsked() {
		LoginActivity a = loginScreen(11007);
		logIn(a, SEED_MOBILE, "123456");
		waitFor(a::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		next(a, MyFavoriteActivity.class);
		String token = storeUser(SEED_MOBILE).token;
		assertEquals(token, app().user.getToken());
		// The token must match the backend's record both in memory and in the user preferences,
		// where it is kept between launches.
		assertEquals(token, app().getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", null));

		a = loginScreen(11001);
		logIn(a, SEED_MOBILE, "123456");
		waitFor(a::isFinishing);
		next(a, ShoppingCartActivity.class);

		// DISH_ID travels with the login intent and must reach DishDetailsActivity unchanged.
		a = open(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra("to_which_activity", 11002).putExtra("DISH_ID", "101"));
		logIn(a, SEED_MOBILE, "123456");
		waitFor(a::isFinishing);
		assertEquals("101", follow(a, DishDetailsActivity.class).getIntent().getStringExtra("DISH_ID"));
	}

	@Test
	public void loginShowsTheMessagesForEmptyFieldsAndAWrongPassword() {
		LoginActivity a = loginScreen(11008);
		click(a, R.id.btnLogin);
		// These toasts are asserted without waiting, so empty fields are rejected before any
		// request.
		assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
		type(a, R.id.loginName, SEED_MOBILE);
		click(a, R.id.btnLogin);
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		logIn(a, SEED_MOBILE, "wrong");
		waitForToast("用户名或密码错误");
		assertFalse(a.isFinishing());
		assertNull(app().user);
	}

	@Test
	public void retrievePasswordWithACodeThenLogInWithTheNewOne() {
		LoginActivity start = loginScreen(0);
		click(start, R.id.forgetPassword);
		RetrievePasswordActivity a = follow(start, RetrievePasswordActivity.class);
		assertEquals("找回密码", text(a, R.id.titleName));
		String code = askCode(a, R.id.registerPhoneNumber, R.id.getVerifyCode, SEED_MOBILE, "1");
		type(a, R.id.registerPassword, "newpass");
		type(a, R.id.registerConfirmPassword, "newpass");
		type(a, R.id.registerMsg, code.equals("000000") ? "111111" : "000000");
		click(a, R.id.btnRegister);
		waitForToast("验证码错误");
		type(a, R.id.registerMsg, code);
		click(a, R.id.btnRegister);
		waitForToast("修改成功");
		assertTrue(a.isFinishing());

		LoginActivity login = loginScreen(0);
		logIn(login, SEED_MOBILE, "123456");
		// After the reset, the old password must be refused.
		waitForToast("用户名或密码错误");
		logIn(login, SEED_MOBILE, "newpass");
		waitFor(login::isFinishing);
		assertEquals(SEED_MOBILE, app().user.getPhonenumber());
	}

	@Test
	public void theNewResetScreenSetsAPasswordToLogInWith() {
		NewRertievePassActivity a = open(NewRertievePassActivity.class);
		String code = askCode(a, R.id.forgetpass_et_name, R.id.forgetpass_get_yzm_bt, SEED_MOBILE, "1");
		type(a, R.id.forgetpass_pass, "newpass");
		type(a, R.id.forgetpass_pass1, "newpass");
		type(a, R.id.forgetpass_et_yzm, code);
		click(a, R.id.forgetpass_step1_bt);
		waitForToast("修改成功");
		LoginActivity login = loginScreen(0);
		logIn(login, SEED_MOBILE, "newpass");
		waitFor(login::isFinishing);
	}

	@Test
	public void userCentreShowsNameAndBalanceAndOpensItsEntries() {
		// login returns the backend's record of the user. Its balance of 12.5 must show with two
		// decimals as 12.50.
		login("13900000001").money = new BigDecimal("12.5");
		UserCenterActivity a = open(UserCenterActivity.class);
		assertEquals("13900000001", text(a, R.id.user_zhanghu_name_tv));
		waitFor(() -> "12.50".equals(text(a, R.id.user_zhanghu_yue_tv)));
		// Each row pairs a view id with the activity its click must start. The loop checks them in
		// order, one started activity per click.
		Object[][] entries = { { R.id.myorder, MyOrder.class }, { R.id.myfavorite, MyFavoriteActivity.class },
				{ R.id.myshoppingcar, ShoppingCartActivity.class }, { R.id.user_chongzhi, ReChargeActivity.class },
				{ R.id.setting_more_zhanghu_rl, MyAccount.class }, { R.id.setting_more_mingxi_rl, AccountDetail.class },
				{ R.id.setting_more_jifen_rl, MyCredits.class }, { R.id.setting_more_kefu_rl, CustomServiceActivity.class },
				{ R.id.setting_more_guanyu_rl, AboutUsActivity.class } };
		for (Object[] e : entries) {
			click(a, (Integer) e[0]);
			next(a, (Class<?>) e[1]);
		}
		click(a, R.id.setting_more_banben_rl);
		// The version row runs a manual update check, which reports that the version is already
		// the latest.
		waitForToast("当前已是最新版本");
	}

	@Test
	public void logOutForgetsTheUserAndOpensLogin() {
		login("13900000001");
		// The token is stored first so that its removal on logout can be observed.
		app().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("token", app().user.getToken()).commit();
		UserCenterActivity a = open(UserCenterActivity.class);
		click(a, R.id.setting_exit_btn);
		assertNull(app().user);
		assertNull(app().getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", null));
		assertTrue(a.isFinishing());
		next(a, LoginActivity.class);
	}

	@Test
	public void anExpiredTokenSendsTheUserToLogin() {
		// Changing the backend's token makes the app's token stale. The user centre must then open
		// login and show the dialog text for http_status_code_451.
		login("13900000001").token = "renewed-elsewhere";
		UserCenterActivity a = open(UserCenterActivity.class);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		next(a, LoginActivity.class);
		assertEquals(app().getString(R.string.http_status_code_451), dialogText());
	}

	@Test
	public void myAccountShowsAndSavesTheDetailsAndPickupPoint() {
		login("13900000001");
		MyAccount a = open(MyAccount.class);
		Spinner regions = a.findViewById(R.id.regionSpinner), points = a.findViewById(R.id.defaultAddressesSpinner);
		// Both lists are waited for, 3 districts and 5 pickup points, before any selection is
		// made.
		waitFor(() -> regions.getCount() == 3 && points.getCount() == 5);
		assertEquals("我的账户", text(a, R.id.onlyBackTitle));
		assertEquals("13900000001", text(a, R.id.mobileNumber));
		assertEquals("13900000001", text(a, R.id.defConsigneePhoneNum));
		a.findViewById(R.id.my_account_sub_btn).performClick();
		// An empty consignee name is refused at once, before anything is sent.
		assertEquals("默认提货人姓名不能为空", ShadowToast.getTextOfLatestToast());

		type(a, R.id.defConsigneeName, "李四");
		type(a, R.id.email, "li@shop.example");
		type(a, R.id.myAccountAddress, "海府路1号");
		a.findViewById(R.id.my_sex_female).performClick();
		regions.setSelection(1);
		points.setSelection(2);
		// Selections are settled before submitting so that the spinners report them.
		settle();
		a.findViewById(R.id.my_account_sub_btn).performClick();
		waitForToast("更新成功");

		MyAccount again = open(MyAccount.class);
		Spinner regions2 = again.findViewById(R.id.regionSpinner), points2 = again.findViewById(R.id.defaultAddressesSpinner);
		waitFor(() -> regions2.getCount() == 3 && points2.getCount() == 5);
		settle();
		assertEquals("李四", text(again, R.id.defConsigneeName));
		assertEquals("li@shop.example", text(again, R.id.email));
		assertEquals("海府路1号", text(again, R.id.myAccountAddress));
		assertTrue(again.<android.widget.RadioButton>findViewById(R.id.my_sex_female).isChecked());
		// Index 1 of the districts and index 2 of the points must survive a fresh open.
		assertEquals("美兰区", regions2.getSelectedItem());
		assertEquals("龙华区滨海大道提货点", points2.getSelectedItem());
	}

	@Test
	public void personCentreShowsTheDetailsAndItsPopUpChangesThePickupPoint() {
		signIn(storeUser(SEED_MOBILE));
		NewPersonCenterActivity a = open(NewPersonCenterActivity.class);
		waitFor(() -> "龙华区金盘路提货点".equals(text(a, R.id.tv_thd)) && "海口市龙华区国贸路8号".equals(text(a, R.id.tv_add)));
		assertEquals("示例用户", text(a, R.id.tv_nick));
		// The mobile is masked as its first 3 digits, 4 stars and its last 4 digits.
		assertEquals("138****0000", text(a, R.id.tv_phone));
		assertEquals("男", text(a, R.id.tv_sex));
		click(a, R.id.person_thd_rl);
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		ListView list = pop.getContentView().findViewById(R.id.pup_thd_list);
		assertEquals(5, list.getAdapter().getCount());
		// Position 2 is the same pickup point that MyAccount's index 2 selects.
		list.performItemClick(null, 2, 2);
		pop.getContentView().findViewById(R.id.pup_thd_bt).performClick();
		waitForToast("更新成功");
		assertEquals("龙华区滨海大道提货点", text(a, R.id.tv_thd));
	}

	@Test
	public void personCentreRowsOpenNothingBeforeTheProfile() {
		NewPersonCenterActivity a = open(NewPersonCenterActivity.class);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		for (int id : new int[] { R.id.person_nick_rl, R.id.person_sex_rl, R.id.person_add_rl, R.id.person_email_rl, R.id.person_thd_rl }) {
			click(a, id);
		}
		// Without a profile loaded, no row may open a popup.
		assertNull(shadowOf(app()).getLatestPopupWindow());
	}

	@Test
	public void personCentreEditsWithoutTheListsKeepTheDistrictAndPickupPoint() {
		signIn(storeUser(SEED_MOBILE));
		// With both lists failing, confirming the pickup popup without a choice and saving a new
		// street must keep the stored district and pickup point.
		failing("address", () -> failing("deliveryaddress", () -> {
			NewPersonCenterActivity a = open(NewPersonCenterActivity.class);
			waitFor(() -> "示例用户".equals(text(a, R.id.tv_nick)));
			click(a, R.id.person_thd_rl);
			shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pup_thd_bt).performClick();
			waitForToast("更新成功");
			ShadowToast.reset();
			click(a, R.id.person_add_rl);
			View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
			((EditText) pop.findViewById(R.id.pup_add_et)).setText("海秀路2号");
			pop.findViewById(R.id.pup_add_bt).performClick();
			waitForToast("更新成功");
		}));
		NewPersonCenterActivity b = open(NewPersonCenterActivity.class);
		// The address shows as city and district followed by the new street, and the pickup point
		// is unchanged.
		waitFor(() -> "海口市龙华区海秀路2号".equals(text(b, R.id.tv_add)) && "龙华区金盘路提货点".equals(text(b, R.id.tv_thd)));
	}

	@Test
	public void aboutUsShowsTheBackendText() {
		AboutUsActivity a = open(AboutUsActivity.class);
		waitFor(() -> text(a, R.id.about_us_text).contains("示例商城"));
		assertEquals("关于我们", text(a, R.id.onlyBackTitle));
		assertEquals("400-000-0000", text(a, R.id.about_us_service_num));
		assertEquals("service@shop.example", text(a, R.id.about_us_mail_address));
		assertTrue(text(a, R.id.about_us_version).startsWith("示例商城 版本 "));
	}

	@Test
	public void aboutUsWithoutDataClosesItsSpinner() {
		answering("aboutUs", req -> StubServer.ok(null), () -> {
			open(AboutUsActivity.class);
			// A null body must still dismiss the loading dialog.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		});
	}

	@Test
	public void feedbackIsSentAndListed() {
		FeedBack a = open(FeedBack.class);
		type(a, R.id.et_sendmessage, "希望增加夜间配送");
		View send = a.findViewById(R.id.feed_back_btn_send);
		long t = SystemClock.uptimeMillis();
		// The send is delivered as a DOWN then an UP at (1,1) with the same time, the events a tap
		// produces, instead of performClick.
		send.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		send.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals("", text(a, R.id.et_sendmessage));
		ListView list = a.findViewById(R.id.feed_back_listview);
		// The message is listed and the field cleared at once, before the backend confirms. The
		// backend is then polled until it holds the message.
		assertEquals(1, list.getAdapter().getCount());
		waitFor(() -> backendBody("feedback").contains("希望增加夜间配送"));

		FeedBack again = open(FeedBack.class);
		ListView list2 = again.findViewById(R.id.feed_back_listview);
		waitFor(() -> list2.getAdapter().getCount() == 1);
		TextView row = list2.getAdapter().getView(0, null, list2).findViewById(R.id.r_chatcontent);
		assertEquals("希望增加夜间配送", row.getText().toString());
	}

	@Test
	public void feedbackRowsReusedByTheListShowTheirOwnMessageAndSide() {
		// Two feedbacks, the first with one reply, give 3 rows: question, reply, question.
		answering("feedback", req -> StubServer.obj("feedbacks", List.of(
				StubServer.obj("content", "周末配送吗？", "replys", List.of(StubServer.obj("content", "周末照常配送。"))),
				StubServer.obj("content", "能开发票吗？"))), () -> {
			FeedBack a = open(FeedBack.class);
			ListView list = a.findViewById(R.id.feed_back_listview);
			waitFor(() -> list.getAdapter().getCount() == 3);
			ListAdapter rows = list.getAdapter();
			// Rows 0 and 2 are the user's own messages and share a view type, while the reply in
			// row 1 differs.
			assertEquals(rows.getItemViewType(0), rows.getItemViewType(2));
			assertNotEquals(rows.getItemViewType(0), rows.getItemViewType(1));
			// Row 0's view is passed back in as the reused view for row 2, which must then show
			// row 2's own text.
			assertEquals("能开发票吗？", text(rows.getView(2, rows.getView(0, null, list), list), R.id.r_chatcontent));
		});
	}

	@Test
	public void theOtherAccountScreensOpen() {
		NewLoginActivity login = open(NewLoginActivity.class);
		assertEquals("登录", text(login, R.id.login_tittle));
		click(login, R.id.rl_register);
		assertEquals("注册", text(login, R.id.login_tittle));
		// Tapping register on the same screen switches the title and shows the registration
		// fields.
		assertEquals(View.VISIBLE, login.findViewById(R.id.register_ll).getVisibility());
		assertEquals("设置新密码", text(open(SetPasswordActivity.class), R.id.titleName));
		Setting_More_Activity more = open(Setting_More_Activity.class);
		click(more, R.id.setting_more_guanyu_rl);
		follow(more, AboutUsActivity.class);
	}

	@Test
	public void newLoginWithAnEmptyFieldLeavesNoLoadingDialog() {
		NewLoginActivity a = open(NewLoginActivity.class);
		click(a, R.id.login_bt);
		assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
		// An empty field must leave the loading dialog dismissed, and a dialog must already exist,
		// or getLatestDialog returns null and the call throws.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(a, R.id.login_et_name, SEED_MOBILE);
		click(a, R.id.login_bt);
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
