/*
 * Tests the home screen's server-driven behaviour: the ad carousel, the campaign overlay, the
 * notice dialog, the charge type, the current order with its key button, the weak-password prompt,
 * the enterprise status and the unread-message dot. Each test writes JSON answers into the data
 * folder with write, and may store a login with login. It then launches through ServerTestBase and
 * polls with waitFor or settle while started services and the main looper run. Rewriting a file
 * and then pausing and resuming the controller makes the screen ask again, which is how a test
 * checks a second answer against the same screen.
 */
package cn.zaldarix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.activity.actmsg.ActAndMessageActivity;
import cn.zaldarix.app.activity.actmsg.MessageEvents;
import cn.zaldarix.app.activity.balance.BalanceActivity;
import cn.zaldarix.app.activity.bluetoothPresenter.BluetoothPresenter;
import cn.zaldarix.app.activity.divid.DividTimeRentalActivity2;
import cn.zaldarix.app.activity.divid.PayAfterMapActivity;
import cn.zaldarix.app.activity.enterprise.EnterpriseApplyActivity;
import cn.zaldarix.app.activity.enterprise.UnderVerifyActivity;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.activity.login.ResetPwdActivity;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.activity.order.VehicleControlActivity2;
import cn.zaldarix.app.activity.person.mimeCenter.MimeActivity;
import cn.zaldarix.lixiangchuxing.R;
import common.lib.util.LoadingDialog;
import common.lib.util.PrefUtils;
import de.greenrobot.event.EventBus;
import server.ApiServer;

