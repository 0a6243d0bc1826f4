/*
 * Gives a FragmentPagerAdapter two pages: a combined equalizer and effect page at index 0 and the
 * profile page at index 1. getItem creates a new fragment for each, and getPageTitle returns
 * matching localized titles. Any other index yields null from both.
 */
package com.belvotro.equalizer.free.adapter.pager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.EqualizerEffectFragment;
import com.belvotro.equalizer.free.ProfileFragment;

/**
 * Two tabs: EqualizerEffectFragment and ProfileFragment. getItem(), getPageTitle() and getCount()
 * must agree on these 2 positions.
 */
public class TwoTabPagerAdapter extends BaseTabPagerAdapter {
    public TwoTabPagerAdapter(FragmentManager fm, Context context) {
        super(fm, context);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            // A new fragment is returned each time. The pager adapter calls this only when it has
            // no fragment stored for the position.
            case 0: return new EqualizerEffectFragment();
            case 1: return new ProfileFragment();
            default: return null;
        }
    }

    @Override
    public int getCount() {
        // With a count of 2, the base class's isLastPage is true only for position 1.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: return getResources().getString(R.string.equalizer_effect_tab);
            case 1: return getResources().getString(R.string.profile_tab);
            default: return null;
        }
    }
}
