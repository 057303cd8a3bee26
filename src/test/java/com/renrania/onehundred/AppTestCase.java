/*
 * Base for the app's Robolectric tests. Before each test it starts the local AppServer on a free
 * port, points HttpUtils at it through a system property, and clears the app's static singletons
 * and task list so no state leaks between tests. Helpers open activities, type, tap, wait, and
 * post to the server as the app does. waitFor is how a test sees answers from background HTTP
 * threads, since those reach the UI only when the main looper runs.
 */
package com.renrania.onehundred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.renrania.onehundred.db.DbManager;
import com.renrania.onehundred.util.PasswordUtils;
import com.renrania.onehundred.util.PrefsHelper;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the server stand-in on 127.0.0.1, with the app's
 * singletons made anew for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl carries the one chosen.
        server = AppServer.start(0);
        System.setProperty(HttpUtils.SERVER_PROPERTY, server.baseUrl());
        // Each class keeps its singleton in a private static field named instance; setting it to
        // null makes the next getInstance build a new one.
        for (Class<?> type : new Class<?>[] {DbManager.class, PrefsHelper.class, LoginNotifier.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Constant.taskBeanList = null;
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpUtils.SERVER_PROPERTY);
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the app's HTTP answers arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten seconds, after which the assertion fails the test instead of looping forever.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background threads time to post their results before the
                // next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs anything the last handled message posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        // setup takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Creates and shows the activity that the given one started last. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        // performClick returns false when no click listener is set, so a tap on an unwired view
        // fails here.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible TextViews under the view, one a line. */
    protected static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        // GONE and INVISIBLE views are skipped along with all their children. For example, a
        // visible layout holding a visible "A" and an invisible "B" gives "A\n".
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                text.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    text.append(screenText(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return text.toString();
    }

    /** Registers the user on the server stand-in and returns its login data. */
    protected JsonObject serverUser(String name, String pwd, String mobile) throws Exception {
        post("/User/saveRegUserInfo", "user_name", name, "user_password", PasswordUtils.encrypt(pwd),
                "user_mobile", mobile);
        return post("/User/login", "user_name", name, "user_password", PasswordUtils.encrypt(pwd))
                .getAsJsonObject("data");
    }

    /** Posts to the server stand-in as the app does, and returns its JSON answer. */
    protected JsonObject post(String path, String... namesAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments alternate name and value, and only values are URL-encoded, so "a", "x y" gives
        // a=x+y.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Writing a body turns the request into a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an error status, so a failing call ends the test
        // rather than returning JSON.
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
