/*
 * A constructor and four methods accept their arguments but do no work, so calling any of them in
 * any order has no effect.
 */
package com.belvotro.equalizer.free.library;

import android.content.Context;
import android.widget.FrameLayout;

public class ContentSwitcher {
  public ContentSwitcher(FrameLayout baseAdView, FrameLayout topAdView, Context context) {
  }

  public void release() {
  }

  public void attach(Context context) {
  }

  public void hide() {
  }

  public void reset() {
  }
}
