package co.garrivio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import co.garrivio.game.controller.HomeActivity;
import co.garrivio.stub.GameServerStandIn;

/**
 * The host's part in runs and tests: the game server's stand-in on this machine, fresh app
 * singletons for each test (Robolectric gives each test a new Application), sounds the host can
 * play, the main looper and the screens started one from another.
 */
public final class TestHost {

    private static GameServerStandIn server;

    /** The app's own singletons, each a static field holding an instance of its class. */
    private static final String[] SINGLETONS = {
            "co.garrivio.common.model.TinyDB", "co.garrivio.common.model.FontTypeface",
            "co.garrivio.common.model.UserProfileHandler", "co.garrivio.common.model.JobScheduler",
            "co.garrivio.common.model.MyCleverTap", "co.garrivio.util.ActivityActionHandler",
            "co.garrivio.util.NotificationHandler", "co.garrivio.util.GlobalEventHandler",
            "co.garrivio.Database.GameDBHelper", "co.garrivio.Database.SportsUnityDBHelper",
            "co.garrivio.mqtt.PersonalMessaging", "co.garrivio.mqtt.GroupMessaging", "co.garrivio.mqtt.ChatHelper",
            "co.garrivio.mqtt.ChatService",
            "co.garrivio.mqtt.SystemNotificationHandler", "co.garrivio.game.model.GameSound",
            "co.garrivio.game.model.GameClient", "co.garrivio.game.model.GamePlayHandler",
            "co.garrivio.game.model.DailyLifeModel", "co.garrivio.game.model.AsyncCallHandler",
            "co.garrivio.game.model.MetadataUpdateInterfaceHandler", "co.garrivio.game.model.ZoneChanger",
            "co.garrivio.scores.model.ScoresContentHandler", "co.garrivio.gcm.GCMNotificationHandler",
            "co.garrivio.gcm.TokenRegistrationHandler", "co.garrivio.login.model.SocialAuthenticationHandler",
            "com.google.firebase.messaging.FirebaseMessaging",
    };

    private TestHost() {
    }

