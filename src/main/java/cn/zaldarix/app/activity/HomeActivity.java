/*
 * Runs the home screen: it binds the buttons and an ad carousel, shows a first-run guide, and on
 * each resume refreshes the charge type, the current order, gift campaigns, a server notice, the
 * city and unread-message polling. Carousel content comes from loadAds, which sets adMode to 1
 * (server pictures), 0 (bundled asset images with urlList targets) or -1 (one failure image that
 * reloads when tapped). setAdMode or loadLocalAds then rebuild pageViews for the adapter and
 * restart a Timer whose ticks reach the main thread through handler. Callbacks store
 * orderChargeType, orderId and giftBeans for later clicks.
 */
package cn.zaldarix.app.activity;

import common.lib.util.JsonUtils;
import common.lib.util.LoadingDialog;
import common.lib.util.Logger;
import common.lib.util.PrefUtils;
import common.lib.util.StringUtils;
import common.lib.util.ToastUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.activity.actmsg.ActAndMessageActivity;
import cn.zaldarix.app.activity.actmsg.MessageBean;
import cn.zaldarix.app.activity.actmsg.MessageEvents;
import cn.zaldarix.app.activity.actmsg.PushMsgServer;
import cn.zaldarix.app.activity.balance.BalanceActivity;
import cn.zaldarix.app.activity.bluetoothPresenter.BluetoothPresenter;
import cn.zaldarix.app.activity.discount.DiscountActivity2;
import cn.zaldarix.app.activity.divid.DividTimeMapActivity2;
import cn.zaldarix.app.activity.divid.DividTimeRentalActivity2;
import cn.zaldarix.app.activity.divid.PayAfterMapActivity;
import cn.zaldarix.app.activity.enterprise.EnterpriseApplyActivity;
import cn.zaldarix.app.activity.enterprise.UnderVerifyActivity;
import cn.zaldarix.app.activity.h5lanzhou.H5Activity;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.activity.login.ResetPwdActivity;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.activity.order.VehicleControlActivity2;
import cn.zaldarix.app.activity.person.mimeCenter.MimeActivity;
import cn.zaldarix.app.adapter.GiftsFragmentNewAdapter;
import cn.zaldarix.app.adapter.HelpFragmentAdapter;
import cn.zaldarix.app.bean.GiftsBean;
import cn.zaldarix.app.bean.SwapShowPic;
import cn.zaldarix.app.bean.UserBean;
import cn.zaldarix.app.net.ApiCallback;
import cn.zaldarix.app.net.DetailedApiCallback;
import cn.zaldarix.app.net.NetworkRequest;
import cn.zaldarix.app.manager.AppActivityManager;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.AppFlags;
import cn.zaldarix.app.tools.ConfirmDialog;
import cn.zaldarix.app.tools.LocationHelper;
import cn.zaldarix.app.tools.StartupHelper;
import cn.zaldarix.lixiangchuxing.R;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

    /**
     * Index of the carousel page last selected; the page listener, the timer handler and the tap
     * handler all read or write it, and a tap uses currentIndex % size to pick the ad behind the
     * visible page.
     */
    int currentIndex = 0;
    private static final String TAG = "HomeActivity";
    private CoordinatorLayout snackbarContainer;
    private TextView currentIndexText,totalCountText,separatorText,cityText,dubaiText;
    private ViewPager adPager;
    private RelativeLayout btnRent,btnKey;
    private TextView useButton,packageButton, meButton,orderButton,bookButton;
    private ImageView titleLogo,shareIcon,redDot;
    private LoadingDialog loadingDialog;
    /**
     * Filled only when the order button is tapped; userType "3" sends the user through the
     * enterprise status check instead of straight to the order list.
     */
    private UserBean user = null;
    private String userType = "";
    /**
     * Set by checkCurrentOrder, either from the server or from the Bluetooth presenter's cached
     * order, and passed to VehicleControlActivity2 by the key button.
     */
    private String orderId;
    /**
     * Starts as "0" so that before the server answers, the rent button opens the time rental
     * screen; loadOrderChargeType overwrites it on every resume.
     */
    private String orderChargeType = "0";
    private JSONObject notification = null;
    /**
     * Reused by showGifts in mode "1": cleared and refilled with the campaigns not yet recorded in
     * preferences, followed by the ones already recorded.
     */
    private List<GiftsBean> sortedGifts = null;
    /**
     * Holds the campaigns whose ids match stored preference ids, so showGifts can append them
     * behind the unseen ones.
     */
    private List<GiftsBean> seenGifts = null;
    private List<SwapShowPic> swapPics;
    private ConfirmDialog locationDialog, pwdDialog;
    /**
     * Armed by getLayoutId and cleared by onResume once the GPS snackbar has been shown, so the
     * prompt appears at most once while it stays false.
     */
    private boolean firstResume = false;
    private Timer carouselTimer;
    private TimerTask carouselTask;
    private List<ImageView> pageViews;
    /**
     * Tap targets for the bundled asset images, filled by initListeners according to the build
     * flags and copied into urlList for adMode 0.
     */
    private String[] urls;
    /**
     * Page the timer moves to next, always currentIndex wrapped by the page count.
     */
    private int nextIndex = 0;

    /**
     * Besides naming the layout, this arms firstResume so the GPS prompt in onResume can be shown.
     */
    @Override
    protected int getLayoutId() {
        firstResume = true;
        return R.layout.activity_home4;
    }

    @Override
    public void init() {
        StatService.start(this);
        // Registration lets the onEventMainThread methods receive message events; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        // Clears any stored poiInfo each time the home screen is built.
        PrefUtils.putString(this, "poiInfo", "");
        // Must run first: initListeners, showGuide and the callbacks dereference the views it
        // looks up, including rootLayout.
        bindViews();
        initListeners();
        showGuide();
        // Runs last because its callbacks call setAdMode or loadLocalAds, which fill pageViews,
        // the list created in initListeners.
        loadAds();
    }

    /**
     * Asks the server for carousel pictures; a usable list switches to adMode 1, an empty or
     * all-invalid list or a tips reply falls back to bundled assets, and a network error shows the
     * failure page.
     */
    private void loadAds() {
        NetworkRequest.request(this, ApiUrls.SWAP_SHOW_PICS, null, new ApiCallback() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                if (data != null) {
                    swapPics = JsonUtils.parseList(data, SwapShowPic[].class);
                    if (swapPics != null && swapPics.size() > 0) {
                        // Drops every picture whose valid flag is not "1"; for example, three
                        // pictures flagged "1", "0" and "1" leave two pages.
                        Iterator<SwapShowPic> it = swapPics.iterator();
                        while (it.hasNext()) {
                            if (!"1".equals(it.next().getValid())) {
                                it.remove();
                            }
                        }
                        // If the filter removed everything, control falls through to loadLocalAds
                        // just like a null or empty reply.
                        if (swapPics.size() > 0) {
                            setAdMode(1);
                            return;
                        }
                    }
                }
                loadLocalAds();
            }

            @Override
            public void onTips(String code, String message) {
                super.onTips(code, message);
                loadLocalAds();
            }

            @Override
            public void onNetError(VolleyError error) {
                // A network error does not fall back to the assets; the single failure image is
                // shown and a tap on it calls loadAds again.
                setAdMode(-1);
            }
        });
    }

    /**
     * Shows the help pager as a full-screen overlay on the root layout, but only while the
     * preference show_guide_page1 is still at its default "0".
     */
    private void showGuide() {
        if (PrefUtils.getString(this, "show_guide_page1", "0").equals("0")) {
            guideView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_help, null);
            guideView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            helpDot1 = (ImageView) guideView.findViewById(R.id.iv_help1);
            helpDot2 = (ImageView) guideView.findViewById(R.id.iv_help2);
            rootLayout.addView(guideView);
            helpPager = (ViewPager) guideView.findViewById(R.id.viewpager1);
            // Reads ViewPager's private right-edge effect by reflection so the overlay can tell
            // when the user pulls past the last page; on any reflection failure rightEdge stays
            // null and the overlay never closes by swiping.
            try {
                edgeField = helpPager.getClass()
                        .getDeclaredField("mRightEdge");
                if (edgeField != null) {
                    edgeField.setAccessible(true);
                    rightEdge = (EdgeEffectCompat) edgeField.get(helpPager);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            HelpFragmentAdapter adapter = new HelpFragmentAdapter(
                    getSupportFragmentManager());
            helpPager.setAdapter(adapter);
            helpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // The guide has two pages, so only positions 0 and 1 move the highlighted dot.
                    switch (position) {
                        case 0:
                            setHelpDots(R.drawable.help_dots_selected,
                                    R.drawable.help_dots_unselected);
                            break;
                        case 1:
                            setHelpDots(R.drawable.help_dots_unselected,
                                    R.drawable.help_dots_selected);
                            break;
                        default:
                            break;
                    }

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // A scroll state change while the right edge glow is still running means the
                    // user dragged beyond the last page, which dismisses the guide.
                    if (rightEdge != null && !rightEdge.isFinished()) {
                        rootLayout.removeView(guideView);
                    }
                }
            });
            // The flag is written as soon as the guide is added, so it is not shown again even if
            // the user never finishes it.
            PrefUtils.putString(this, "show_guide_page1", "1");
        }
    }

    /**
     * The help pager has two dot views; the first id goes to dot 1, the second to dot 2.
     */
    private void setHelpDots(int id1, int id2) {
        helpDot1.setImageResource(id1);
        helpDot2.setImageResource(id2);
    }

    /**
     * Same as setHelpDots for the up to three dots of the gifts overlay.
     */
    private void setGiftsDots(int id1, int id2, int id3) {
        giftsDot1.setImageResource(id1);
        giftsDot2.setImageResource(id2);
        giftsDot3.setImageResource(id3);
    }

    private void startLocation() {
        requestLocation();
    }

    /**
     * Shortens the name with StringUtils.ellipsize, passing a "..." suffix and a limit of 4,
     * before showing it; the null check covers calls that arrive before bindViews.
     */
    private void setCity(String cityName) {
        if (cityText != null) {
            String newName = StringUtils.ellipsize(cityName, "...", 4);
            cityText.setText(newName);
        }
    }

    /**
     * Starts a single location request through LocationHelper; the result first goes through the
     * failure check and then decides which city name to show.
     */
    private void requestLocation() {
        LocationHelper.getInstance(getApplication()).locate(new LocationHelper.LocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                handleLocationFailure(location);
                // A city already chosen in MyApplication.cityInfo wins over the located one; the
                // located city is used only while no city id is stored.
                if (StringUtils.isEmpty(MyApplication.cityInfo.cityId)) {
                    if (location != null) {
                        if (!StringUtils.isEmpty(location.getCity())) {
                            setCity(location.getCity());
                        }
                    }
                } else {
                    setCity(MyApplication.cityInfo.cityName);
                }
            }

            @Override
            public void onLocationFailed() {
            }
        });
    }


    /**
     * Shows one notice dialog for a failed fix; a non-null locationDialog means one is already up,
     * and confirming clears it so a later failure can show another.
     */
    private void handleLocationFailure(BDLocation location) {
        if (locationDialog != null) {
            //showing already
            return;
        }
        // A location whose latitude and longitude both equal Double.MIN_VALUE is treated as a
        // failed fix; a null location shows nothing.
        if (location != null && location.getLatitude() == Double.MIN_VALUE && location
                .getLongitude() == Double.MIN_VALUE) {
            locationDialog = new ConfirmDialog(HomeActivity.this, false);
            locationDialog.setContent(getString(R.string.notice), getString(R.string.loc_fail),
                    getString(R.string.comfirm), null, new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            locationDialog.dismiss();
                            locationDialog = null;
                        }
                    }, null);
            locationDialog.show();
        }
    }

    private void initListeners() {
        // Created here, before the adapter is attached, because the adapter's getCount reads this
        // list.
        pageViews = new ArrayList<>();
        try {
            // Swaps the carousel ViewPager's private scroller for a FixedSpeedScroller by
            // reflection; if that fails the exception is only printed and the pager keeps its
            // default scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(adPager.getContext(),
                    new AccelerateInterpolator());
            mScroller.set(adPager, scroller);
            // slows down the carousel page switch
            scroller.setDuration(350);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter starts with no pages; loadAds later fills pageViews and calls
        // notifyDataSetChanged.
        adPager.setAdapter(adPagerAdapter);
        btnRent.setOnClickListener(this);
        bookButton.setOnClickListener(this);
        useButton.setOnClickListener(this);
        meButton.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        packageButton.setOnClickListener(this);
        btnKey.setOnClickListener(this);
        cityText.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        totalCountText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        currentIndexText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        separatorText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex in step with manual swipes so the next timer tick continues
                // from the page the user chose; the counter text is 1-based.
                currentIndexText.setText(String.valueOf(position + 1));
                currentIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The flags are checked in this order and the first match wins; the charging-pile and
        // booking-closed branches only relabel buttons and leave urls null.
        if (AppFlags.showsChargingPile(getApplicationContext())) {
            packageButton.setText("充电桩");
        } else if (AppFlags.usesWeChatAds(getApplicationContext())) {
            urls = new String[]{
                    "https://mp.weixin.qq.com/s/CM91OGWnmGRy4nFIl80Vew",
                    "http://mp.weixin.qq.com/s/q8_C2lPmAMK2vSzp1cMiaA",
                    "http://mp.weixin.qq.com/s/3B7ig9TnURc4FFWEXdwSFg",
                    "https://mp.weixin.qq.com/s/FDOPFxDW2-fcta33escU7A",
                    "http://mp.weixin.qq.com/s/pqqv-qswCQnhQODb-ie-ZA"
            };
        } else if (AppFlags.isBookingClosed(getApplicationContext())) {
            bookButton.setText("敬请期待");
            bookButton.setTextColor(getResources().getColor(R.color.home_gray));
        } else if (AppFlags.hasInAppAds(getApplicationContext()) || AppFlags.hasInAppAdsAlt(getApplicationContext())) {
            urls = new String[]{
                    "cn.zaldarix.app.activity.person.mimeCenter.MimeActivity",
                    "cn.zaldarix.app.activity.balance.BalanceActivity",
                    "cn.zaldarix.app.activity.ShareActivity"
            };
        } else {
            if (AppFlags.hasMimeAd(getApplicationContext())) {
                urls = new String[]{
                        "",
                        "cn.zaldarix.app.activity.person.mimeCenter.MimeActivity",
                        ""
                };
            }
        }
        // urlList stays null when no branch supplied urls, and then taps on asset images in adMode
        // 0 do nothing.
        if (urls != null && urls.length > 0) {
            urlList = Arrays.asList(urls);
        }
        titleLogo.setOnClickListener(this);
    }


    /**
     * Serves pageViews as carousel pages; each ImageView is both the page and the key object,
     * which is why isViewFromObject compares by identity.
     */
    private PagerAdapter adPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView page = pageViews.get(position);
            container.addView(page);
            // In server mode the empty views built by setAdMode get their picture here, loaded by
            // Glide from the carousel URL at the same position, with a default image while
            // loading.
            if (adMode == 1) {
                Glide.with(HomeActivity.this).load(swapPics.get(position).getCarouselPic())
                        .centerCrop()
                        .placeholder(R.drawable.swap_show_pic_default)
                        .into(page);
            }
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adMode == 1) {
                        if (swapPics != null && swapPics.size() > 0) {
                            // The ad is found from currentIndex rather than the adapter position,
                            // so the tap follows the page currently shown; for example
                            // currentIndex 4 with 3 pictures picks picture 1.
                            SwapShowPic pic = swapPics.get(currentIndex % swapPics.size());
                            String url = null;
                            // urlType "1" maps the in-app flag "0", "1" or "2" to the mine,
                            // balance or share screen name; urlType "2" uses the picture's outside
                            // link; any other value leaves url null and the tap does nothing.
                            if ("1".equals(pic.getUrlType())) {
                                //跳APP内部页面
                                String target = pic.getAppInnerUrlFlag();
                                switch (target) {
                                    case "0":
                                        url = "cn.zaldarix.app.activity.person.mimeCenter.MimeActivity";
                                        break;
                                    case "1":
                                        url = "cn.zaldarix.app.activity.balance.BalanceActivity";
                                        break;
                                    case "2":
                                        url = "cn.zaldarix.app.activity.ShareActivity";
                                        break;
                                }
                            } else if ("2".equals(pic.getUrlType())) {
                                //跳转一个网页
                                url = pic.getOutSideUrl();
                            }
                            if (!StringUtils.isEmpty(url)) {
                                openAdUrl(url);
                            }
                        }
                    } else if (adMode == 0) {
                        // Asset mode uses the flag-dependent urlList, wrapped by its own size, so
                        // a list shorter than the number of images repeats its entries.
                        if (urlList != null && urlList.size() > 0) {
                            String url = urlList.get(currentIndex % urlList.size());
                            Logger.debug(TAG, "轮播图点击事件 url : " + url);
                            openAdUrl(url);
                        }
                    } else if (adMode == -1) {
                        // Tapping the failure page empties the carousel and retries the whole
                        // server load.
                        pageViews.clear();
                        adPagerAdapter.notifyDataSetChanged();
                        loadAds();
                    }
                }
            });
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };


    /**
     * Looks up every view the screen uses; build flags then swap the city label for the Dubai
     * label or relabel the book and order buttons for the charging edition.
     */
    private void bindViews() {
        rootLayout = (RelativeLayout) findView(R.id.prl_root);
        snackbarContainer = (CoordinatorLayout) findView(R.id.snackbar_container);
        currentIndexText = (TextView) findView(R.id.fenzi);
        totalCountText = (TextView) findView(R.id.tv_fenmu);
        separatorText = (TextView) findView(R.id.line);
        cityText = (TextView) findView(R.id.tv_city);
        dubaiText = (TextView) findView(R.id.tv_dubai);
        // In the Dubai build the city label is hidden, so its click listener has nothing to
        // receive.
        if (AppFlags.isDubai(getApplicationContext())) {
            cityText.setVisibility(View.GONE);
            dubaiText.setVisibility(View.VISIBLE);
        }
        adPager = (ViewPager) findView(R.id.vp_ad);
        btnRent = (RelativeLayout) findView(R.id.bt_wyzc);
        useButton = (TextView) findView(R.id.use);
        bookButton = (TextView) findView(R.id.book);
        meButton = (TextView) findView(R.id.me);
        orderButton = (TextView) findView(R.id.order);
        if (AppFlags.isChargingEdition(getApplicationContext())) {
            bookButton.setText("车辆充电");
            Drawable drawable = getResources().getDrawable(R.drawable.e_charge);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 这一步必须要做,否则不会显示.
            bookButton.setCompoundDrawables(null, drawable, null, null);

            // In the charging edition the order button opens booking, matching the swapped branch
            // in widgetClick.
            orderButton.setText("预约用车");
            Drawable drawable2 = getResources().getDrawable(R.drawable.selector_home_yuyue);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight()); // 这一步必须要做,否则不会显示.
            orderButton.setCompoundDrawables(null, drawable2, null, null);
        }
        packageButton = (TextView) findView(R.id.taocan);
        btnKey = (RelativeLayout) findView(R.id.bt_key);
        shareIcon = (ImageView) findView(R.id.iv_toshare);
        redDot = (ImageView) findView(R.id.iv_red_dot);
        titleLogo = (ImageView) findView(R.id.iv_title_logo);
    }

    /**
     * The null check lets EventBus events that arrive before bindViews pass without effect.
     */
    private void setRedDotVisible(boolean visible) {
        if (redDot != null) {
            redDot.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A new-message notice turns the red dot on.
     */
    public void onEventMainThread(MessageEvents.MessageNotifyEvent event) {
        setRedDotVisible(true);
    }

    /**
     * A message list turns the dot on when it has at least one entry and off when it is null or
     * empty.
     */
    public void onEventMainThread(MessageEvents.MessageListEvent event) {
        List<MessageBean> messageList = event.getMessages();
        if (messageList != null && messageList.size() != 0) {
            setRedDotVisible(true);
        } else {
            setRedDotVisible(false);
        }
    }

    /**
     * A clear event hides the dot.
     */
    public void onEventMainThread(MessageEvents.MessageClearEvent event) {
        setRedDotVisible(false);
    }

    /**
     * Links starting with "http" open in an outside viewer; other values are matched by the ending
     * of a class name, so the names built in initListeners and in the tap handler lead to the
     * mine, balance or share screens.
     */
    private void openAdUrl(String url) {
        if (!StringUtils.isEmpty(url)) {
            if (url.startsWith("http")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else if (url.endsWith("MimeActivity")) {
                openActivity(MimeActivity.class);
            } else if (url.endsWith("BalanceActivity")) {
                // The balance screen needs a logged-in user; requireLogin opens the login screen
                // instead and returns true.
                if (!requireLogin()) {
                    openActivity(BalanceActivity.class);
                }
            } else if (url.endsWith("ShareActivity")) {
                // The share screen needs the campaign list from loadGifts; a tap that comes before
                // that list arrives is only logged.
                if (giftBeans != null) {
                    Logger.debug(TAG, "在获取到活动列表之后,然后点击轮播图,然后进入到ShareActivity");
                    openShareActivity();
                } else {
                    Logger.debug(TAG, "跳转分享兑换码界面,but giftBeans is null.");
                }
            }
        }
    }

    @Override
    public void widgetClick(View v) {
        // Each case routes one home button; several first check the login_user preference and,
        // when it is empty, open LoginActivity with the wanted screen's class name under "target".
        switch (v.getId()) {
            case R.id.tv_city:
                openActivity(CitiesActivity.class);
                break;

            case R.id.book:
                // The charging edition makes this a login-gated H5 page; otherwise it opens the
                // rental screen in booking mode, unless booking is closed, in which case the tap
                // does nothing.
                if (AppFlags.isChargingEdition(HomeActivity.this)) {
                    if (StringUtils.isEmpty(PrefUtils.getString(getApplicationContext(), "login_user", ""))) {
                        Bundle passBundle = new Bundle();
                        passBundle.putString("target", H5Activity.class.getName());
                        openActivity(LoginActivity.class, passBundle);
                    } else {
                        openActivity(H5Activity.class);
                    }
                } else if (!AppFlags.isBookingClosed(HomeActivity.this)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("book", true);
                    bundle.putString("activityName", "HomeActivity");
                    openActivity(DividTimeRentalActivity2.class, bundle);
                }
                break;
            case R.id.me:
                openActivity(MimeActivity.class);

                break;
            case R.id.bt_wyzc:
                // Charge type "0" opens the time rental screen, "1" opens the pay-after map except
                // in the Dubai build, and any other value, including an empty one, does nothing.
                if (orderChargeType.equals("0")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderChargeType", orderChargeType);
                    openActivity(DividTimeRentalActivity2.class, bundle);
                } else if (orderChargeType.equals("1") && !AppFlags.isDubai(HomeActivity.this)) {
                    openActivity(PayAfterMapActivity.class);
                }
                break;
            case R.id.use:
                openActivity(DividTimeMapActivity2.class);
                break;
            case R.id.order:
                if (AppFlags.isChargingEdition(HomeActivity.this)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("book", true);
                    bundle.putString("activityName", "HomeActivity");
                    openActivity(DividTimeRentalActivity2.class, bundle);
                } else {
                    if (StringUtils.isEmpty(PrefUtils.getString(getApplicationContext(), "login_user", ""))) {
                        Bundle passBundle = new Bundle();
                        passBundle.putString("target", OrdersManageActivity.class.getName());
                        openActivity(LoginActivity.class, passBundle);
                    } else {
                        // The stored user JSON is parsed again on each tap; a missing user or user
                        // type counts as an empty type.
                        user = JsonUtils.parse(PrefUtils.getString(getApplicationContext(), "login_user", ""), UserBean.class);
                        userType = user == null || user.userType == null ? "" : user.userType;
                        if (userType.equals("3")) {
                            // The loading dialog is created right before the check because
                            // showLoading uses it without a null test.
                            loadingDialog = new LoadingDialog(this, "");
                            checkEnterpriseStatus();
                        } else {
                            openActivity(OrdersManageActivity.class);
                        }
                    }
                }
                break;
            case R.id.taocan:
                // The package screen receives the current charge type so it can match the rental
                // mode.
                Bundle bundle = new Bundle();
                bundle.putString("orderChargeType", orderChargeType);
                openActivity(DiscountActivity2.class, bundle);
                break;
            case R.id.bt_key:
                Bundle bundle1 = new Bundle();
                // orderId may still be null when the key button is tapped before checkCurrentOrder
                // has answered.
                bundle1.putString("orderId", orderId);
                bundle1.putBoolean("homeStart", true);
                openActivity(VehicleControlActivity2.class, bundle1);
                break;
            case R.id.iv_toshare:
                openActivity(ActAndMessageActivity.class);
                break;
            case R.id.iv_title_logo:
                // The title logo opens the environment settings only in debug builds; in other
                // builds the tap does nothing.
                if (AppFlags.isDebug()) {
                    openActivity(EnvSetActivity.class);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 校验企业认证状态
     */
    private void checkEnterpriseStatus() {
        // Shows the loading dialog, then asks for the enterprise verification state; every
        // callback hides the dialog again.
        showLoading("请稍后...");
        NetworkRequest.request(HomeActivity.this, ApiUrls.ENTERPRISE_STATUS, null, new DetailedApiCallback() {
            @Override
            public void onSuccess(String data) {
                ToastUtils.show(getApplicationContext(), data);
                hideLoading();
                // "0" opens the application screen and "1" the under-review screen; "2" and "3"
                // only show a toast, and other values are ignored.
                switch (data) {
                    case "0":
                        openActivity(EnterpriseApplyActivity.class);
                        break;
                    case "1":
                        openActivity(UnderVerifyActivity.class);
                        break;
                    case "2":
                        ToastUtils.show(getApplicationContext(), "跳转到审核成功页面.");
                        break;
                    case "3":
                        ToastUtils.show(getApplicationContext(), "跳转到车辆列表页面.");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTips(String code, String message) {
                ToastUtils.show(getApplicationContext(), "tips1");
                hideLoading();
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.show(getApplicationContext(), "tips2");
                hideLoading();
            }

            @Override
            public void onNetError(VolleyError error) {
                hideLoading();
            }
        });
    }

    /**
     * Precondition: loadingDialog must already exist. A dialog that is showing is dismissed first,
     * so the new message is shown by a fresh show() call.
     */
    private void showLoading(String message) {
        loadingDialog.setMessage(message);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog.show();
    }

    /**
     * Null-tolerant, so callbacks can call it even when no dialog was created.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The three requests started here run in parallel and their callbacks may arrive in any
        // order; each writes only its own fields or views.
        loadOrderChargeType();
        checkCurrentOrder();
        // The gifts overlay from the last resume is removed before loadGifts adds a new one, so
        // overlays do not pile up across resumes.
        if (rootLayout != null && giftsView != null) {
            rootLayout.removeView(giftsView);
        }
        loadGifts("1");
        loadNotification();
        // Does nothing while adMode is still -1; once ads are loaded it restarts the timer that
        // onPause stopped.
        startCarousel();
        startLocation();
        // The snackbar stays for 8000 ms and its action opens the system location settings.
        if (!isGpsEnabled(getApplication())) {
            if (firstResume) {
                firstResume = false;
                Snackbar.make(snackbarContainer, "打开GPS提升定位准确度,现在开启?", 8000)
                        .setAction("去设置", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openLocationSettings(HomeActivity.this);
                            }
                        }).show();
            }
        }
        // Both services are started on every resume, not only on the first one.
        startPushService();
        StartupHelper.start(getApplicationContext());
    }

    /**
     * Cancels any running timer first, so repeated calls from onResume and the ad loaders leave at
     * most one timer ticking.
     */
    private void startCarousel() {
        if (carouselTimer != null) {
            carouselTimer.cancel();
        }
        // The failure mode (-1) has a single page, so no timer is started for it.
        if (adMode >= 0) {
            carouselTimer = new Timer();
            carouselTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so it only posts message 2 and
                    // handler moves the pager on the main thread.
                    handler.sendEmptyMessage(2);
                }
            };
            // The first tick comes 5000 ms after start and then every 5000 ms, so with 3 pages a
            // full cycle takes 15 seconds.
            carouselTimer.schedule(carouselTask, 5000, 5000);
        }
    }

    /**
     * Starts PushMsgServer with the query-unread action on each resume.
     */
    private void startPushService() {
        Intent intent = new Intent(HomeActivity.this, PushMsgServer.class);
        intent.setAction("cn.zaldarix.app.pushmsg.queryunread");
        startService(intent);
    }

    /**
     * Logs both the GPS and network provider states but returns only the GPS one, so network-only
     * location still counts as off.
     */
    public static final boolean isGpsEnabled(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        final boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Logger.debug(TAG, "gps is " + gpsEnabled + ", network is " + networkEnabled);
        return gpsEnabled;
    }

    /**
     * Opens the system screen for location sources so the user can turn GPS on.
     */
    public static final void openLocationSettings(Activity activity) {
        activity.startActivity(new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Fetches the server notice and shows it in a dialog at most once per notice id, using the
     * notification_id preference as memory.
     */
    private void loadNotification() {
        NetworkRequest.request(HomeActivity.this, ApiUrls.NOTIFICATION, null, new ApiCallback() {

            @Override
            public void onSuccess(String data) {
                Logger.debug("notification", data);
                if (!StringUtils.isEmpty(data)) {
                    try {
                        notification = new JSONObject(data);
                        // A reply with neither an id nor content shows nothing.
                        if (StringUtils.isEmpty(notification.optString("id")) && StringUtils.isEmpty(notification.optString("content"))) {
                        } else {
                            // The same id as the stored one means this notice was already shown,
                            // so no dialog.
                            if (notification.optString("id").equals(PrefUtils.getString(HomeActivity.this, "notification_id", ""))) {

                            } else {
                                final ConfirmDialog dialog = new ConfirmDialog(HomeActivity.this, false);
                                dialog.setContent("温馨提示", notification.optString("content"),
                                        "确定", null,
                                        new ConfirmDialog.ConfirmDialogListener() {
                                            @Override
                                            public void onConfirm() {
                                                dialog.dismiss();
                                            }
                                        }, null);
                                dialog.show();
                                // The id is stored when the dialog is shown, not when it is
                                // confirmed, so closing the app without confirming still marks it
                                // as seen.
                                PrefUtils.putString(HomeActivity.this, "notification_id", notification.optString("id"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.show(getApplicationContext(), "notification is null!");
                }
            }

            @Override
            public void onTips(String code, String message) {
                Logger.debug("homeactivity", code + ":" + message);
            }

            @Override
            public void onNetError(VolleyError error) {
            }
        });
    }

    /**
     * Stores the server's charge type both here and in MyApplication.orderChargeType; an empty
     * value is only reported by a toast while the field still gets the empty string.
     */
    private void loadOrderChargeType() {
        NetworkRequest.request(HomeActivity.this, ApiUrls.ORDER_CHARGE_TYPE, new HashMap<String, String>(), new ApiCallback() {
            @Override
            public void onSuccess(String data) {
                if (!StringUtils.isEmpty(data))
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        orderChargeType = jsonObject.optString("orderChargeType");
                        if (!StringUtils.isEmpty(orderChargeType)) {
                            MyApplication.orderChargeType = orderChargeType;
                        } else {
                            ToastUtils.show(getApplicationContext(), "orderChargeType is null.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                else ToastUtils.show(HomeActivity.this, "PayMod is null!");
            }

            @Override
            public void onTips(String code, String message) {
            }

            @Override
            public void onNetError(VolleyError error) {
            }
        });
    }

    private List<GiftsBean> giftBeans = null;

    /**
     * Downloads the campaign list into giftBeans, which openShareActivity also reads, then hands
     * it to showGifts with the given mode; onResume passes "1".
     */
    private void loadGifts(final String mode) {
        NetworkRequest.request(HomeActivity.this, ApiUrls.GIFTS, new HashMap<String, String>(), new ApiCallback() {
            @Override
            public void onSuccess(String data) {
                Logger.debug("giftsdata", data);
                if (data != null) {
                    giftBeans = JsonUtils.parseList(data, GiftsBean[].class);
                    showGifts(giftBeans, mode);
                } else {
                    ToastUtils.show(getApplicationContext(), "data is null !");
                }
            }

            @Override
            public void onTips(String code, String message) {
            }

            @Override
            public void onNetError(VolleyError error) {
            }
        });
    }

    public ViewPager helpPager, giftsPager;
    /**
     * Asset streams opened by loadLocalAds, kept so its finally block can close them.
     */
    private InputStream[] streams;
    private ArrayList<Drawable> drawables;
    /**
     * Reflection handle and edge effect that showGuide uses to detect a pull past the last guide
     * page.
     */
    private Field edgeField;
    private EdgeEffectCompat rightEdge;
    private ImageView helpDot1, helpDot2, giftsDot1, giftsDot2, giftsDot3;
    public View guideView, giftsView;
    public RelativeLayout rootLayout;

    /**
     * Mode "2" adds the gifts overlay for the given list; mode "1" reorders the list and records
     * the campaign ids, then calls itself with mode "2". An empty list does nothing in either
     * mode.
     */
    private void showGifts(List<GiftsBean> gifts, String mode) {
        if (gifts.size() == 0) {
            return;
        } else {
            if (mode.equals("2")) {
                giftsView = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.dialog_gifts_new, null);
                ImageView ivDismiss = (ImageView) giftsView.findViewById(R.id.iv_gifts_dismiss);
                ivDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close icon removes the overlay; onResume also removes it before
                        // adding a fresh one.
                        rootLayout.removeView(giftsView);
                    }
                });
                LinearLayout dots = (LinearLayout) giftsView.findViewById(R.id.ll_dots);
                giftsDot1 = (ImageView) giftsView.findViewById(R.id.iv_dot1);
                giftsDot2 = (ImageView) giftsView.findViewById(R.id.iv_dot2);
                giftsDot3 = (ImageView) giftsView.findViewById(R.id.iv_dot3);
                // One gift hides the dots, two hide the third dot, and three show all three.
                if (gifts.size() == 1) {
                    dots.setVisibility(View.GONE);
                } else if (gifts.size() == 2) {
                    dots.setVisibility(View.VISIBLE);
                    giftsDot3.setVisibility(View.GONE);
                } else if (gifts.size() == 3) {
                    dots.setVisibility(View.VISIBLE);
                }
                giftsView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
                rootLayout.addView(giftsView);
                giftsPager = (ViewPager) giftsView.findViewById(R.id.vp_gifts);
                giftsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // Dots move only for two or three gifts, matching the three dot views.
                        if (gifts.size() == 2 || gifts.size() == 3) {
                            switch (position) {
                                case 0:
                                    setGiftsDots(R.drawable.activity_dots_selected,
                                            R.drawable.activity_dots_unselected,
                                            R.drawable.activity_dots_unselected);
                                    break;
                                case 1:
                                    setGiftsDots(R.drawable.activity_dots_unselected,
                                            R.drawable.activity_dots_selected,
                                            R.drawable.activity_dots_unselected);
                                    break;
                                case 2:
                                    setGiftsDots(R.drawable.activity_dots_unselected,
                                            R.drawable.activity_dots_unselected,
                                            R.drawable.activity_dots_selected);
                                    break;
                                default:
                                    break;

                            }
                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                GiftsFragmentNewAdapter adapter = new GiftsFragmentNewAdapter(getSupportFragmentManager());
                // The adapter gets this activity and the gift list; each page is built by
                // GiftsFragmentNewAdapter.
                adapter.setActivity(this);
                adapter.setGifts(gifts);
                giftsPager.setAdapter(adapter);
            } else if (mode.equals("1")) {
                //这里筛选过滤了三种活动：充值，分享和注册
                String giftsRecharge_id = PrefUtils.getString(HomeActivity.this,
                        "gifts_recharge", "");
                String giftsShare_id = PrefUtils.getString(HomeActivity.this,
                        "gifts_share", "");
                String giftsRegister_id = PrefUtils.getString(HomeActivity.this,
                        "gifts_register", "");

                // Campaigns whose id matches a stored recharge, share or register id count as
                // already seen; unseen ones go first and seen ones are appended after them only
                // when there is at least one unseen.
                if (sortedGifts == null) {
                    sortedGifts = new ArrayList<GiftsBean>();
                } else {
                    sortedGifts.clear();
                }
                for (int i = 0; i < gifts.size(); i++) {
                    if (gifts.get(i).campaignId.equals(giftsRecharge_id)
                            || gifts.get(i).campaignId.equals(giftsShare_id) ||
                            gifts.get(i).campaignId.equals(giftsRegister_id)) {
                        continue;
                    } else {
                        sortedGifts.add(gifts.get(i));
                    }
                }
                // Example: gifts A (id "7", type "3") and B (id "9", type "2") with "7" stored as
                // gifts_share give sortedGifts [B, A]; if every gift were already seen,
                // sortedGifts stays empty and mode "2" shows no overlay.
                if (sortedGifts.size() > 0) {
                    if (seenGifts == null) {
                        seenGifts = new ArrayList<GiftsBean>();
                    } else {
                        seenGifts.clear();
                    }
                    for (int i = 0; i < gifts.size(); i++) {
                        if (gifts.get(i).campaignId.equals(giftsRecharge_id)
                                || gifts.get(i).campaignId.equals(giftsShare_id)
                                || gifts.get(i).campaignId.equals(giftsRegister_id)
                                ) {
                            seenGifts.add(gifts.get(i));
                        }
                    }
                    for (int i = 0; i < seenGifts.size(); i++) {
                        sortedGifts.add(seenGifts.get(i));
                    }
                }
                // Types "1" and "5" are stored as recharge, "3" as share and "4" as register; when
                // several share a type, the last one in the list overwrites the earlier ones.
                for (int i = 0; i < sortedGifts.size(); i++) {
                    if (sortedGifts.get(i).campaignType.equals("1") || sortedGifts.get(i).campaignType.equals("5")) {
                        PrefUtils.putString(HomeActivity.this,
                                "gifts_recharge", sortedGifts.get(i).campaignId);
                    } else if (sortedGifts.get(i).campaignType.equals("3")) {
                        PrefUtils.putString(HomeActivity.this,
                                "gifts_share", sortedGifts.get(i).campaignId);
                    } else if (sortedGifts.get(i).campaignType.equals("4")) {
                        PrefUtils.putString(HomeActivity.this,
                                "gifts_register", sortedGifts.get(i).campaignId);
                    }
                }
                // The recursive call with mode "2" draws the overlay for the reordered list.
                showGifts(sortedGifts, "2");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the timer here keeps the carousel from moving while the screen is not visible;
        // both references are cleared so startCarousel builds new ones on resume.
        if (carouselTask != null) {
            carouselTask.cancel();
        }
        if (carouselTimer != null) {
            carouselTimer.cancel();
        }
        carouselTimer = null;
        carouselTask = null;
    }

    /**
     * With no stored login the key button is hidden and no request is sent; otherwise the current
     * order decides between the key button and the rent button and binds or unbinds the order in
     * BluetoothPresenter.
     */
    private void checkCurrentOrder() {
        if (StringUtils.isEmpty(PrefUtils.getString(getApplicationContext(), "login_user", ""))) {
            showKeyButton(false);
        } else {
            NetworkRequest.request(this, ApiUrls.CURRENT_ORDER, null, new DetailedApiCallback() {
                @Override
                public void onSuccess(String data) {
                    if (!StringUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            orderId = jsonObject.optString("orderId");
                            // A non-empty orderId shows the key button and binds the Bluetooth
                            // presenter to that order; an empty one does the opposite.
                            if (!StringUtils.isEmpty(orderId)) {
                                showKeyButton(true);
                                BluetoothPresenter.getInstance(HomeActivity.this).bindOrder(orderId);
                            } else {
                                showKeyButton(false);
                                BluetoothPresenter.getInstance(HomeActivity.this).unbindOrder();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showKeyButton(false);
                        BluetoothPresenter.getInstance(HomeActivity.this).unbindOrder();
                    }
                    // The password strength check runs only on this success path, after the order
                    // state has been applied.
                    checkIsNewPwd();
                }

                @Override
                public void onFailure(String message) {
                    ToastUtils.show(getApplicationContext(), message);
                }

                @Override
                public void onNetError(VolleyError error) {
                    Logger.debug("homeactivity", "net is error.");
                    showKeyButton(false);
                }

                @Override
                public void onTips(String code, String message) {
                    Logger.debug(TAG, "onTips:code=" + code + ",msg=" + message);
                    showKeyButton(false);
                    // For tips codes "-1", "-3" and "-4", a non-empty cached order id brings the
                    // key button back and becomes the orderId passed to the key screen.
                    if ("-1".equals(code) || "-3".equals(code) || "-4".equals(code)) {
                        // fall back to the order kept by the bluetooth presenter
                        String cachedOrderId = BluetoothPresenter.getInstance(HomeActivity.this).getCachedOrderId();
                        if (!StringUtils.isEmpty(cachedOrderId)) {
                            showKeyButton(true);
                            orderId = cachedOrderId;
                        }
                    }
                }
            });
        }
    }

    /**
     * The key and rent buttons take the same place: exactly one of them is visible after each
     * call.
     */
    private void showKeyButton(boolean visible) {
        if (!visible) {
            btnKey.setVisibility(View.GONE);
            btnRent.setVisibility(View.VISIBLE);
        } else {
            btnKey.setVisibility(View.VISIBLE);
            btnRent.setVisibility(View.GONE);
        }
    }

    /**
     * If the stored password is not empty and StringUtils.isComplexPassword rejects it, a dialog
     * asks for a change and confirming opens ResetPwdActivity.
     */
    private void checkIsNewPwd() {
        Logger.debug(TAG, "checkIsNewPwd() function...");
        String pwd = PrefUtils.getString(this, "user_pwd", "");
        if (!StringUtils.isEmpty(pwd) && !StringUtils.isComplexPassword(pwd)) {
            pwdDialog = new ConfirmDialog(this, false);
            pwdDialog.setContent(null, "您的密码过于简单，请修改密码",
                    "确定", null, new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            pwdDialog.dismiss();
                            openActivity(ResetPwdActivity.class);
                        }
                    }, null);
            Logger.debug(TAG, "提示跳转到重置密码界面 的对话框 显示");
            pwdDialog.show();
        }
    }


    /**
     * Loads the bundled carousel images on a worker thread, switches to adMode 0, then rebuilds
     * the pages on the main thread and restarts the timer.
     */
    private void loadLocalAds() {
        if (drawables == null) {
            drawables = new ArrayList<Drawable>();
        }
        new Thread(new Runnable() {

            public void run() {
                // The asset folder name comes from the ads_path string resource; if that folder
                // lists no files, the fixed "ads" folder is used instead.
                String folder = getResources().getString(R.string.ads_path);
                try {
                    drawables.clear();
                    String[] files = getAssets().list(folder);
                    if (files == null || files.length == 0) {
                        Logger.debug(TAG, "asserts file " + folder + " is null, so open ADS ads");
                        files = getAssets().list("ads");
                        folder = "ads";
                    }
                    // One stream per file is kept in streams so the finally block can close them
                    // whether decoding finished or an IOException stopped the loop.
                    streams = new InputStream[files.length];
                    for (int i = 0; i < files.length; i++) {
                        String file = files[i];
                        streams[i] = getAssets().open(folder + File.separator + file);
                        drawables.add(Drawable.createFromStream(streams[i], file));
                    }

                    // adMode is set on the worker thread before the main-thread update; the tap
                    // handler reads it on the main thread.
                    adMode = 0;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Replaces the page list with one center-cropped ImageView per decoded
                            // drawable, then updates the total counter from the new size.
                            pageViews.clear();
                            for (Drawable drawable : drawables) {
                                ImageView image = new ImageView(HomeActivity.this);
                                image.setImageDrawable(drawable);
                                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                pageViews.add(image);
                            }
                            adPagerAdapter.notifyDataSetChanged();
                            totalCountText.setText(String.valueOf(pageViews.size()));
                            startCarousel();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.error(TAG, e.getMessage());
                } finally {
                    // Closes every stream that was opened; null slots are left by files not
                    // reached when an IOException stopped the loop.
                    if (streams != null && streams.length > 0) {
                        for (InputStream is : streams) {
                            if (is == null) {
                                continue;
                            }
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Logger.error(TAG, "close opened assets file error:" + e.getMessage());
                            }
                        }
                    }

                }
            }
        }).start();
    }

    /**
     * Rebuilds the carousel pages on the main thread for mode 1 or -1; any other mode just empties
     * the page list.
     */
    private void setAdMode(final int mode) {
        adMode = mode;
        runOnUiThread(new Runnable() {
            public void run() {
                pageViews.clear();
                ImageView tempPic;
                // Mode 1 adds one empty ImageView per valid server picture; instantiateItem loads
                // the real image into it by position.
                if (1 == mode) {
                    for (SwapShowPic pic : swapPics) {
                        tempPic = new ImageView(HomeActivity.this);
                        tempPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        pageViews.add(tempPic);
                    }
                } else if (-1 == mode) {
                    // Mode -1 shows one failure picture, whose tap triggers a reload in the
                    // adapter's click handler.
                    tempPic = new ImageView(HomeActivity.this);
                    tempPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    tempPic.setImageDrawable(getResources().getDrawable(R.drawable.pic_load_fail));
                    pageViews.add(tempPic);
                }
                adPagerAdapter.notifyDataSetChanged();
                totalCountText.setText(String.valueOf(pageViews.size()));
                System.out.println("heheheehhe");
                // This can be called while a timer from onResume is already running;
                // startCarousel cancels it before starting the new one.
                startCarousel();
            }
        });
    }


    /**
     * Copy of urls as a list, used only in adMode 0.
     */
    private List<String> urlList;
    /**
     * Starts at -1 so startCarousel does nothing until loadAds has chosen a mode.
     */
    private int adMode = -1;
    /**
     * Time of the last unconfirmed back press in milliseconds, or -1 when none is pending.
     */
    private long lastBackTime = -1;
    /**
     * Created on the main thread with the default constructor, so messages from the timer thread
     * run on the main thread; message 1 ends the back-press window and message 2 advances the
     * carousel.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    lastBackTime = -1;
                    break;
                case 2:
                    if (pageViews != null && pageViews.size() > 0) {
                        // Example with 3 pages: currentIndex 2 becomes 3 and nextIndex 0, so the
                        // pager jumps back to page 0 without animation and the counter shows 1;
                        // the page listener then sets currentIndex to 0.
                        nextIndex = (++currentIndex) % pageViews.size();
                        if (nextIndex == 0) {
                            adPager.setCurrentItem(nextIndex, false);
                        } else {
                            adPager.setCurrentItem(nextIndex, true);
                        }
                        currentIndexText.setText(String.valueOf((currentIndex % pageViews.size()) + 1));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        exitOnDoubleBack();
    }


    /**
     * The first press shows a hint and records the time; a second press within 3000 ms closes this
     * activity and exits the app, and a later one starts a new window.
     */
    public void exitOnDoubleBack() {
        if (lastBackTime <= 0) {
            ToastUtils.showRes(this, R.string.quit_app);
            lastBackTime = System.currentTimeMillis();
        } else {
            if ((System.currentTimeMillis() - lastBackTime) < 3000) {//退出程序  
                super.onBackPressed();
                AppActivityManager.getInstance().exitApp();
                return;
            } else {
                lastBackTime = System.currentTimeMillis();
            }
        }
        // After 3000 ms message 1 resets lastBackTime to -1, so a press after that is treated as a
        // first press again.
        handler.sendEmptyMessageDelayed(1, 3000);
    }


    /**
     * Returns true when no user is stored and the login screen has been opened; callers go on only
     * when it returns false.
     */
    public boolean requireLogin() {
        boolean done = false;
        if (StringUtils.isEmpty(PrefUtils.getString(getApplicationContext(), "login_user", ""))) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            done = true;
        }
        return done;
    }

    /**
     * Opens ShareActivity for the first campaign of type "3" in giftBeans, after the login check;
     * if none has that type, nothing opens.
     */
    private void openShareActivity() {
        if (!requireLogin()) {
            if (giftBeans != null && giftBeans.size() > 0) {
                for (GiftsBean bean : giftBeans) {
                    if (bean.campaignType.equals("3")) {
                        Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                        Bundle bundle = new Bundle();
                        // The campaign id is passed under the key "campaginId", spelled as it
                        // stands here.
                        bundle.putString("campaginId", bean.campaignId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    }
                }
            } else {
                Logger.debug(TAG, "活动列表大小为空,不能跳转到ShareActivity");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in init so no more events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
