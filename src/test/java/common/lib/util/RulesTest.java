/*
 * Pins down small helper rules: cutting long city names, the password rule, parsing JSON lists,
 * and which parts ConfirmDialog shows when some texts are missing. Each test calls the helpers
 * directly; the dialog test builds a real activity under Robolectric to host the dialog.
 */
package common.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.zaldarix.app.activity.EnvSetActivity;
import cn.zaldarix.app.bean.GiftsBean;
import cn.zaldarix.app.tools.ConfirmDialog;
import cn.zaldarix.lixiangchuxing.R;

/**
 * The rules that the home screen's jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void cityNamesLongerThanTheMaximumAreCut() {
        // Five characters with a limit of four keep the first four and append the suffix; exactly
        // four come back unchanged.
        assertEquals("哈尔滨市...", StringUtils.ellipsize("哈尔滨市区", "...", 4));
        assertEquals("哈尔滨市", StringUtils.ellipsize("哈尔滨市", "...", 4));
    }

    @Test
    public void complexPasswordsHaveSixCharactersWithALetterAndADigit() {
        assertTrue(StringUtils.isComplexPassword("abc123"));
        // Five characters fail even with a letter and a digit, so six is the shortest accepted
        // length.
        assertFalse(StringUtils.isComplexPassword("ab123"));
        assertFalse(StringUtils.isComplexPassword("abcdef"));
        assertFalse(StringUtils.isComplexPassword("123456"));
    }

    @Test
    public void listsParseIntoChangeableListsAndNonListsIntoEmptyOnes() {
        List<GiftsBean> gifts = JsonUtils.parseList("[{\"campaignId\":\"1\"}]", GiftsBean[].class);
        // next() would throw on an empty list and remove() on a fixed-size list such as one from
        // Arrays.asList, so these two lines check that the element was parsed and that the list
        // can be changed.
        gifts.iterator().next();
        gifts.remove(0);
        assertTrue(JsonUtils.parseList("{\"a\":1}", GiftsBean[].class).isEmpty());
        assertTrue(JsonUtils.parseList(null, GiftsBean[].class).isEmpty());
    }

    @Test
    public void confirmDialogHidesTheTitleAndCancelWhenNotGiven() {
        ConfirmDialog dialog = new ConfirmDialog(Robolectric.buildActivity(EnvSetActivity.class).setup().get(), false);
        // Only the second and third arguments are given; the test expects the null title and
        // cancel text to leave those views gone.
        dialog.setContent(null, "text", "ok", null, null, null);
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_dialog_title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_dialog_cancel).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_dialog_confirm).getVisibility());
    }
}
