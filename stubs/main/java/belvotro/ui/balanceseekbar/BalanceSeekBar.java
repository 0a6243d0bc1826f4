package belvotro.ui.balanceseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for the maker's balance slider library, which can't be had: a plain SeekBar, as the
 * Effects tab uses it (left at 0, centre at half its max, right at max).
 */
public class BalanceSeekBar extends SeekBar {

    public BalanceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
