/*
 * Robolectric tests for the settings screen and the screens it opens. Each test opens an activity
 * through the shared base class, taps a view by id, and then checks the next started intent, the
 * latest dialog or toast, or the text rendered under a container. Sign-in state lives only in
 * PrefsHelper under the three USER_KEYS. signIn must therefore run before open whenever a test
 * needs the signed-in layout. The tests expect the rows to follow those keys again after a
 * returned result or a confirmed logout.
 */
package com.renrania.onehundred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.renrania.onehundred.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SettingsActivityTest extends AppTestCase {
    /**
     * Logout is expected to clear all three keys. signIn writes them in this order, paired with
     * its own values array.
     */
    private static final String[] USER_KEYS = {"user_id", "user_token", "user_name"};

    /** Stores a signed-in user as login does. */
    private static void signIn() {
        // Paired by index with USER_KEYS, so the user name shown in the first signed-in row is the
        // third value.
        String[] values = {"7", "token7", "reader"};
        for (int i = 0; i < USER_KEYS.length; i++) {
            PrefsHelper.getInstance().putString(USER_KEYS[i], values[i]);
        }
    }

    private static void assertSignedIn(SettingsActivity settings, boolean signedIn) {
        String rows = screenText(settings.findViewById(R.id.base_content));
        // Only the start of the rendered text is compared, so rows below the encourage row don't
        // affect the check.
        assertTrue(rows, rows.startsWith(signedIn ? "reader\n修改绑定手机\n给个鼓励\n" : "登录\n给个鼓励\n"));
        // Both divider lines must follow the same signed-in state as the rows.
        assertEquals(signedIn, settings.findViewById(R.id.login_line).isShown());
        assertEquals(signedIn, settings.findViewById(R.id.logout_line).isShown());
    }

    private static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void showsTheLoginRowUntilTheUserSignsIn() {
        SettingsActivity settings = open(SettingsActivity.class);
        assertSignedIn(settings, false);

        tap(settings, R.id.login);
        // Login is started for a result so the settings screen can refresh when it returns. The
        // prefs are written before the result is delivered, which mimics a finished login.
        Intent login = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        signIn();
        shadowOf(settings).receiveResult(login, Activity.RESULT_CANCELED, null); // login sets no result
        // Runs posted main-looper work so the refreshed rows exist before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSignedIn(settings, true);
    }

    @Test
    public void logoutAsksThenForgetsTheUser() {
        signIn();
        SettingsActivity settings = open(SettingsActivity.class);
        assertSignedIn(settings, true);

        tap(settings, R.id.logout);
        // The logout tap must first show a confirmation dialog titled with sure_exit. Nothing is
        // cleared until its positive button is clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.sure_exit), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        for (String key : USER_KEYS) {
            // With a null default, getString gives null only when the key is gone, so a value that
            // was emptied but kept fails here.
            assertNull(key, PrefsHelper.getInstance().getString(key, null));
        }
        assertSignedIn(settings, false);
    }

    @Test
    public void encourageOpensTheMarket() {
        SettingsActivity settings = open(SettingsActivity.class);
        tap(settings, R.id.give_encourage);
        Intent market = started(settings);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.renrania.onehundred", market.getDataString());
    }

    @Test
    public void joinQqWithoutAnAppForItSaysSo() {
        // With activity checking on, Robolectric's startActivity throws ActivityNotFoundException
        // when no registered activity matches. The screen is expected to catch this and show a
        // toast instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SettingsActivity settings = open(SettingsActivity.class);
        tap(settings, R.id.join_qq);
        assertEquals("没有可选应用!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsOpenTheirScreens() {
        // The phone-change row is shown only to a signed-in user, so the test signs in first.
        signIn();
        SettingsActivity settings = open(SettingsActivity.class);
        // rows and screens are paired by index. Each tap takes the next started intent, so nothing
        // carries over between iterations.
        int[] rows = {R.id.feedback, R.id.about, R.id.find, R.id.more_app, R.id.modify_phone};
        Class<?>[] screens = {FeedbackActivity.class, AboutActivity.class, FindActivity.class,
                MoreAppDownloadActivity.class, ModifyPhoneActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertTrue(settings.findViewById(rows[i]).isShown());
            tap(settings, rows[i]);
            assertEquals(screens[i].getName(), started(settings).getComponent().getClassName());
        }
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        String screen = screenText(open(AboutActivity.class).getWindow().getDecorView());
        assertTrue(screen, screen.contains("\n一百天 V1.0\n"));
    }

    @Test
    public void findLoadsItsPage() {
        FindActivity find = open(FindActivity.class);
        // The web view is expected to be the first child of the base content container; another
        // layout order breaks the cast.
        WebView page = (WebView) ((ViewGroup) find.findViewById(R.id.base_content)).getChildAt(0);
        assertEquals("http://www.find.example/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void moreAppShowsTheQrCodeAndItsTips() {
        MoreAppDownloadActivity more = open(MoreAppDownloadActivity.class);
        ImageView qr = (ImageView) more.findViewById(R.id.qrcode_img);
        // getCreatedFromResId checks which resource the drawable came from, without comparing
        // bitmaps.
        assertEquals(R.drawable.dimaxi_qr, shadowOf(qr.getDrawable()).getCreatedFromResId());
        String tips = screenText(more.findViewById(R.id.lay_qrcode));
        assertEquals("扫描二维码下载示例视频\nhttp://app.samplevideo.example/\n", tips);
    }

    @Test
    public void moreAppShareSavesTheQrImageAndOffersAChooser() {
        MoreAppDownloadActivity more = open(MoreAppDownloadActivity.class);
        tap(more, R.id.share_btn);
        // Sharing completes later, so the test waits until an activity is queued. peek leaves that
        // activity for started() to take.
        waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);

        Intent chooser = started(more);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is expected to be a file path whose file already holds the saved QR
        // image, hence the non-empty length.
        assertTrue(image.toString(), new File(image.getPath()).length() > 0);
    }

    @Test
    public void moreAppSaveOpensTheDownloadLink() {
        MoreAppDownloadActivity more = open(MoreAppDownloadActivity.class);
        tap(more, R.id.save_btn);
        Intent link = started(more);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://app.samplevideo.example/", link.getDataString());
    }
}
