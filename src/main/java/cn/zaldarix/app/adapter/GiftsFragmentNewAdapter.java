/*
 * Feeds a ViewPager one fragment per GiftsBean. Each page is an ImageView that Glide fills,
 * showing the placeholder until the picture loads, and a tap starts a screen chosen by the
 * campaign type. setActivity must be called before any page is created, because the fragments use
 * that activity to build views, to load pictures and to start intents.
 */
package cn.zaldarix.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import cn.zaldarix.app.activity.ShareActivity;
import cn.zaldarix.app.activity.balance.BalanceActivity;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.bean.GiftsBean;
import cn.zaldarix.lixiangchuxing.R;

/**
 * The campaign overlay: one page per campaign with its picture; a tap opens that campaign.
 */
public class GiftsFragmentNewAdapter extends FragmentPagerAdapter {

    /**
     * Shared with every page this adapter creates; it is null until setActivity is called.
     */
    private Activity activity;
    private List<GiftsBean> gifts = new ArrayList<GiftsBean>();

    public GiftsFragmentNewAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The list is kept by reference and the pager is told to refresh. It must not be null, because
     * getCount reads its size.
     */
    public void setGifts(List<GiftsBean> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        GiftPageFragment fragment = new GiftPageFragment();
        // Bean and activity are handed over through package fields, not through fragment
        // arguments.
        fragment.gift = gifts.get(position);
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    public static class GiftPageFragment extends Fragment {
        GiftsBean gift;
        Activity activity;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView picture = new ImageView(activity);
            // FIT_XY stretches the picture to fill the page, ignoring its aspect ratio.
            picture.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(activity).load(gift.campaignPic)
                    .placeholder(R.drawable.swap_show_pic_default)
                    .into(picture);
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCampaign();
                }
            });
            return picture;
        }

        private void openCampaign() {
            Intent intent;
            // Types "1" and "5" open the balance screen, "3" opens the share screen with the id,
            // and "4" opens login. For example, type "2" or null reaches the else branch, and the
            // tap does nothing. Comparing against the constants keeps a null type from throwing.
            if ("1".equals(gift.campaignType) || "5".equals(gift.campaignType)) {
                intent = new Intent(activity, BalanceActivity.class);
            } else if ("3".equals(gift.campaignType)) {
                intent = new Intent(activity, ShareActivity.class);
                // The share screen must read the extra under exactly this key.
                intent.putExtra("campaginId", gift.campaignId);
            } else if ("4".equals(gift.campaignType)) {
                intent = new Intent(activity, LoginActivity.class);
            } else {
                return;
            }
            activity.startActivity(intent);
        }
    }
}
