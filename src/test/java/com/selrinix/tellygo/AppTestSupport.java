package com.selrinix.tellygo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selrinix.tellygo.activity.HomeActivity;
import com.selrinix.tellygo.activity.LoginActivity;
import com.selrinix.tellygo.dto.BusinessType;
import com.selrinix.tellygo.dto.BusinessTypeBean;
import com.selrinix.tellygo.utils.Constants;

import in.nortavan.utils.NortavanUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import server.TallyGoServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the server stand-in on the address the tallygo.server setting names, users made on it,
 * a signed-in session through the app's login screen, and waiting for the app's background work.
 */
public abstract class AppTestSupport {
    /**
     * Every user that newUser registers gets this password, so signIn and the tests can log in
     * with it.
     */
    protected static final String PASSWORD = "secret12";
    /**
     * Static, so all test classes in one JVM share the server that startServer started.
     */
    protected static TallyGoServer server;
    /**
     * Numbers the users made in this JVM; together with nanoTime it keeps each email unique.
     */
    private static final AtomicInteger users = new AtomicInteger();

    @BeforeClass
    public static void startServer() {
        // Each subclass runs this @BeforeClass, and the null check makes them reuse the running
        // server instead of binding the port again.
        if (server == null) {
            // The tallygo.server property must be set, or URI.create fails; newUser posts to the
            // same address.
            server = TallyGoServer.start(URI.create(System.getProperty("tallygo.server")).getPort());
        }
    }

    /** Runs the steps while the server stand-in can't be reached; a new, empty one starts after them. */
    protected static void withServerDown(Callable<?> steps) throws Exception {
        // Stopped before the steps, so the app's calls fail to connect while they run.
        server.stop();
        try {
            steps.call();
        } finally {
            // Cleared so that startServer really starts one; the finally block restarts it even
            // when the steps throw. Users made earlier are not on the new server.
            server = null;
            startServer();
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles before each check, so results that tasks posted reach the main thread before
            // the condition reads them.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Short pause between polls so background threads can run.
            Thread.sleep(20);
        }
    }

    /** A new user on the server, registered with the given JSON fields besides email, password and name. */
    protected static String newUser(String extraJson) throws Exception {
        String email = "user" + users.incrementAndGet() + "." + System.nanoTime() + "@example.com";
        // extraJson goes in raw, as fields without braces, for example
        // "\"socialProvider\":\"google\"".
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
        // getResponseCode sends the request; any status but 200 fails the test.
        if (connection.getResponseCode() != 200) {
            throw new AssertionError("registration failed: " + connection.getResponseCode());
        }
        // The body is not read, only closed, which releases the connection.
        connection.getInputStream().close();
        return email;
    }

    /** Signs a new user in on the app's launcher screen, which also starts the app's parts (REST host, images). */
    protected static String signIn() throws Exception {
        String email = newUser(null);
        // setup() runs create, start and resume, so the login views exist.
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(activity, email, PASSWORD);
        // LoginActivity finishes once it opens Home, and by then the session is saved.
        waitFor(() -> activity.isFinishing());
        return email;
    }

    /** Signs in and selects the first default business type, as the picker saves a pick. */
    protected static BusinessType signInWithBusinessType() throws Exception {
        signIn();
        // Reads the BUSINESS_TYPES_BEAN that sign-in saved; get(0) throws if it holds no default
        // types.
        BusinessType type = NortavanUtils.getInstance().getObjectFromSharedPreference(context(),
                "BUSINESS_TYPES_BEAN", BusinessTypeBean.class).getDefaultBusinessTypes().get(0);
        NortavanUtils.getInstance().saveObjectToSharedPreference(context(), "SELECTED_BUSINESS_TYPE_OBJECT", type);
        return type;
    }

    /** Closes the dialogs left open, so that MyDialog's timer does not close one of them in the next test. */
    @After
    public void closeDialogs() throws Exception {
        // Settling first lets running tasks show their dialogs, so those are dismissed too.
        settle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // Runs what dismissing the dialogs posted.
        settle();
    }