/**
 * The home screen's jobs that the server answers, each against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeServerJobsTest extends ServerTestBase {

    /**
     * Five ads, of which the second has valid 0, so the carousel keeps four pages in this order:
     * inner flag 0, outside link (urlType 2), inner flag 1, inner flag 2. The carousel test maps
     * pages 0 to 3 to MimeActivity, a view intent, login or balance, and share.
     */
    private static final String ADS = "[{\"valid\":\"1\",\"urlType\":\"1\",\"appInnerUrlFlag\":\"0\"},"
            + "{\"valid\":\"0\",\"urlType\":\"1\",\"appInnerUrlFlag\":\"1\"},"
            + "{\"valid\":\"1\",\"urlType\":\"2\",\"outSideUrl\":\"http://localhost/a\"},"
            + "{\"valid\":\"1\",\"urlType\":\"1\",\"appInnerUrlFlag\":\"1\"},"
            + "{\"valid\":\"1\",\"urlType\":\"1\",\"appInnerUrlFlag\":\"2\"}]";

    private static int pages(HomeActivity home) {
        // The page count of the carousel adapter. The fallbacks tested below give 3 pages, or 1
        // page after a failure.
        return ((ViewPager) home.findViewById(R.id.vp_ad)).getAdapter().getCount();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static boolean giftsShown(HomeActivity home) {
        // True only while the overlay is attached directly to rootLayout. A dismissed overlay is
        // detached and so reads false.
        return home.giftsView != null && home.giftsView.getParent() == home.rootLayout;
    }

    /** Taps the carousel on the given page and gives the screen it opened. */
    private Intent tapAdIntent(HomeActivity home, int page) {
        // Jumps to the page without animation so it becomes current at once. It then clicks the
        // pager's first child and returns the next started intent.
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_ad);
        pager.setCurrentItem(page, false);
        pager.getChildAt(0).performClick();
        return openedIntent();
    }

    private String tapAd(HomeActivity home, int page) {
        return name(tapAdIntent(home, page));
    }

    /** Taps the first page of the campaign overlay: the picture in its fragment's frame. */
    private String tapGift(View gifts) {
        ((ViewGroup) ((ViewPager) gifts.findViewById(R.id.vp_gifts)).getChildAt(0)).getChildAt(0).performClick();
        return opened();
    }

    @Test
    public void carouselKeepsValidAdsAndOpensEachByItsUrlType() throws Exception {
        write("swapShowPics", ADS);
        // Campaign 9 of type 3 supplies the id that the share page later passes as campaginId.
        write("gifts", "[{\"campaignId\":\"9\",\"campaignType\":\"3\"}]");
        HomeActivity home = launch().get();
        // 4 pages, from the 4 valid ads out of 5.
        waitFor(() -> pages(home) == 4);
        // The counter is 1-based: page 0 of 4 reads "1" over "4".
        assertEquals("1", text(home, R.id.fenzi));
        assertEquals("4", text(home, R.id.tv_fenmu));
        // Drains the launch's intents so each tap is read alone.
        opened();
        assertEquals(MimeActivity.class.getName(), tapAd(home, 0));
        assertEquals(Intent.ACTION_VIEW, tapAd(home, 1));
        // While logged out, the inner flag 1 ad leads to login. After login("7", "1") the same
        // page opens balance.
        assertEquals(LoginActivity.class.getName(), tapAd(home, 2));
        login("7", "1");
        assertEquals(BalanceActivity.class.getName(), tapAd(home, 2));
        Intent share = tapAdIntent(home, 3);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("9", share.getStringExtra("campaginId"));
    }

    /**
     * Three cases in turn. An answer with no valid ad and an answer that carries only a code and
     * message both leave three pages. No server at all leaves a single page. Tapping that failure
     * page retries the request on the same screen.
     */
    @Test
    public void carouselFallsBackToAssetsOrToTheFailurePicture() throws Exception {
        write("swapShowPics", "[{\"valid\":\"0\"}]");
        HomeActivity noValid = launch().get();
        waitFor(() -> pages(noValid) == 3);
        write("swapShowPics", "{\"code\":\"-2\",\"message\":\"none\"}");
        HomeActivity tips = launch().get();
        waitFor(() -> pages(tips) == 3);
        // The port is kept so the restarted server matches the api_host the app already holds.
        int port = server.getAddress().getPort();
        server.stop(0);
        HomeActivity failed = launch().get();
        waitFor(() -> pages(failed) == 1);
        write("swapShowPics", ADS);
        // Reassigning server lets the base @After stop this new one.
        server = ApiServer.start(port, data);
        ((ViewPager) failed.findViewById(R.id.vp_ad)).getChildAt(0).performClick();
        // The same screen reaching 4 pages shows that the tap fetched the ads again.
        waitFor(() -> pages(failed) == 4);
    }

    /**
     * Two valid ads, with the auto-advance expected every five seconds: the pager goes 0, then 1,
     * then wraps back to 0. waitFor's eight seconds cover each step.
     */
    @Test
    public void carouselMovesOnEveryFiveSecondsUntilPaused() throws Exception {
        write("swapShowPics", "[{\"valid\":\"1\"},{\"valid\":\"1\"}]");
        // Only create() runs at first, so the answer arrives while the screen is not resumed. The
        // advance must still start once the screen is brought up.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        HomeActivity home = controller.get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_ad);
        waitFor(() -> pages(home) == 2); // the answer arrives while the screen is not in front
        // These are the steps setup() would have run after create.
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals("2", text(home, R.id.fenzi));
        waitFor(() -> pager.getCurrentItem() == 0);
        assertEquals("1", text(home, R.id.fenzi));
        // carouselTimer is private, so it is checked by reflection, and renaming the field breaks
        // this test.
        java.lang.reflect.Field timer = HomeActivity.class.getDeclaredField("carouselTimer");
        timer.setAccessible(true);
        controller.pause();
        assertNull(timer.get(home));
        // 5.5 s is longer than one five-second step, so a timer that was still running would have
        // moved the pager.
        long end = System.currentTimeMillis() + 5500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, pager.getCurrentItem());
        controller.resume();
        // Resuming must create a new timer.
        assertNotNull(timer.get(home));
    }

    /**
     * Two campaigns not seen before show the overlay with its dot row but no third dot. Each id is
     * stored under a key for its type: type 1 under gifts_recharge and type 3 under gifts_share.
     * Tapping page one, the type 1 campaign, opens balance. After dismiss, a resume must not bring
     * the overlay back.
     */
    @Test
    public void campaignsNotYetSeenShowOnceAndOpenOnTap() throws Exception {
        write("gifts", "[{\"campaignId\":\"1\",\"campaignType\":\"1\"},{\"campaignId\":\"2\",\"campaignType\":\"3\"}]");
        ActivityController<HomeActivity> controller = launch();
        HomeActivity home = controller.get();
        waitFor(() -> giftsShown(home));
        View gifts = home.giftsView;
        assertEquals(View.VISIBLE, gifts.findViewById(R.id.ll_dots).getVisibility());
        assertEquals(View.GONE, gifts.findViewById(R.id.iv_dot3).getVisibility());
        assertEquals("1", PrefUtils.getString(app, "gifts_recharge", ""));
        assertEquals("2", PrefUtils.getString(app, "gifts_share", ""));
        assertEquals(BalanceActivity.class.getName(), tapGift(gifts));
        gifts.findViewById(R.id.iv_gifts_dismiss).performClick();
        // Dismiss detaches the overlay from its parent rather than only hiding it.
        assertNull(gifts.getParent());
        controller.pause().resume();
        settle();
        assertFalse(giftsShown(home));
    }

    /**
     * One type 4 campaign (id 11) shows with no dot row, and because no one is logged in its tap
     * opens login. The second answer adds types 1 and 5 and repeats id 11, so a new overlay with
     * three dots appears. Afterwards gifts_recharge holds 22, the id of the type 5 campaign, not
     * 21, and 11 stays under gifts_register.
     */
    @Test
    public void campaignDotsFollowTheCountAndEachTypeIsRemembered() throws Exception {
        write("gifts", "[{\"campaignId\":\"11\",\"campaignType\":\"4\"}]");
        ActivityController<HomeActivity> controller = launch();
        HomeActivity home = controller.get();
        waitFor(() -> giftsShown(home));
        View one = home.giftsView;
        assertEquals(View.GONE, one.findViewById(R.id.ll_dots).getVisibility());
        assertEquals(LoginActivity.class.getName(), tapGift(one));
        write("gifts", "[{\"campaignId\":\"21\",\"campaignType\":\"1\"},{\"campaignId\":\"22\",\"campaignType\":\"5\"},"
                + "{\"campaignId\":\"11\",\"campaignType\":\"4\"}]");
        controller.pause().resume();
        // The comparison with one proves the overlay was rebuilt, because the first overlay was
        // never dismissed and is still attached.
        waitFor(() -> giftsShown(home) && home.giftsView != one);
        assertEquals(View.VISIBLE, home.giftsView.findViewById(R.id.ll_dots).getVisibility());
        assertEquals(View.VISIBLE, home.giftsView.findViewById(R.id.iv_dot3).getVisibility());
        assertEquals(BalanceActivity.class.getName(), tapGift(home.giftsView));
        assertEquals("22", PrefUtils.getString(app, "gifts_recharge", ""));
        assertEquals("11", PrefUtils.getString(app, "gifts_register", ""));
    }

    /**
     * Notice n1 shows its content once, and a resume with the same answer must add no second
     * dialog. A new id, n2, shows its content. An empty object shows nothing, which the test
     * checks against the count of every dialog ever shown.
     */
    @Test
    public void noticeShowsOncePerId() throws Exception {
        write("notification", "{\"id\":\"n1\",\"content\":\"hello\"}");
        ActivityController<HomeActivity> controller = launch();
        waitFor(() -> dialogTexts().contains("hello"));
        controller.pause().resume();
        settle();
        assertEquals(1, Collections.frequency(dialogTexts(), "hello"));
        write("notification", "{\"id\":\"n2\",\"content\":\"again\"}");
        controller.pause().resume();
        waitFor(() -> dialogTexts().contains("again"));
        int shown = ShadowDialog.getShownDialogs().size();
        write("notification", "{}");
        controller.pause().resume();
        settle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void chargeTypeChoosesWhereTheRentButtonGoes() throws Exception {
        write("orderChargeType", "{\"orderChargeType\":\"1\"}");
        ActivityController<HomeActivity> controller = launch();
        // The screen stores the answer in the static MyApplication.orderChargeType, so that is
        // what the test waits on.
        waitFor(() -> "1".equals(MyApplication.orderChargeType));
        controller.get().findViewById(R.id.bt_wyzc).performClick();
        // Charge type 1 sends the rent button to PayAfterMapActivity. Type 0 sends it to
        // DividTimeRentalActivity2 and passes the type along as an extra.
        assertEquals(PayAfterMapActivity.class.getName(), opened());
        write("orderChargeType", "{\"orderChargeType\":\"0\"}");
        controller.pause().resume();
        waitFor(() -> "0".equals(MyApplication.orderChargeType));
        controller.get().findViewById(R.id.bt_wyzc).performClick();
        Intent rent = openedIntent();
        assertEquals(DividTimeRentalActivity2.class.getName(), rent.getComponent().getClassName());
        assertEquals("0", rent.getStringExtra("orderChargeType"));
    }

    /**
     * With a current order O1 for user 7, the key button replaces the rent button and O1 is cached
     * in BluetoothPresenter. The key opens vehicle control with orderId and homeStart set.
     */
    @Test
    public void currentOrderShowsTheKeyButton() throws Exception {
        login("7", "1");
        write("users/7/currentOrder", "{\"orderId\":\"O1\"}");
        ActivityController<HomeActivity> controller = launch();
        View key = controller.get().findViewById(R.id.bt_key);
        View rent = controller.get().findViewById(R.id.bt_wyzc);
        waitFor(() -> key.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rent.getVisibility());
        assertEquals("O1", BluetoothPresenter.getInstance(app).getCachedOrderId());
        key.performClick();
        Intent open = openedIntent();
        assertEquals(VehicleControlActivity2.class.getName(), open.getComponent().getClassName());
        assertEquals("O1", open.getStringExtra("orderId"));
        assertTrue(open.getBooleanExtra("homeStart", false));
        // Deleting the file leaves the server nothing to serve for this path. The rent button must
        // come back and the cached id must drop to the empty string.
        new File(data, "users/7/currentOrder.json").delete();
        controller.pause().resume();
        waitFor(() -> rent.getVisibility() == View.VISIBLE);
        assertEquals("", BluetoothPresenter.getInstance(app).getCachedOrderId());
    }

    /**
     * O9 is already bound, and an answer carrying code -3 still shows the key, which opens O9, so
     * the cached order is kept. An answer carrying code 1 is shown as a toast of its message.
     */
    @Test
    public void orderTipsKeepTheCachedOrderAndFailuresToast() throws Exception {
        login("7", "1");
        BluetoothPresenter.getInstance(app).bindOrder("O9");
        write("users/7/currentOrder", "{\"code\":\"-3\",\"message\":\"offline\"}");
        ActivityController<HomeActivity> controller = launch();
        View key = controller.get().findViewById(R.id.bt_key);
        waitFor(() -> key.getVisibility() == View.VISIBLE);
        key.performClick();
        assertEquals("O9", openedIntent().getStringExtra("orderId"));
        write("users/7/currentOrder", "{\"code\":\"1\",\"message\":\"订单异常\"}");
        controller.pause().resume();
        waitFor(() -> ShadowToast.showedToast("订单异常"));
    }

    @Test
    public void weakPasswordPromptsForAReset() throws Exception {
        String prompt = "您的密码过于简单，请修改密码";
        login("7", "1");
        // Storing 123456 as the password is what brings up the prompt after login. The later value
        // abc123 must not bring it up.
        PrefUtils.putString(app, "user_pwd", "123456");
        ActivityController<HomeActivity> controller = launch();
        waitFor(() -> dialogTexts().contains(prompt));
        // Several confirm dialogs may be up at once, so only the one holding the prompt is
        // confirmed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = (TextView) dialog.findViewById(R.id.tv_dialog_content);
            if (content != null && prompt.equals(content.getText().toString())) {
                dialog.findViewById(R.id.btn_dialog_confirm).performClick();
            }
        }
        assertEquals(ResetPwdActivity.class.getName(), opened());
        PrefUtils.putString(app, "user_pwd", "abc123");
        controller.pause().resume();
        settle();
        assertFalse(dialogTexts().contains(prompt));
    }

    /**
     * For user type 3, tapping order first shows a LoadingDialog. Status 1 then opens
     * UnderVerifyActivity, and the loading dialog must be closed.
     */
    @Test
    public void enterpriseUserGetsTheStatusCheck() throws Exception {
        login("7", "3");
        write("users/7/enterpriseStatus", "\"1\"");
        HomeActivity home = launch().get();
        opened();
        home.findViewById(R.id.order).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        // waitForOpened polls because the screen starts only once the status answer has arrived.
        assertEquals(UnderVerifyActivity.class.getName(), waitForOpened());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Logged out, the order button goes to login with OrdersManageActivity as the target. For type
     * 1 it opens orders directly. For type 3, status 0 opens the enterprise application and status
     * 2 shows a toast. The login changes between clicks without a relaunch, so the screen reads
     * the user at click time.
     */
    @Test
    public void orderButtonFollowsLoginUserTypeAndStatus() throws Exception {
        HomeActivity home = launch().get();
        opened();
        home.findViewById(R.id.order).performClick();
        Intent login = openedIntent();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(OrdersManageActivity.class.getName(), login.getStringExtra("target"));
        login("7", "1");
        home.findViewById(R.id.order).performClick();
        assertEquals(OrdersManageActivity.class.getName(), opened());
        login("7", "3");
        write("users/7/enterpriseStatus", "\"0\"");
        home.findViewById(R.id.order).performClick();
        assertEquals(EnterpriseApplyActivity.class.getName(), waitForOpened());
        write("users/7/enterpriseStatus", "\"2\"");
        home.findViewById(R.id.order).performClick();
        waitFor(() -> ShadowToast.showedToast("跳转到审核成功页面."));
    }

    /**
     * One unread message shows the red dot, and an empty list hides it on the next resume.
     */
    @Test
    public void unreadMessagesShowTheRedDotUntilRead() throws Exception {
        login("7", "1");
        write("users/7/unreadMessages", "[{\"messageId\":\"m1\"}]");
        ActivityController<HomeActivity> controller = launch();
        View dot = controller.get().findViewById(R.id.iv_red_dot);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        write("users/7/unreadMessages", "[]");
        controller.pause().resume();
        waitFor(() -> dot.getVisibility() == View.GONE);
        EventBus.getDefault().post(new MessageEvents.MessageNotifyEvent());
        // This is checked right after post, with no looper run, so the dot changes within the post
        // call itself.
        assertEquals(View.VISIBLE, dot.getVisibility());
        controller.get().findViewById(R.id.iv_toshare).performClick();
        assertEquals(ActAndMessageActivity.class.getName(), opened());
        // Creating the message screen alone is enough to hide the dot on the home screen.
        Robolectric.buildActivity(ActAndMessageActivity.class).create();
        assertEquals(View.GONE, dot.getVisibility());
    }
}
