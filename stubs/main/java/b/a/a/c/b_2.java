package b.a.a.c;

import android.app.Activity;

/**
 * Stand-in for the ad-consent service's entry point, which is not rebuilt here: it hands out the
 * helper of a_2.
 */
public class b_2 {

    public static a_2 a(Activity activity) {
        return new a_2();
    }
}
