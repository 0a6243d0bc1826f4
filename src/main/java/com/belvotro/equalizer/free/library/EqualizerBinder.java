/*
 * Holds an activity and an optional StateCallback, and reports an enabled flag to the callback
 * through a helper obtained from b.a.a.c.b_2.a(activity). refreshState creates the helper lazily,
 * connect always creates a fresh one and calls b() on it, and release drops it so the next
 * refreshState builds another. onStart does nothing.
 */
package com.belvotro.equalizer.free.library;

import android.app.Activity;

public class EqualizerBinder {

    public interface StateCallback {
        void onStateChanged(boolean isEnabled);
    }

    private final Activity activity;
    private final StateCallback listener;
    private b.a.a.c.a_2 helper;

    public EqualizerBinder(Activity activity, StateCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void onStart() {
    }

    public void refreshState() {
        // Without a listener, no helper is created or queried.
        if (listener != null) {
            if (helper == null) {
                helper = b.a.a.c.b_2.a(activity);
            }
            listener.onStateChanged(helper.a());
        }
    }

    public void release() {
        helper = null;
    }

    public void connect() {
        helper = b.a.a.c.b_2.a(activity);
        helper.b();
    }
}
