package cn.zaldarix.app.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.zaldarix.lixiangchuxing.R;

import common.lib.util.PrefUtils;
import server.ApiServer;

/**
 * Runs the stub server on data that each test writes, with the app pointed at it.
 */
public abstract class ServerTestBase {

    /**
     * Gives a fresh data folder for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected Application app;
    protected HttpServer server;
    protected File data;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        data = folder.newFolder("data");
        // Port 0 takes a free port. The app is pointed at it before any launch.
        server = ApiServer.start(0, data);
        PrefUtils.putString(app, "api_host", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected ActivityController<HomeActivity> launch() throws Exception {
        // setup() runs create, start, resume and visible. settle() then lets the first answers
        // arrive.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        return home;
    }

    /** The screen that the app opened last, checked against the manifest; null for none. */
    protected Intent openedIntent() {
        // Each call takes one intent off the queue, so calling it also clears what came before.
        // Only explicit intents are checked against the manifest.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent != null && intent.getComponent() != null) {
            assertNotNull("not in the manifest", app.getPackageManager().resolveActivity(intent, 0));
        }
        return intent;
    }

    /** The class name, or else the action, of the screen that the app opened last; null for none. */
    protected String opened() {
        return name(openedIntent());
    }

    protected static String name(Intent intent) {
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    protected String waitForOpened() throws Exception {
        // A one-element array lets the lambda hand back its result.
        String[] name = new String[1];
        waitFor(() -> (name[0] = opened()) != null);
        return name[0];
    }

    /** The texts of the confirm dialogs that are up. */
    protected List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View content = dialog.findViewById(R.id.tv_dialog_content);
            // Dismissed dialogs stay in the list, hence the isShowing check. Dialogs without a
            // content text, such as loading dialogs, are left out.
            if (dialog.isShowing() && content != null) {
                texts.add(((TextView) content).getText().toString());
            }
        }
        return texts;
    }

    /** Writes a data file of the server, e.g. "gifts" or "users/7/currentOrder". */
    protected void write(String path, String json) throws Exception {
        File file = new File(data, path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    protected void login(String userId, String userType) throws Exception {
        // The user's folder exists even before any of its files are written.
        new File(data, "users/" + userId).mkdirs();
        PrefUtils.putString(app, "login_user", "{\"userId\":\"" + userId + "\",\"userType\":\"" + userType + "\"}");
    }

    /** Does what the system does with the services that the app started: runs them. */
    static void runStartedServices() throws Exception {
        Intent intent;
        // Robolectric only records started services. The loop also runs services that were started
        // by the ones it just ran.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    /** Runs the main looper until the condition holds, for at most eight seconds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails with "timed out" after eight seconds. The condition is checked before the
        // deadline, so a late success still passes.
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets the answers that are on their way arrive. */
    protected void settle() throws Exception {
        // Waits a fixed 600 ms with no condition, for checks that something does not happen.
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
