/*
 * Supplies MainActivity's ViewPager with pages from a list of TabsModel, each giving a page's
 * fragment and title by position.
 */
package com.ht.mangalmay.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ht.mangalmay.model.TabsModel;

import java.util.List;

/**
 * MainActivity's pages, in list order. Only the page shown is resumed.
 */
public class TabAdapter extends FragmentPagerAdapter {

    private List<TabsModel> list;

    public TabAdapter(FragmentManager fm, List<TabsModel> list) {
        // With this behavior, pages off screen are held at STARTED instead of RESUMED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.list = list;
    }

    @NonNull
    @Override
    public Fragment getItem(int i) {
        // Returns the fragment held in the model; FragmentPagerAdapter asks for it only when it
        // has no fragment tagged for that position.
        return list.get(i).getFragment();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return list.get(i).getTitle();
    }
}
