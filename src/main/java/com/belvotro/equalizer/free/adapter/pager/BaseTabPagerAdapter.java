package com.belvotro.equalizer.free.adapter.pager;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

abstract public class BaseTabPagerAdapter extends FragmentPagerAdapter {
    protected Context context;

    public BaseTabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    /**
     * True only for the position one below getCount(). With ThreeTabPagerAdapter, where getCount()
     * returns 3, only position 2 is last.
     */
    public boolean isLastPage(int position) {
        return position == getCount() - 1;
    }
}