    /** A task's progress dialog is up (the app's work is not done). */
    protected static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shown list also keeps dialogs that were closed, so isShowing is checked as well.
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits until the app's background tasks are done, as a user waits for a screen before the next tap: no progress
     * dialog shows and AsyncTask's pool is idle (some tasks hide their dialog; the serial executor hands a task to
     * the pool a moment after execute()), then lets the main looper run what they posted.
     */
    protected static void settle() throws Exception {
        // The cast holds because AsyncTask's pool is a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> !progressShowing() && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Runs what the tasks posted after the last check in waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the email and password on the login screen and taps its login button. */
    protected static void logIn(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.activity_login).findViewWithTag("email")).setText(email);
        ((EditText) activity.findViewById(R.id.activity_login).findViewWithTag("password")).setText(password);
        // The fields are found by tag under activity_login, not by id.
        activity.findViewById(R.id.loginButton).performClick();
    }

    /** The class of the activity started last (Robolectric keeps them newest first), or null. */
    protected static String lastStarted(Activity activity) {
        // peek leaves the intent in place, unlike getNextStartedActivity, so a test can look
        // again.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** Opens Home and taps its overlay: the names that the business type picker lists. */
    protected static List<String> homePickerNames() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.shadowRL).performClick();
        // The latest dialog is the picker that the overlay click just opened.
        return businessTypeNames((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.businessTypeListView));
    }

    /** The business type names that the picker's list shows, in order. */
    protected static List<String> businessTypeNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The cast requires the adapter to hold BusinessType items.
            names.add(((BusinessType) list.getAdapter().getItem(i)).getBusinessName());
        }
        return names;
    }

    /** The business type the user has selected, as the picker saved it (null when none). */
    protected static BusinessType selectedBusinessType() {
        return NortavanUtils.getInstance().getObjectFromSharedPreference(context(), "SELECTED_BUSINESS_TYPE_OBJECT", BusinessType.class);
    }

    /** The screen Home shows in its container. */
    protected static Fragment screen(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The view that the list's adapter makes for the item at that position (after the list's headers). */
    protected static View row(ListView list, int position) {
        // The list's adapter counts the headers, so with one header, position 0 asks for index 1.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** Picks a day (month from 0) in the open DatePickerFragment and confirms it. */
    protected static void pickDate(HomeActivity home, int year, int month, int day) throws Exception {
        // Settles first so the DatePicker fragment and its dialog exist.
        settle();
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("DatePicker")).getDialog();
        // The month counts from 0, as in Calendar: 0 is January.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the screen handle the picked date before the test goes on.
        settle();
    }

    /** Calls the server as the signed-in user (to set up data); body is JSON, or a picture sent as the upload's file part. */
    protected static JsonNode api(String method, String path, Object body) throws Exception {
        // Uses the app's BASE_URL and saved ACCESS_TOKEN, so call it only after a sign-in.
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.BASE_URL + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + NortavanUtils.getInstance().getFromSharedPreference(context(), "ACCESS_TOKEN"));
        if (body != null) {
            connection.setDoOutput(true);
            // A File is sent as its raw bytes; any other body goes through toString, so a JSON
            // String works.
            byte[] bytes = body instanceof File ? Files.readAllBytes(((File) body).toPath()) : body.toString().getBytes("UTF-8");
            connection.setRequestProperty("Content-Type", body instanceof File ? "multipart/form-data; boundary=XX" : "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                if (body instanceof File) {
                    // The boundary XX matches the Content-Type header; the picture's bytes sit
                    // between this part header and the closing "--XX--".
                    out.write("--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"r.png\"\r\n\r\n".getBytes("UTF-8"));
                }
                out.write(bytes);
                if (body instanceof File) {
                    out.write("\r\n--XX--\r\n".getBytes("UTF-8"));
                }
            }
        }
        // For a status of 400 or more getInputStream throws, so a failed setup call fails the
        // test.
        return new ObjectMapper().readTree(connection.getInputStream());
    }

    /** Creates the user's type (1 income, 2 expense) on the server and answers its id. */
    protected static long newType(long businessTypeId, int type, String name, boolean allowable) throws Exception {
        // The name goes into the JSON unescaped, so it must not contain quotes; the returned list
        // is then searched by this name.
        return typeId(api("POST", "/secure/expense-type/create/1?businessTypeId=" + businessTypeId,
                "{\"expenseName\":\"" + name + "\",\"type\":" + type + ",\"allowable\":" + allowable + "}")
                .get("userExpenseTypes"), name);
    }

    /** The id of the type of that name in a list of types from the server. */
    protected static long typeId(JsonNode types, String name) {
        // The first type with the name wins, so names should be unique for the user.
        for (JsonNode t : types) {
            if (t.get("expenseName").asText().equals(name)) {
                return t.get("expenseTypeId").asLong();
            }
        }
        // Carries the missing name as its message.
        throw new AssertionError(name);
    }

    /** Creates an income on the server. */
    protected static void newIncome(long businessTypeId, long typeId, double amount, String date, String customer) throws Exception {
        // The date string is sent as given; "type":1 marks an income.
        api("POST", "/secure/income/create", "{\"businessTypeId\":" + businessTypeId + ",\"expenseTypeId\":" + typeId
                + ",\"amount\":" + amount + ",\"date\":\"" + date + "\",\"customer\":\"" + customer + "\",\"type\":1}");
    }

    /** A receipt picture (PNG) with the text drawn large enough to be read (java.awt: the canvas of Robolectric's default graphics draws no text). */
    protected static File receipt(String text) throws Exception {
        // 900 by 240 leaves room for 72-point text drawn from x 40 on baseline 150.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(900, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 900, 240);
        g.setColor(java.awt.Color.BLACK);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 72));
        g.drawString(text, 40, 150);
        g.dispose();
        // The temporary file stays for the caller to use.
        File file = File.createTempFile("receipt", ".png");
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }
}
