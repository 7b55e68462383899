/*
 * Base class for app tests: before each test it sets up the device and starts any services the app
 * has already asked for. After each test it destroys running services, shuts down the app's
 * engines, pools and loaders, and nulls the static reference fields of the listed classes. The
 * backend comes from AppHost once per class, and this class shares AppHost's services map and
 * looper turning. The helpers open screens, wait on conditions, read and drive views, and call the
 * backend directly, signed as the app signs, to set up accounts and data.
 */
package com.brivetia.fms;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivetia.fm.cash.UserCash;
import com.brivetia.fm.safe.UrlSafeCatch;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.FmServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as {@link AppHost} does, one test at a time: the singletons the app keeps are
 * dropped after each test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Seeded from the clock so a run does not reuse numbers from an earlier run against the same
     * backend; incrementAndGet never repeats within a run.
     */
    static final AtomicInteger numbers = new AtomicInteger((int) (System.nanoTime() % 1000000));
    /**
     * Each name must load with Class.forName, or reset throws ClassNotFoundException and the test
     * fails after its body has passed.
     */
    static final String[] SINGLETONS = {
            "com.brivetia.fm.cash.UserCash", "com.brivetia.fm.cash.CollectionCash", "com.brivetia.fm.cash.DownloadCash",
            "com.brivetia.fm.cash.CashCash", "com.brivetia.fm.cash.TypeCash", "com.brivetia.fm.mp3.MusicCash",
            "com.brivetia.fm.mp3.MusicHelper", "com.brivetia.fm.mp3.PlayService", "com.brivetia.fm.service.DownloadService",
            "com.brivetia.fm.manager.ActivityManager", "com.brivetia.fm.manager.SharedPreManager",
            "com.brivetia.fm.manager.CashManager", "com.brivetia.fm.manager.UMShareManager", "com.brivetia.fm.manager.UMLoginManager",
            "com.brivetia.fm.view.MusicFloatBottom", "com.brivetia.fm.niftydialog.NiftyDialogBuilder",
            "com.selvobex.db.sqlite.lib.DBEngine", "com.selvobex.db.sqlite.lib.QueueDB", "com.selvobex.events.EventEngine",
            "com.selvobex.events.EventQueue", "com.selvobex.net.lib.HttpEngine", "com.selvobex.filedownload.lib.HttpDownloadClient",
            "com.lantador.activityoptions.transition.TransitionCompat", "com.umeng.socialize.UMShareAPI"};

    @BeforeClass
    public static void host() throws Exception {
        // Must run before the app loads, because backend sets fm.host and fm.port only when it
        // first creates the server; later calls return the same server.
        AppHost.backend();
    }

    @Before
    public void device() {
        // Runs before each test, because every test gets a new application whose device state
        // starts unset.
        AppHost.device();
        // Starts the services the app requested while its application was created, before the test
        // opens any screen.
        AppHost.runServices();
    }

    @After
    public void reset() throws Exception {
        // Calls onDestroy on the service object directly; the controllers are then dropped.
        for (ServiceController<?> c : AppHost.services.values()) {
            c.get().onDestroy();
        }
        // Without the clear, runServices would reuse controllers whose services were already
        // destroyed.
        AppHost.services.clear();
        com.selvobex.net.lib.HttpEngine.getEngine().destroy();
        // The download pool is a private field, so it is read by reflection; it stays null if no
        // download ever ran, hence the check below.
        Field downloads = com.selvobex.filedownload.lib.TaskExecutor.class.getDeclaredField("reportTaskThreadPool");
        downloads.setAccessible(true);
        java.util.concurrent.ExecutorService pool = (java.util.concurrent.ExecutorService) downloads.get(com.selvobex.filedownload.lib.TaskExecutor.getInstance());
        if (pool != null) {
            pool.shutdownNow();
        }
        com.selvobex.db.sqlite.lib.DBEngine.getInstace().destroy();
        com.selvobex.mp3.lib.ProgressControl.getInstance().cancelProgressControl();
        com.selvobex.events.EventHandler.handler.addEventListener(null);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        // Runs after every engine above has been shut down, so no running component is left
        // holding instances that are about to be nulled.
        for (String name : SINGLETONS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                int m = f.getModifiers();
                // Only static, non-final reference fields other than String are nulled: primitives
                // and strings keep their values, and final fields cannot be set this way.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive() && f.getType() != String.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Runs the body with the app pointed at a port where no server listens. */
    static void unreachable(Callable<?> body) throws Exception {
        // PORT is a static field of URLManager, swapped by reflection for the length of body and
        // restored in the finally block, even when body throws.
        Field port = com.brivetia.fm.manager.URLManager.class.getDeclaredField("PORT");
        port.setAccessible(true);
        int real = port.getInt(null);
        // Binding port 0 takes a free port, and the try block closes the socket before body runs,
        // so nothing listens there.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            port.setInt(null, closed.getLocalPort());
        }
        try {
            body.call();
        } finally {
            port.setInt(null, real);
        }
    }

    static FmServer server() throws Exception {
        return AppHost.backend();
    }

    /** A phone number no other test has used. */
    static String newNumber() {
        // The number is 139 followed by eight digits; for example, a counter of 123456 gives
        // 13900123457.
        return "139" + String.format("%08d", numbers.incrementAndGet());
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible before
        // returning it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void await(String what, Callable<Boolean> condition) throws Exception {
        AppHost.await(what, condition);
    }

    static void settle(long millis) throws Exception {
        AppHost.settle(millis);
    }

    static void toast(String text) throws Exception {
        // Only the latest toast is compared, so an earlier toast with the same text does not count
        // once another has followed it.
        await("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the app to start an activity of this type, and returns its intent. */
    static Intent started(Class<? extends Activity> type) throws Exception {
        Intent[] found = new Intent[1];
        // Each poll drains every started-activity intent and keeps the last one of this type;
        // intents for other activities are discarded, so they are no longer there for later reads.
        await(type.getSimpleName() + " to start", () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick returns false when the view has no click listener, so a missing handler
        // fails here instead of passing silently.
        if (!v.performClick()) {
            throw new AssertionError("nothing listens to a tap on " + a.getResources().getResourceEntryName(id));
        }
    }

    /** Calls the backend directly, signed as the app signs, for what a test sets up beforehand. */
    static JsonObject rpc(String method, String... keyValues) throws Exception {
        // Arguments go in key, value pairs: an odd count throws ArrayIndexOutOfBoundsException,
        // and a repeated key keeps its last value.
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            p.put(keyValues[i], keyValues[i + 1]);
        }
        StringBuilder body = new StringBuilder();
        // The map that UrlSafeCatch returns for the method is sent as the form body; the trailing
        // ampersand is left in place.
        for (Map.Entry<String, String> e : UrlSafeCatch.catchMapUrl(p, method).entrySet()) {
            body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().port() + "/fm/router").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(FmServer.readAll(in), "UTF-8")).getAsJsonObject();
        }
    }

    /** An account made on the backend with this password. */
    static String account(String password) throws Exception {
        String number = newNumber();
        // A check with checkFlag 1 comes before registering, and the stub server supplies the code
        // it issued for that number.
        rpc("user.check", "number", number, "checkFlag", "1");
        rpc("user.regist", "number", number, "checkCode", server().code(number), "pwd", password);
        return number;
    }

    /** Logs in from the login screen, as a user does, and waits until the profile has come. */
    static void login(String number, String password) throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_account, number);
        type(login, R.id.et_password, password);
        tap(login, R.id.btn_login);
        // Waits first for Home to be started and then for the cached profile to carry a nickname,
        // so a test can begin right after login returns.
        started(HomeActivity.class);
        await("the profile", () -> UserCash.getCash().queryCash() != null && UserCash.getCash().queryCash().getNickName() != null);
    }
}
