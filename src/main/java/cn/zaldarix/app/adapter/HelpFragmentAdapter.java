/*
 * Supplies a ViewPager with one fragment per drawable in PAGES. Each fragment reads its drawable
 * id back from its arguments and shows it stretched over the page.
 */
package cn.zaldarix.app.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zaldarix.lixiangchuxing.R;

/**
 * The first-launch guide: two pages, one guide picture each.
 */
public class HelpFragmentAdapter extends FragmentPagerAdapter {

    private static final int[] PAGES = {R.drawable.guide_page1, R.drawable.guide_page2};

    public HelpFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new GuidePageFragment();
        Bundle args = new Bundle();
        // The id travels in the arguments, so a fragment that the system recreates from saved
        // state still knows its picture.
        args.putInt("picture", PAGES[position]);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count comes from PAGES, so adding a drawable there adds a page. getItem indexes
        // the same array, so position runs from 0 to length - 1.
        return PAGES.length;
    }

    public static class GuidePageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView picture = new ImageView(getActivity());
            picture.setScaleType(ImageView.ScaleType.FIT_XY);
            picture.setImageResource(getArguments().getInt("picture"));
            return picture;
        }
    }
}
