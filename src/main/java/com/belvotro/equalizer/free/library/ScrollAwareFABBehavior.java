/*
 * A CoordinatorLayout behavior that hides a floating action button while content scrolls down and
 * shows it again while content scrolls up. onStartNestedScroll accepts vertical nested scrolls so
 * that onNestedScroll is called for them.
 */
package com.belvotro.equalizer.free.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
  /**
   * CoordinatorLayout uses this (Context, AttributeSet) constructor when the behavior is named in
   * layout XML; both arguments are ignored.
   */
  public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {}

  @Override
  public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    // Consumed and unconsumed distances are summed, so a scroll that hits the end of the content
    // still counts: dyConsumed 0 and dyUnconsumed 12 give y = 12 and hide the button.
    int y = dyConsumed + dyUnconsumed;
    if (y > 0 && child.getVisibility() == View.VISIBLE) {
          child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public void onHidden(FloatingActionButton fab) {
              super.onHidden(fab);
              // After the hide animation the button is left INVISIBLE, which satisfies the show
              // branch's check that visibility is not VISIBLE.
              fab.setVisibility(View.INVISIBLE);
            }
          });
    } else if (y < 0 && child.getVisibility() != View.VISIBLE && child.isEnabled()) {
      child.show();
    }
  }

  @Override
  public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
    boolean result = super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    // The vertical check is exact equality, so a mask combining both axes is accepted only if the
    // superclass accepts it.
    return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
        ||  result;
  }
}
