/*
 * A manual tool rather than a check, since it asserts nothing. It runs the home screen under
 * Robolectric with native graphics against the stub server on port 8080. launch points the app at
 * the server, optionally stores a logged-in user, then calls show twice in one process, so the
 * second run sees whatever the first one stored. show drives started services and the main looper
 * for six seconds. It then prints the visible texts, the overlay state, any showing dialogs and
 * the last toast, and saves the decor view as a PNG.
 */
package cn.zaldarix.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import common.lib.util.PrefUtils;
import server.ApiServer;

/**
 * Starts the app as the system launches it, hosted by Robolectric, against the stub server:
 * mvn test -Dtest=HomeLauncher [-Ddata=folder] [-Duser=userId]
 * It launches the home screen twice, as a user opens the app twice, prints what it shows each
 * time and saves screenshots to target/home-first.png and target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeLauncher {

    @Test
    public void launch() throws Exception {
        // The fixed port 8080 has to match the api_host written below. The data folder comes from
        // -Ddata and defaults to stubs/server/data.
        HttpServer server = ApiServer.start(8080, new File(System.getProperty("data", "stubs/server/data")));
        // The finally stops the server even when a launch throws, which frees port 8080 for the
        // next run.
        try {
            PrefUtils.putString(RuntimeEnvironment.getApplication(), "api_host", "http://localhost:8080/");
            String user = System.getProperty("user");
            // A missing or empty -Duser means no login is stored, so the home screen runs logged
            // out.
            if (user != null && !user.isEmpty()) {
                // The id is placed into the JSON text as it is, so it must contain no quote or
                // backslash.
                PrefUtils.putString(RuntimeEnvironment.getApplication(), "login_user", "{\"userId\":\"" + user + "\"}");
            }
            show("first launch", "target/home-first.png");
            show("second launch", "target/home.png");
        } finally {
            server.stop(0);
        }
    }

    /** Launches the home screen, lets it run for six seconds, prints it and saves a screenshot. */
    private static void show(String launch, String screenshot) throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Real time bounds this loop, so answers that arrive on other threads have time to land.
        // Each pass runs the services the app started, drains the main looper, then sleeps 50 ms.
        for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end; ) {
            ServerTestBase.runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more second of looper time lets posts due within that second run before the screen
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeActivity home = controller.get();
        View decor = home.getWindow().getDecorView();
        System.out.println("== The home screen shows at its " + launch + ":");
        printTexts(decor);
        System.out.println("== Overlays: guide " + isShown(home, home.guideView)
                + ", campaigns " + isShown(home, home.giftsView));
        // getShownDialogs also lists dialogs that were already closed, hence the isShowing check.
        // Each showing dialog is dismissed after it is printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== Dialog:");
                printTexts(dialog.getWindow().getDecorView());
                dialog.dismiss();
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("== Last toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The bitmap takes the decor's laid-out size. The NATIVE graphics mode declared on the
        // class makes the draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + screenshot);
        // Destroying this screen before the second launch mirrors a user leaving the app and
        // opening it again.
        controller.pause().stop().destroy();
    }

    /**
     * An overlay counts as shown only while it is attached directly to rootLayout. A null field or
     * a detached view reads as false.
     */
    private static boolean isShown(HomeActivity home, View view) {
        return view != null && view.getParent() == home.rootLayout;
    }

    /**
     * Walks the tree depth first and skips a whole subtree as soon as a view is not VISIBLE, so
     * texts inside hidden or gone parents are never printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
