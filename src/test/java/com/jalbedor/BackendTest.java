package com.jalbedor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalbedor.login.ui.utils.AppUtilsDevices;
import com.jalbedor.stub.BackendServer;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** Runs each test against a fresh backend stand-in on the port of LibContants.HOST. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    @Before
    public void startBackend() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        // Clears preferences such as is_open_ad and the privacy flag, so one test's switches do
        // not leak into the next.
        SPStaticUtils.clear();
        // Listening on the HOST port lets the app's own URLs reach the test server unchanged.
        BackendServer.start(URI.create(com.jalbedor.lib.utils.LibContants.HOST).getPort());
        // Reset after start, so every test begins from the server's initial state.
        BackendServer.reset();
        // the tap guard is static while the test clock restarts with each test
        Field last = AppUtilsDevices.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // -500 puts the last tap 500 ms before the restarted clock's zero, so a value left by an
        // earlier test cannot swallow the first tap.
        last.setLong(null, -500);
    }

    /** Frees the port: a test class in another Robolectric sandbox (e.g. native graphics) loads its own server. */
    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /** Idles the main looper until the condition holds (HTTP answers arrive from other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idles before checking, so a condition already met by posted work returns without
            // sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The timeout is checked only after the condition, so a condition met on the last pass
            // still passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Idles the main looper for a while, for checks that nothing happens. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Posts a form to the backend stand-in (setting up a case as the app would) and answers its JSON. */
    public static JsonObject postForm(String url, String... keysAndValues) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // Arguments come in key, value pairs. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        try (Response r = OkHttpUtils.client().newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            // A body that is not a JSON object throws.
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }
}
