/*
 * Robolectric tests that drive the account screens from click to backend reply: login and logout,
 * two registration flows, password reset by phone and by mail, avatar upload, and refusals of bad
 * input. Backend is started once per class, and most tests create their own account through Host
 * so they do not depend on each other. Screens are chained the way the app chains them: the intent
 * an activity started is read from its shadow and used to build the next activity. Asynchronous
 * results are awaited with Host.waitFor on a named condition, usually the text of the latest
 * toast. Each flow that sends a password ends by checking Backend.cleartext for that route.
 */
package com.dormerex.licaiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dormerex.licaiapp.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import backend.Backend;

/** Login, registration, password reset and the avatar, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@BeforeClass
	public static void startBackend() {
		// Runs once for the class, so every test talks to the same backend and the same stored
		// accounts.
		Backend.start();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void loginFromMeTabShowsUserAndLogoutClearsIt() {
		// setup() takes the activity through create, start and resume before the tab is opened.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		View me = meTab(main.get());
		// Before login the me tab shows the not-logged-in layout, and clicking it starts
		// LoginActivity.
		assertTrue(me.findViewById(R.id.unlogin_layout).getVisibility() == View.VISIBLE);
		me.findViewById(R.id.unlogin_layout).performClick();
		Intent toLogin = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// The main screen is paused and stopped while login is in front, and later restarted as if
		// the user came back.
		main.pause().stop();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		// A wrong password must give the refusal toast and leave the screen open; only the right
		// one then finishes it.
		submitLogin(login, "13800138001", "wrong1");
		Host.waitFor("refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		submitLogin(login, "13800138001", "123456");
		Host.waitFor("login", login::isFinishing);

		// Delivers RESULT_OK for the login intent, as the app gets it when LoginActivity finishes.
		shadowOf(main.get()).receiveResult(toLogin, Activity.RESULT_OK, null);
		main.restart().start().resume();
		// The nickname and registration line must come from the backend's record of this account.
		Host.waitFor("me tab shows the user", () -> Host.texts(me).contains("金银老张") && Host.texts(me).contains("2016-03-12 入驻"));

		// Logout needs no backend reply here: the toast and the views are checked at once, without
		// waiting.
		me.findViewById(R.id.me_logout).performClick();
		assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
		assertFalse(Host.texts(me).contains("金银老张"));
		assertEquals(View.VISIBLE, me.findViewById(R.id.unlogin_layout).getVisibility());
		// Fails with the given message when Backend.cleartext reports the password on the login
		// route.
		assertFalse("password sent in cleartext", Backend.cleartext("login"));
	}

	@Test
	public void registerInTwoStepsThenLogIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		Intent toPhone = shadowOf(login).getNextStartedActivity();
		RegisterByPhoneActivity byPhone = Robolectric.buildActivity(RegisterByPhoneActivity.class, toPhone).setup().get();
		String phone = Host.freshPhone();
		type(byPhone, R.id.et_phone_number, phone);
		byPhone.findViewById(R.id.tv_send_verify).performClick();
		// The code is read back from the backend once it has been issued, so the test never
		// depends on its value.
		Host.waitFor("code sent", () -> Backend.verifyCode(phone) != null);
		Host.waitFor("sent toast", () -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		type(byPhone, R.id.et_verify_number, Backend.verifyCode(phone));
		byPhone.findViewById(R.id.btn_next).performClick();
		Intent toInfo = shadowOf(byPhone).getNextStartedActivity();

		RegistInfoActivity info = Robolectric.buildActivity(RegistInfoActivity.class, toInfo).setup().get();
		// The rules page opened from the second step must show the speech_rule text.
		info.findViewById(R.id.tv_rule).performClick();
		Intent toRules = shadowOf(info).getNextStartedActivity();
		SpeechRuleActivity rules = Robolectric.buildActivity(SpeechRuleActivity.class, toRules).setup().get();
		assertTrue(Host.texts(rules.getWindow().getDecorView()).contains(rules.getString(R.string.speech_rule)));

		// Built from the phone's tail so each run's nickname differs with its fresh number.
		String nickname = "新人" + phone.substring(7);
		type(info, R.id.et_nike_name, nickname);
		type(info, R.id.et_password, "pw1234");
		type(info, R.id.et_verify_password, "pw1234");
		info.findViewById(R.id.btn_sign).performClick();
		// Registering finishes both steps of the flow, not only the second.
		Host.waitFor("registered", () -> info.isFinishing() && byPhone.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submitLogin(again, phone, "pw1234");
		Host.waitFor("new account logs in", again::isFinishing);
		View me = meTab(Robolectric.buildActivity(MainActivity.class).setup().get());
		// Today's date in the format the me tab uses for the registration line.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		// The trailing newlines require each match to end where a line of Host.texts' output ends,
		// so a longer nickname or extra text after the date would not pass; the failure message is
		// the whole text.
		assertTrue(Host.texts(me), Host.texts(me).contains(nickname + "\n") && Host.texts(me).contains(today + " 入驻\n"));
		assertFalse("password sent in cleartext", Backend.cleartext("register"));
	}

	@Test
	public void oldOnePageRegistration() throws Exception {
		// The one-page registration screen, checked on its own.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String phone = Host.freshPhone();
		type(reg, R.id.regist_phone, phone);
		reg.findViewById(R.id.tv_send_verify).performClick();
		Host.waitFor("code sent", () -> Backend.verifyCode(phone) != null);
		type(reg, R.id.regist_name, "老页面" + phone.substring(8));
		type(reg, R.id.regist_password, "old123");
		type(reg, R.id.regist_password_confirm, "old123");
		// A code that surely differs from the issued one: "1111" when the issued code is "0000",
		// otherwise "0000".
		type(reg, R.id.regist_verify, "0000".equals(Backend.verifyCode(phone)) ? "1111" : "0000");
		reg.findViewById(R.id.btn_regist).performClick();
		Host.waitFor("wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After the wrong code the screen stays open; retyping the issued code then finishes it.
		assertFalse(reg.isFinishing());
		type(reg, R.id.regist_verify, Backend.verifyCode(phone));
		reg.findViewById(R.id.btn_regist).performClick();
		Host.waitFor("registered", reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Logs in through Host with the new password; a state of "1" shows the account was stored.
		assertEquals("1", Host.call("login", new JSONObject().put("phone", phone).put("password", "old123")).getString("state"));
		assertFalse("password sent in cleartext", Backend.cleartext("register"));
	}

	@Test
	public void forgottenPasswordIsReplaced() throws Exception {
		// Element 3 of Host.newUser's result is the new account's phone number.
		String phone = Host.newUser("忘记", "old888")[3];
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_forget).performClick();
		Intent toReset = shadowOf(login).getNextStartedActivity();
		ResetPasswordActivity step1 = Robolectric.buildActivity(ResetPasswordActivity.class, toReset).setup().get();
		type(step1, R.id.reset_password_phone, phone);
		step1.findViewById(R.id.tv_send_verify).performClick();
		Host.waitFor("code sent", () -> Backend.verifyCode(phone) != null);
		type(step1, R.id.reset_password_verify, Backend.verifyCode(phone));
		step1.findViewById(R.id.reset_password_next).performClick();
		Host.waitFor("code checked", step1::isFinishing);
		Intent toStep2 = shadowOf(step1).getNextStartedActivity();
		// Step one passes the phone on in the "phone" extra; the same activity class then serves
		// as step two.
		assertEquals(phone, toStep2.getStringExtra("phone"));

		ResetPasswordActivity step2 = Robolectric.buildActivity(ResetPasswordActivity.class, toStep2).setup().get();
		type(step2, R.id.reset_password_new_password, "new999");
		type(step2, R.id.reset_password_confirm_password, "new998");
		step2.findViewById(R.id.reset_password_confirm).performClick();
		// Different passwords are refused at once, with no request, so no wait is needed.
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		type(step2, R.id.reset_password_confirm_password, "new999");
		step2.findViewById(R.id.reset_password_confirm).performClick();
		Host.waitFor("password changed", step2::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		// A fresh login screen: the old password must now be refused and the new one accepted.
		LoginActivity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submitLogin(old, phone, "old888");
		Host.waitFor("old password refused", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		submitLogin(old, phone, "new999");
		Host.waitFor("new password logs in", old::isFinishing);
		assertFalse("password sent in cleartext", Backend.cleartext("newpassword"));
	}

	@Test
	public void emailResetShowsTheMailboxAnswer() {
		Intent known = new Intent().putExtra("email_addr", "lifang@example.com");
		// An email_addr extra opens the screen showing the address it was given; the resend click
		// is then answered by the backend.
		PasswordActivity sent = Robolectric.buildActivity(PasswordActivity.class, known).setup().get();
		assertTrue(Host.texts(sent.getWindow().getDecorView()).contains("lifang@example.com"));
		sent.findViewById(R.id.pass_sendagain).performClick();
		String ok = sent.getString(R.string.emailstate1);
		Host.waitFor("mail sent", () -> ok.equals(ShadowToast.getTextOfLatestToast()));
		// After a successful send the screen moves on to ResetPasswordActivity.
		assertEquals(ResetPasswordActivity.class.getName(), shadowOf(sent).getNextStartedActivity().getComponent().getClassName());

		Intent unknown = new Intent().putExtra("email_addr", "nobody@example.com");
		PasswordActivity none = Robolectric.buildActivity(PasswordActivity.class, unknown).setup().get();
		none.findViewById(R.id.pass_sendagain).performClick();
		String refused = none.getString(R.string.emailstate2);
		// An address the backend does not know gets the emailstate2 refusal instead.
		Host.waitFor("unknown mail refused", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void avatarPickedCroppedUploadedAndShown() throws Exception {
		// The account is created and logged in through Host and the preferences, not the UI, so
		// the test starts at the avatar.
		String phone = Host.newUser("头像", "ava123")[3];
		JSONObject user = Host.call("login", new JSONObject().put("phone", phone).put("password", "ava123"));
		Host.login(user.getString("uid"));
		SharedPreferencesUtil sp = new SharedPreferencesUtil(org.robolectric.RuntimeEnvironment.getApplication());
		sp.setNickname(user.getString("nickname"));
		sp.setAvatar(user.getString("avatar"));

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		View me = meTab(main.get());
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		// Waiting for the registration line shows the me tab has loaded this user's data.
		Host.waitFor("registration time", () -> Host.texts(me).contains(today + " 入驻"));

		me.findViewById(R.id.user_photo).performClick();
		// The latest dialog is the avatar source dialog opened by the photo click.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo_select).performClick();
		Intent pick = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// the picker gives nothing back: refused
		shadowOf(main.get()).receiveResult(pick, Activity.RESULT_CANCELED, null);
		// The refusal is checked at once, without waiting.
		assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());

		me.findViewById(R.id.user_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo_take).performClick();
		Intent camera = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a real JPEG to the file the camera was asked to fill, as a camera would, before
		// reporting RESULT_OK without data.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			out.write(jpeg(Color.BLUE));
		}
		shadowOf(main.get()).receiveResult(camera, Activity.RESULT_OK, null);
		Host.waitFor("photo uploaded", () -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The avatar stored after upload must differ from the one the account started with.
		String taken = sp.getAvatar();
		assertFalse(taken.equals(user.getString("avatar")));
		// Cleared so that the next checks see only new toasts and an old success toast cannot
		// satisfy them.
		ShadowToast.reset();

		// the camera cancelled after that: refused, the earlier photo is not sent again
		me.findViewById(R.id.user_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo_take).performClick();
		shadowOf(main.get()).receiveResult(shadowOf(main.get()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
		// Gives any upload that might still start a second before the stored avatar is compared.
		Host.pass(1000);
		assertEquals(taken, sp.getAvatar());
		ShadowToast.reset();

		me.findViewById(R.id.user_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo_select).performClick();
		pick = shadowOf(main.get()).getNextStartedActivity();
		// The album pick asks for a crop and names the output file; the test writes a red JPEG
		// there as the crop result.
		assertEquals("true", pick.getStringExtra("crop"));
		File cropped = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		byte[] jpeg = jpeg(Color.RED);
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			out.write(jpeg);
		}
		// RESULT_OK with an empty intent, so the picture can only come from the named output file.
		shadowOf(main.get()).receiveResult(pick, Activity.RESULT_OK, new Intent());
		Host.waitFor("uploaded", () -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String avatar = sp.getAvatar();
		assertFalse(avatar.equals(taken));
		// The stored avatar URL must serve the written bytes unchanged, and a fresh login must
		// return the same URL.
		assertTrue(Arrays.equals(jpeg, get(avatar)));
		assertEquals(avatar, Host.call("login", new JSONObject().put("phone", phone).put("password", "ava123")).getString("avatar"));
		ImageView photo = (ImageView) me.findViewById(R.id.user_photo);
		// The me tab's photo view must end up holding a bitmap.
		assertTrue(photo.getDrawable() instanceof BitmapDrawable);
		assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void bannedAccountAndBadInputAreRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submitLogin(login, "1860018600", "111111");
		// A ten-digit account is refused locally, with the toast already shown when the click
		// returns.
		assertEquals("账号或者密码有误", ShadowToast.getTextOfLatestToast());
		submitLogin(login, "18600186005", "111111");
		String banned = login.getString(R.string.has_banned);
		// A well-formed but banned account is refused only after the backend answers, and the user
		// stays logged out.
		Host.waitFor("banned", () -> banned.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(new SharedPreferencesUtil(login).getIsLogin());
	}

	@Test
	public void registrationStepOneRefusesBadPhoneAndEmptyCode() {
		RegisterByPhoneActivity byPhone = Robolectric.buildActivity(RegisterByPhoneActivity.class).setup().get();
		byPhone.findViewById(R.id.tv_send_verify).performClick();
		// Each refusal is checked in the order the screen checks: empty phone, malformed phone,
		// then, after the backend answers, an already registered phone.
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(byPhone, R.id.et_phone_number, "1380013800");
		byPhone.findViewById(R.id.tv_send_verify).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(byPhone, R.id.et_phone_number, "13800138001");
		byPhone.findViewById(R.id.tv_send_verify).performClick();
		Host.waitFor("known phone refused", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		byPhone.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// With no code typed, the next step must not start.
		assertEquals(null, shadowOf(byPhone).getNextStartedActivity());
	}

	@Test
	public void qqAndWeiboLoginRunThroughTheirStandIns() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Presses both third-party login buttons; only the cancel toast is awaited, and neither
		// may finish the screen or log the user in.
		login.findViewById(R.id.imageView).performClick();
		login.findViewById(R.id.imageView1).performClick();
		String cancelled = login.getString(R.string.auth_cancel);
		Host.waitFor("weibo cancelled", () -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(new SharedPreferencesUtil(login).getIsLogin());
	}

	// ------------------------------------------------------------------ helpers

	private static View meTab(MainActivity activity) {
		// Opens the me tab and waits until its not-logged-in layout exists.
		activity.findViewById(R.id.llyt_person).performClick();
		Host.waitFor("me tab", () -> activity.findViewById(R.id.unlogin_layout) != null);
		View page = activity.findViewById(R.id.unlogin_layout);
		while (((View) page.getParent()).getId() != R.id.content_layout) page = (View) page.getParent();
		// The page is the ancestor directly under content_layout, found by walking up the parents;
		// it contains the views of both login states, so the tests can keep using it after login.
		return page;
	}

	/**
	 * Types both fields and taps login; setText replaces any earlier text, so repeated calls on
	 * one screen need no clearing.
	 */
	private static void submitLogin(LoginActivity login, String account, String password) {
		type(login, R.id.et_username, account);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.btn_login).performClick();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Reads the whole body served at the URL, for comparing an uploaded file byte by byte.
	 */
	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * A 300x300 picture of one colour as JPEG bytes; different colours make uploads the tests can
	 * tell apart.
	 */
	private static byte[] jpeg(int color) {
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
