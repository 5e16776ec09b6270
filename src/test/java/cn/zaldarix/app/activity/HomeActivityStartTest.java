/*
 * A Robolectric test. It serves a canned carousel answer through ServerTestBase and starts the
 * home screen, then checks that the pager holds only the valid ads, that the counter matches and
 * that the use button opens DividTimeMapActivity2.
 */
package cn.zaldarix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zaldarix.app.activity.divid.DividTimeMapActivity2;
import cn.zaldarix.lixiangchuxing.R;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityStartTest extends ServerTestBase {

    @Test
    public void startBindsButtonsAndFillsCarouselWithValidAds() throws Exception {
        // Three ads, of which two have valid "1", so the carousel should hold 2 pages. The second
        // valid ad has no picture.
        write("swapShowPics", "[{\"valid\":\"1\",\"carouselPic\":\"a.png\"},{\"valid\":\"0\"},{\"valid\":\"1\"}]");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ViewPager pager = (ViewPager) home.findViewById(R.id.vp_ad);
        // The answer arrives asynchronously, so the test waits until the adapter holds the 2 valid
        // ads.
        waitFor(() -> pager.getAdapter().getCount() == 2);
        // tv_fenmu shows the total page count.
        assertEquals("2", ((TextView) home.findViewById(R.id.tv_fenmu)).getText().toString());

        // The click must start the map screen as the next activity.
        home.findViewById(R.id.use).performClick();
        assertEquals(DividTimeMapActivity2.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
