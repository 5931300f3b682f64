package com.selrinix.tellygo;

import android.content.Context;
import android.os.Looper;

import android.widget.EditText;

import com.selrinix.tellygo.activity.LoginActivity;
import com.selrinix.tellygo.dto.BusinessType;
import com.selrinix.tellygo.dto.BusinessTypeBean;

import in.nortavan.utils.NortavanUtils;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import server.TallyGoServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the server stand-in on the address the tallygo.server setting names, users made on it,
 * a signed-in session through the app's login screen, and waiting for the app's background work.
 */
public abstract class AppTestSupport {
    protected static final String PASSWORD = "secret12";
    protected static TallyGoServer server;
    private static final AtomicInteger users = new AtomicInteger();

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = TallyGoServer.start(URI.create(System.getProperty("tallygo.server")).getPort());
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** A new user on the server, registered with the given JSON fields besides email, password and name. */
    protected static String newUser(String extraJson) throws Exception {
        String email = "user" + users.incrementAndGet() + "." + System.nanoTime() + "@example.com";
        String body = "{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\",\"name\":\"Test User\""
                + (extraJson == null ? "" : "," + extraJson) + "}";
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("tallygo.server")
                + "/tallygo/api/user/registration").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new AssertionError("registration failed: " + connection.getResponseCode());
        }
        connection.getInputStream().close();
        return email;
    }

    /** Signs a new user in on the app's launcher screen, which also starts the app's parts (REST host, images). */
    protected static String signIn() throws Exception {
        String email = newUser(null);
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_login).findViewWithTag("email")).setText(email);
        ((EditText) activity.findViewById(R.id.activity_login).findViewWithTag("password")).setText(PASSWORD);
        activity.findViewById(R.id.loginButton).performClick();
        waitFor(() -> activity.isFinishing());
        return email;
    }

    /** Signs in and selects the first default business type, as the picker saves a pick. */
    protected static BusinessType signInWithBusinessType() throws Exception {
        signIn();
        BusinessType type = NortavanUtils.getInstance().getObjectFromSharedPreference(context(),
                "BUSINESS_TYPES_BEAN", BusinessTypeBean.class).getDefaultBusinessTypes().get(0);
        NortavanUtils.getInstance().saveObjectToSharedPreference(context(), "SELECTED_BUSINESS_TYPE_OBJECT", type);
        return type;
    }
}