    /**
     * Starts the stand-in once per JVM, points the app at it and at the chat broker's port
     * (ChatBroker), and serves every reply file.
     */
    public static GameServerStandIn server() throws IOException {
        if (server == null) {
            server = new GameServerStandIn().start();
            ChatBroker.reservePort();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    server.stop();
                } catch (IOException ignored) {
                }
            }));
        }
        return server;
    }

    /**
     * Serves every reply file anew, forgets the requests the stand-in got and clears the app's
     * singletons and counters.
     */
    public static GameServerStandIn fresh() throws Exception {
        GameServerStandIn s = server();
        java.io.File[] files = GameServerStandIn.REPLIES.toFile().listFiles();
        for (java.io.File f : files) {
            if (f.getName().endsWith(".json")) {
                s.replyFromFile(f.getName().substring(0, f.getName().length() - 5));
            }
        }
        s.forgetCalls();
        // tests run under another Robolectric configuration have a stand-in of their own
        s.pointSettingsHere();
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    stopRequestQueues(f.get(null));
                    f.set(null, null);
                }
            }
        }
        co.garrivio.common.controller.CustomAppCompatActivity.ACTIVITY_COUNTER = 0;
        // The shared game-server client goes with its process too; an earlier test's, still
        // connected, would keep that test's listeners.
        java.lang.reflect.Method clearSmartFox = Class.forName("co.garrivio.game.model.SFSController").getDeclaredMethod("clearSmartFox");
        clearSmartFox.setAccessible(true);
        clearSmartFox.invoke(null);
        // Sounds do not end within a test: a looping player that completes is restarted by the shadow
        // twice over, so its events double on every loop and a run that lets time pass never ends.
        ShadowMediaPlayer.setMediaInfoProvider(DataSource -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
        // FileProvider keeps the roots it resolved in a static map, but each test has its own data directory.
        Field fileRoots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((java.util.Map<?, ?>) fileRoots.get(null)).clear();
        startProviders();
        endTimers();
        // UserUtil's in-memory settings, from this test's (empty) store.
        co.garrivio.common.model.UserUtil.init(org.robolectric.RuntimeEnvironment.getApplication(), true);
        return s;
    }

    /**
     * Stops the Volley queues a dropped singleton holds, as the end of its process would: each
     * queue keeps five threads waiting for good, and a run leaves hundreds of them behind.
     */
    private static void stopRequestQueues(Object singleton) throws IllegalAccessException {
        if (singleton == null) {
            return;
        }
        for (Field f : singleton.getClass().getDeclaredFields()) {
            if (f.getType() == com.android.volley.RequestQueue.class && !Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                ((com.android.volley.RequestQueue) f.get(singleton)).stop();
            }
        }
    }

    /**
     * Creates the content providers the manifest declares, as Android does when the app's process
     * starts (the Facebook SDK initialises itself in one, from the manifest's ApplicationId), and
     * drops a Facebook login kept by the SDK from an earlier test.
     */
    @SuppressWarnings("unchecked")
    private static void startProviders() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PROVIDERS);
        for (android.content.pm.ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider((Class<android.content.ContentProvider>) Class.forName(provider.name)).create();
        }
        com.facebook.AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Ends the java.util.Timer threads earlier tests left running, as the end of their process
     * would: the home screen's lives clock (DigitalClock) ticks every second into the main looper
     * for good, and enough of them starve it. Needs --add-opens java.base/java.util (pom.xml).
     */
    private static void endTimers() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!thread.getClass().getName().equals("java.util.TimerThread")) {
                continue;
            }
            Field queueField = thread.getClass().getDeclaredField("queue");
            queueField.setAccessible(true);
            Object queue = queueField.get(thread);
            Field mayScheduleField = thread.getClass().getDeclaredField("newTasksMayBeScheduled");
            mayScheduleField.setAccessible(true);
            java.lang.reflect.Method clear = queue.getClass().getDeclaredMethod("clear");
            clear.setAccessible(true);
            // What Timer.cancel() does.
            synchronized (queue) {
                mayScheduleField.setBoolean(thread, false);
                clear.invoke(queue);
                queue.notify();
            }
        }
    }

    /** Stores the stand-in's LOGIN reply the way LoginDataHandler stores a login: a registered user. */
    public static void saveLogin() throws Exception {
        co.garrivio.login.controller.LoginDataHandler.handleLoginData(
                org.robolectric.RuntimeEnvironment.getApplication(),
                new org.json.JSONObject(GameServerStandIn.readReply("LOGIN")));
    }

    /** Runs the main looper (and waits for replies on other threads) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * Waits for the last dialog on screen that holds the view, with the text if one is given.
     */
    public static Dialog shownDialog(int id, String text) throws Exception {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
                if (view != null && (text == null || text.equals(((TextView) view).getText().toString()))) {
                    found[0] = dialogs.get(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Lets the given time pass on the main looper. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Starts the app as its launcher does and returns the screen that SplashScreenActivity leads to. */
    public static Activity start() throws Exception {
        return follow(splash());
    }

    /** Splash, then home (kept as a controller to leave and come back) once its start is over. */
    public static ActivityController<HomeActivity> startHome() throws Exception {
        Intent next = shadowOf(splash()).getNextStartedActivity();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        idleFor(3000);
        waitFor(() -> co.garrivio.common.model.TinyDB.getInstance(home.get()).getBoolean("bars_to_cash_converted", false));
        return home;
    }

    /** SplashScreenActivity once it has started the next screen. */
    private static Activity splash() throws Exception {
        Activity splash = Robolectric.buildActivity(co.garrivio.common.controller.SplashScreenActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    /** The activity the given one started last, created and resumed as the system would. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(c, next).setup().get();
    }

    /** The shown view of the activity whose text is the given one, or null. */
    public static View viewWithText(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the nearest clickable view holding the shown text. */
    public static void clickText(Activity activity, String text) {
        View view = viewWithText(activity, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text shown in the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
