/*
 * Builds the feed screen by giving the pager an adapter, then linking the tab strip to the pager.
 */
package com.ats.slidingtab;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.ats.voicy.R;

/**
 * The video feed: tabs over a ViewPager of TabsPagerAdapter's fragments.
 */
public class SlidingTabActivity extends AppCompatActivity {

    /**
     * The two titles match Numboftabs, and both are passed to the adapter.
     */
    CharSequence Titles[] = {"Latest", "Popular"};
    int Numboftabs = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliding_tab);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), Titles, Numboftabs));
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        // The tabs are built from the pager's adapter, so this call must come after setAdapter.
        tabs.setupWithViewPager(pager);
    }
}
