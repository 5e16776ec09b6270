/*
 * Tests the home screen's device-side behaviour under Robolectric, on top of the stub server and
 * launch helpers from ServerTestBase: the first-launch guide, the city in the title, the
 * failed-location dialog, the GPS-off snackbar, button navigation, the debug-only environment
 * screen and the double-back exit. Location is faked in three steps: grant the permission,
 * simulate a GPS fix, and let the CityGeocoder shadow answer every lookup with a fixed locality. A
 * test therefore calls locateAt before the launch or resume that should see the city. The chosen
 * city is held in the static MyApplication.cityInfo, which is reset after every test.
 */
package cn.zaldarix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.activity.discount.DiscountActivity2;
import cn.zaldarix.app.activity.divid.DividTimeRentalActivity2;
import cn.zaldarix.app.activity.person.mimeCenter.MimeActivity;
import cn.zaldarix.lixiangchuxing.R;
import server.ApiServer;

/**
 * The home screen's jobs on the device: guide, city, GPS prompt, navigation and exit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeDeviceJobsTest.CityGeocoder.class)
public class HomeDeviceJobsTest extends ServerTestBase {

    /**
     * MyApplication.cityInfo is static, so it outlives a test in the same process. A fresh
     * CityInfo keeps a city chosen in one test, such as the one set in
     * chosenCityWinsAndAFailedFixAsksOnceUntilConfirmed, from showing up in the title in the next
     * test.
     */
    @After
    public void forgetChosenCity() {
        MyApplication.cityInfo = new MyApplication.CityInfo();
    }

    /**
     * Fakes a granted permission, a GPS fix and the city that fix resolves to. The coordinates
     * themselves do not matter, because CityGeocoder ignores them and always answers with city.
     */
    private void locateAt(String city) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45.8);
        location.setLongitude(126.5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Static, so it stays set for later tests in this class until another call overwrites it.
        CityGeocoder.city = city;
    }

    /** Robolectric's geocoder, with the city of every location set by the test. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static because Robolectric builds shadow instances itself, so a test cannot hand one a
         * value. It is null until locateAt runs, and while it is null the answer is an address
         * with a null locality.
         */
        static String city;

        /**
         * Replaces getFromLocation for every Geocoder the app creates. Whatever the coordinates
         * and max, the result is exactly one address whose locality is city.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(city);
            return Collections.singletonList(address);
        }
    }

    /**
     * Reads, through the shadow drawable, which drawable resource the dot was created from, so the
     * assertions can compare R.drawable ids instead of pixels.
     */
    private static int dotOf(ImageView dot) {
        return shadowOf(dot.getDrawable()).getCreatedFromResId();
    }

    /**
     * On the first launch the guide view is attached straight to rootLayout and its pager has two
     * pages. A second launch in the same test must leave guideView null, so whatever marks the
     * guide as seen outlives the destroyed activity.
     */
    @Test
    public void guideShowsOnTheFirstLaunchOnly() throws Exception {
        ActivityController<HomeActivity> controller = launch();
        HomeActivity first = controller.get();
        assertEquals(first.rootLayout, first.guideView.getParent());
        assertEquals(2, first.helpPager.getAdapter().getCount());
        // Index 1 is the second of the two pages, so after the move iv_help1 must show the
        // unselected dot and iv_help2 the selected one.
        first.helpPager.setCurrentItem(1);
        assertEquals(R.drawable.help_dots_unselected, dotOf((ImageView) first.guideView.findViewById(R.id.iv_help1)));
        assertEquals(R.drawable.help_dots_selected, dotOf((ImageView) first.guideView.findViewById(R.id.iv_help2)));
        // Tearing the first screen down completely mirrors a user closing the app before opening
        // it again.
        controller.pause().stop().destroy();
        assertNull(launch().get().guideView);
    }

    @Test
    public void locatedCityShowsShortenedInTheTitle() throws Exception {
        // A five-character locality is expected back as its first four characters followed by
        // "...": 哈尔滨市区 becomes 哈尔滨市... .
        locateAt("哈尔滨市区");
        HomeActivity home = launch().get();
        assertEquals("哈尔滨市...", ((TextView) home.findViewById(R.id.tv_city)).getText().toString());
    }

    /**
     * No locateAt has run yet, so the launch shows the loc_fail confirm dialog. While that dialog
     * is still up, a pause/resume must not stack a second one. Once confirm has dismissed it, the
     * next resume asks again. At the end, a chosen city has to win over a located one.
     */
    @Test
    public void chosenCityWinsAndAFailedFixAsksOnceUntilConfirmed() throws Exception {
        ActivityController<HomeActivity> controller = launch();
        String fail = app.getString(R.string.loc_fail);
        // Collections.frequency counts the showing confirm dialogs with this text, so 1 proves
        // exactly one dialog, not merely at least one.
        assertEquals(1, Collections.frequency(dialogTexts(), fail));
        controller.pause().resume();
        settle();
        assertEquals(1, Collections.frequency(dialogTexts(), fail));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        // 0 proves the confirm button dismissed the dialog rather than leaving it showing.
        assertEquals(0, Collections.frequency(dialogTexts(), fail));
        controller.pause().resume();
        settle();
        assertEquals(1, Collections.frequency(dialogTexts(), fail));
        // The chosen city, id 21 named 大连, is set before the fix for 哈尔滨 is simulated. After the
        // resume both are available, and the title must show the chosen one.
        MyApplication.cityInfo.cityId = "21";
        MyApplication.cityInfo.cityName = "大连";
        locateAt("哈尔滨");
        controller.pause().resume();
        settle();
        assertEquals("大连", ((TextView) controller.get().findViewById(R.id.tv_city)).getText().toString());
    }

    @Test
    public void gpsOffPromptsOnceToOpenTheSettings() throws Exception {
        // With the GPS provider disabled, the launch is expected to put a snackbar into
        // snackbar_container.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<HomeActivity> controller = launch();
        // The snackbar's own layout is the container's first child, holding the message at index 0
        // and the action button at index 1. Changing that layout would shift these indices.
        ViewGroup bar = (ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.snackbar_container)).getChildAt(0);
        assertEquals("打开GPS提升定位准确度,现在开启?", ((TextView) bar.getChildAt(0)).getText().toString());
        // Drains the intents started during the launch, so the next read sees only the intent from
        // the button.
        opened();
        ((Button) bar.getChildAt(1)).performClick();
        // The settings intent has no component, so opened() returns its action.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, opened());
        controller.pause().resume();
        // An empty container after the resume shows that the prompt is asked only once.
        assertEquals(0, ((ViewGroup) controller.get().findViewById(R.id.snackbar_container)).getChildCount());
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        HomeActivity home = launch().get();
        // Drains the launch's intents. From here on, each click is followed by reading exactly one
        // started intent, in order.
        opened();
        home.findViewById(R.id.book).performClick();
        Intent book = openedIntent();
        assertEquals(DividTimeRentalActivity2.class.getName(), book.getComponent().getClassName());
        assertTrue(book.getBooleanExtra("book", false));
        assertEquals("HomeActivity", book.getStringExtra("activityName"));
        home.findViewById(R.id.me).performClick();
        assertEquals(MimeActivity.class.getName(), opened());
        home.findViewById(R.id.taocan).performClick();
        Intent taocan = openedIntent();
        assertEquals(DiscountActivity2.class.getName(), taocan.getComponent().getClassName());
        assertEquals("0", taocan.getStringExtra("orderChargeType"));
        home.findViewById(R.id.tv_city).performClick();
        assertEquals(CitiesActivity.class.getName(), opened());
        home.findViewById(R.id.iv_title_logo).performClick();
        assertEquals(EnvSetActivity.class.getName(), opened());
        // FLAG_DEBUGGABLE is cleared on the application's own ApplicationInfo. The same logo click
        // must then open nothing, so opened() returns null.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        home.findViewById(R.id.iv_title_logo).performClick();
        assertNull(opened());
    }

    @Test
    public void envSetSendsTheNextRequestToTheSavedServer() throws Exception {
        EnvSetActivity env = Robolectric.buildActivity(EnvSetActivity.class).setup().get();
        TextView host = (TextView) env.findViewById(R.id.et_api_host);
        // EnvSetActivity starts out showing the api_host that startServer stored for the base
        // server.
        assertEquals("http://localhost:" + server.getAddress().getPort() + "/", host.getText().toString());
        java.io.File other = folder.newFolder("other");
        java.nio.file.Files.write(new java.io.File(other, "swapShowPics.json").toPath(), "[{\"valid\":\"1\"}]".getBytes());
        // Port 0 picks a free port. Unlike the empty base folder, this second server's data holds
        // one valid ad, so a one-page carousel proves which server answered.
        com.sun.net.httpserver.HttpServer second = ApiServer.start(0, other);
        host.setText("http://localhost:" + second.getAddress().getPort() + "/");
        // Saving must close the screen, and the home screen launched next must reach the new
        // address.
        env.findViewById(R.id.btn_save).performClick();
        assertTrue(env.isFinishing());
        HomeActivity home = launch().get();
        waitFor(() -> ((ViewPager) home.findViewById(R.id.vp_ad)).getAdapter().getCount() == 1);
        // The base @After stops only the server field, so this second server is stopped here.
        second.stop(0);
    }

    /**
     * A first back only shows the quit_app toast. Once more than three seconds have passed, a back
     * counts as a first press again. Two quick backs finish home and also the other open activity,
     * so exit closes more than the home screen.
     */
    @Test
    public void secondBackWithinThreeSecondsExitsTheApp() throws Exception {
        HomeActivity home = launch().get();
        EnvSetActivity other = Robolectric.buildActivity(EnvSetActivity.class).setup().get();
        home.onBackPressed();
        assertEquals(app.getString(R.string.quit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // The wait advances both clocks: the wall clock by a real 3.1 s sleep and the main
        // looper's clock by three seconds. This way the window has passed whichever clock the
        // screen measures it with.
        Thread.sleep(3100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(other.isFinishing());
    }
}
