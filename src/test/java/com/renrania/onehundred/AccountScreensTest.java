/*
 * Drives the login, register, reset-password, phone-change and feedback screens through their
 * fields and submit buttons, then checks toasts, the progress view, stored preferences and the
 * server's state. Toast counts tell local form checks apart from server answers. rejects and
 * assertNothingSent prove that no request went out, while fails and succeeds wait on the main
 * looper for the server's reply. Accounts are created directly over HTTP with serverUser, so each
 * test starts from a known user.
 */
package com.renrania.onehundred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.sun.net.httpserver.HttpServer;
import com.renrania.onehundred.util.PasswordUtils;
import com.renrania.onehundred.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AccountScreensTest extends AppTestCase {

    private JsonObject serverLogin(String name, String pwd) throws Exception {
        // Hashes the password as the app does, so this logs in exactly as a user of the screen
        // would.
        return post("/User/login", "user_name", name, "user_password", PasswordUtils.encrypt(pwd));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
    private static String stored(String key) {
        // Null when the key was never written or was removed by putting null.
        return PrefsHelper.getInstance().getString(key, null);
    }

    /**
     * Overwrites all three fields on each call, so each step of a form test starts from a fully
     * known state.
     */
    private static void fill(Activity screen, String account, String pwd, String phone) {
        type(screen, R.id.account_input, account);
        type(screen, R.id.pwd_input, pwd);
        type(screen, R.id.phone_input, phone);
    }

    /** Taps submit: the toast shows, and no request is under way. */
    private static void rejects(Activity screen, int toast) {
        tap(screen, R.id.submit_btn);
        assertEquals(screen.getString(toast), ShadowToast.getTextOfLatestToast());
        // A hidden progress view right after the tap shows that the check failed before any
        // request started.
        assertEquals(View.GONE, screen.findViewById(R.id.base_progress).getVisibility());
    }

    /** Gives a request time to answer, then checks that only the expected toasts showed. */
    private static void assertNothingSent(int toasts) throws InterruptedException {
        // 300 ms gives a wrongly sent request time to come back; its toast would then raise the
        // count above the number of rejects.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** Taps submit; the screen finishes with the toast. */
    private static void succeeds(Activity screen, int toast) {
        tap(screen, R.id.submit_btn);
        // The screen finishing is the sign that the server's success answer arrived and was
        // handled.
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    /** Taps submit; the server's answer shows the toast and the screen stays. */
    private static void fails(Activity screen, String toast) {
        tap(screen, R.id.submit_btn);
        // Waiting for exactly one toast means the test must show no earlier toast, or the wait
        // ends at once.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void loginNeedsAccountAndPassword() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.pwd_input, "secret");
        // With only a password typed, the account message comes first.
        rejects(login, R.string.input_accout_hint);
        type(login, R.id.account_input, "reader");
        type(login, R.id.pwd_input, " ");
        // A password of only a space counts as empty.
        rejects(login, R.string.input_pwd_hint);
        // Two toasts, both from the rejects above.
        assertNothingSent(2);
    }

    @Test
    public void loginStoresTheUserAndFillsTheAccountNextTime() throws Exception {
        JsonObject user = serverUser("reader", "secret", "13812345678");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.account_input, "reader");
        type(login, R.id.pwd_input, "secret");
        succeeds(login, R.string.login_succ);
        // The stored id and token must equal those from serverUser's login, so the server is
        // expected to give the same values on each login.
        assertEquals(user.get("user_id").getAsString(), stored("user_id"));
        assertEquals(user.get("user_token").getAsString(), stored("user_token"));
        assertEquals("reader", stored("user_name"));
        // A new login screen fills the account field from the stored user_name.
        assertEquals("reader", text(open(LoginActivity.class), R.id.account_input));
    }

    @Test
    public void loginWithAWrongPasswordShowsTheServersMessage() throws Exception {
        serverUser("reader", "secret", "13812345678");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.account_input, "reader");
        type(login, R.id.pwd_input, "guess");
        // The toast is the server's own message text, shown as it came.
        fails(login, "用户名或密码错误");
        // A failed login stores nothing.
        assertNull(stored("user_id"));
    }

    @Test
    public void eyeButtonShowsAndHidesThePassword() {
        LoginActivity login = open(LoginActivity.class);
        TextView pwd = (TextView) login.findViewById(R.id.pwd_input);
        // The field starts masked; each tap of the eye button switches between masked and plain
        // text.
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(login, R.id.show_hide_pwd);
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        tap(login, R.id.show_hide_pwd);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void registerChecksTheFormInOrder() throws Exception {
        // Each fill fixes the rule that the previous step broke, so the toasts show the order in
        // which the checks run.
        RegistActivity regist = open(RegistActivity.class);
        fill(regist, "", "secret", "13812345678");
        rejects(regist, R.string.account_must_be_not_null);
        fill(regist, "读书人abc", "secret", "13812345678");
        rejects(regist, R.string.account_must_be_not_contain_chinese);
        fill(regist, "abcd", "secret", "13812345678");
        // A four-character account is rejected as too short.
        rejects(regist, R.string.account_less_than_5_chars);
        fill(regist, "reader", "", "13812345678");
        rejects(regist, R.string.pwd_must_be_not_null);
        fill(regist, "reader", "secret", "");
        rejects(regist, R.string.phone_must_be_not_null);
        fill(regist, "reader", "secret", "12812345678");
        // Eleven digits like the accepted number, differing only in the second digit, yet rejected
        // as a bad format.
        rejects(regist, R.string.phone_format_error);
        assertNothingSent(6);
    }

    @Test
    public void registerCreatesTheUserAndSignsIn() throws Exception {
        RegistActivity regist = open(RegistActivity.class);
        fill(regist, "reader", "secret", "13812345678");
        succeeds(regist, R.string.regist_succ);
        // Registration also signs in: the stored id and token match a later login of the new user.
        JsonObject user = serverLogin("reader", "secret").getAsJsonObject("data");
        assertEquals(user.get("user_id").getAsString(), stored("user_id"));
        assertEquals(user.get("user_token").getAsString(), stored("user_token"));
    }

    @Test
    public void registerWithATakenNameShowsTheServersMessage() throws Exception {
        serverUser("reader", "secret", "13812345678");
        RegistActivity regist = open(RegistActivity.class);
        // The name is taken, though the password and mobile differ, and the server's message is
        // shown.
        fill(regist, "reader", "other", "13900001111");
        fails(regist, "用户名已存在");
        assertNull(stored("user_id"));
    }

    @Test
    public void resetPasswordNeedsEveryField() throws Exception {
        ResetPwdActivity reset = open(ResetPwdActivity.class);
        // On an empty form the account is checked first, then the phone, then the new password.
        rejects(reset, R.string.input_accout_hint);
        type(reset, R.id.account_input, "reader");
        rejects(reset, R.string.input_phone_hint);
        type(reset, R.id.phone_input, "13812345678");
        rejects(reset, R.string.input_new_pwd_hint);
        assertNothingSent(3);
    }

    @Test
    public void resetPasswordWithNameAndMobileSetsTheNewPassword() throws Exception {
        serverUser("reader", "secret", "13812345678");
        ResetPwdActivity reset = open(ResetPwdActivity.class);
        // fill puts the new password into pwd_input, the field this screen uses for it.
        fill(reset, "reader", "fresh", "13812345678");
        succeeds(reset, R.string.modify_pwd_succ);
        // Code 0 from a login with the new password shows that the server changed it.
        assertEquals(0, serverLogin("reader", "fresh").get("code").getAsInt());
    }

    @Test
    public void resetPasswordWithAWrongMobileFails() throws Exception {
        serverUser("reader", "secret", "13812345678");
        ResetPwdActivity reset = open(ResetPwdActivity.class);
        fill(reset, "reader", "fresh", "13900001111");
        // A mismatched mobile shows the app's own failure text, not the server's.
        fails(reset, reset.getString(R.string.modify_pwd_fail));
        assertEquals(View.GONE, reset.findViewById(R.id.base_progress).getVisibility());
        // The old password still logs in, so nothing changed on the server.
        assertEquals(0, serverLogin("reader", "secret").get("code").getAsInt());
    }

    @Test
    public void resetPasswordWithoutDataInTheAnswerFails() throws Exception {
        // A separate HTTP server on a free loopback port answers every path with a 10-byte body
        // that holds only code 0 and no data.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 10);
            exchange.getResponseBody().write("{\"code\":0}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        page.start();
        // Replaces the base URL set in startServer; stopServer clears it after the test.
        System.setProperty(HttpUtils.SERVER_PROPERTY, "http://127.0.0.1:" + page.getAddress().getPort());
        try {
            ResetPwdActivity reset = open(ResetPwdActivity.class);
            fill(reset, "reader", "fresh", "13812345678");
            // A success code without data is still treated as a failure.
            fails(reset, reset.getString(R.string.modify_pwd_fail));
            assertEquals(View.GONE, reset.findViewById(R.id.base_progress).getVisibility());
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void modifyPhoneChecksTheForm() throws Exception {
        ModifyPhoneActivity modify = open(ModifyPhoneActivity.class);
        // The password is checked before the phone.
        rejects(modify, R.string.pwd_must_be_not_null);
        type(modify, R.id.pwd_input, "secret");
        rejects(modify, R.string.phone_must_be_not_null);
        // Seven digits is rejected as a bad format.
        type(modify, R.id.phone_input, "1391234");
        rejects(modify, R.string.phone_format_error);
        assertNothingSent(3);
    }

    @Test
    public void modifyPhoneChangesTheMobileOnTheServer() throws Exception {
        JsonObject user = serverUser("reader", "secret", "13812345678");
        for (String key : new String[] {"user_id", "user_token", "user_name"}) {
            // Signs in by writing the user straight into preferences, skipping the login screen.
            PrefsHelper.getInstance().putString(key, user.get(key).getAsString());
        }
        ModifyPhoneActivity modify = open(ModifyPhoneActivity.class);
        type(modify, R.id.pwd_input, "secret");
        type(modify, R.id.phone_input, "13900001111");
        succeeds(modify, R.string.modify_phone_succ);
        // Step 2 of the password reset matches name and mobile on the server. Getting next_step 3
        // with the new mobile shows that the change was saved.
        JsonObject step2 = post("/User/resetPassword", "user_name", "reader", "user_mobile", "13900001111",
                "step", "2");
        assertEquals(3, step2.getAsJsonObject("data").get("next_step").getAsInt());
    }

    @Test
    public void feedbackNeedsAText() throws Exception {
        FeedbackActivity feedback = open(FeedbackActivity.class);
        rejects(feedback, R.string.feedback_must_be_not_null);
        assertNothingSent(1);
        // The server holds no feedback after an empty text is rejected.
        assertTrue(server.feedback().isEmpty());
    }

    @Test
    public void feedbackReachesTheServer() {
        FeedbackActivity feedback = open(FeedbackActivity.class);
        type(feedback, R.id.feedback_input, "希望加上提醒");
        tap(feedback, R.id.submit_btn);
        waitFor(() -> ShadowToast.shownToastCount() == 1);

        assertEquals(feedback.getString(R.string.feedback_succ), ShadowToast.getTextOfLatestToast());
        // Exactly one feedback entry with the typed text, and the input is cleared afterwards.
        assertEquals("[希望加上提醒]", server.feedback().toString());
        assertEquals("", text(feedback, R.id.feedback_input));
    }

    @Test
    public void withoutTheServerARequestFailsAndTheProgressCloses() {
        // With no base URL set, the request fails.
        System.clearProperty(HttpUtils.SERVER_PROPERTY);
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.account_input, "reader");
        type(login, R.id.pwd_input, "secret");
        View progress = login.findViewById(R.id.base_progress);
        // performClick without idling, so the progress view is checked before the failure answer
        // is handled on the main looper.
        login.findViewById(R.id.submit_btn).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> ShadowToast.shownToastCount() == 1);

        // The failure shows the generic data-fail toast, hides the progress and keeps the screen
        // open.
        assertEquals(login.getString(R.string.get_data_fail_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(login.isFinishing());
    }
}
