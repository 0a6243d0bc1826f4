package com.belvotro.equalizer.free.adapter.pager;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.o;

abstract public class BaseTabPagerAdapter extends o {
    protected Context context;

    public BaseTabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    /**
     * True only for the position one below c(). With ThreeTabPagerAdapter, where c() returns 3,
     * only position 2 is last.
     */
    public boolean isLastPage(int position) {
        return position == c() - 1;
    }
}
