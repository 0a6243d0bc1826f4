/*
 * Gives a FragmentPagerAdapter three pages. getItem creates a new fragment for indexes 0 to 2, and
 * getPageTitle returns the matching localized title through the base class's resources. Any other
 * index yields null from both.
 */
package com.belvotro.equalizer.free.adapter.pager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.EffectFragment;
import com.belvotro.equalizer.free.EqualizerFragment;
import com.belvotro.equalizer.free.ProfileFragment;

/**
 * Three tabs: EqualizerFragment, EffectFragment and ProfileFragment. The positions in getItem()
 * and getPageTitle() must match and stay below getCount().
 */
public class ThreeTabPagerAdapter extends BaseTabPagerAdapter {
    public ThreeTabPagerAdapter(FragmentManager fm, Context context) {
        super(fm, context);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            // FragmentPagerAdapter calls getItem only when its manager holds no fragment for that
            // position yet, so a new instance per call is expected.
            case 0: return new EqualizerFragment();
            case 1: return new EffectFragment();
            case 2: return new ProfileFragment();
            default: return null;
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            // The title order must follow getItem, so that position 0 pairs the equalizer title
            // with EqualizerFragment.
            case 0: return getResources().getString(R.string.equalizer_tab);
            case 1: return getResources().getString(R.string.effect_tab);
            case 2: return getResources().getString(R.string.profile_tab);
            default: return null;
        }
    }
}
