/*
 * Supplies a fragment pager with its pages: position 0 builds a new LatestVideosFragment and
 * position 1 a PopularVideosFragment. The titles and the page count come from the constructor.
 */
package com.ats.slidingtab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ats.voicy.LatestVideosFragment;
import com.ats.voicy.PopularVideosFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    CharSequence Titles[];
    int NumbOfTabs;

    public TabsPagerAdapter(FragmentManager fm, CharSequence Titles[], int numbOfTabs) {
        super(fm);
        this.Titles = Titles;
        this.NumbOfTabs = numbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new LatestVideosFragment();
            case 1:
                return new PopularVideosFragment();
        }
        // Any position other than 0 or 1 reaches this line and returns null.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles must hold at least getCount() entries, or this throws
        // ArrayIndexOutOfBoundsException.
        return Titles[position];
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
