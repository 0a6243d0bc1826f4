/*
 * Launches the app's launcher activity under Robolectric on a 360x640 dp xhdpi screen and idles
 * the main looper so that work posted during startup finishes. It then walks the window's view
 * tree to print the visible texts and switches, and draws the same laid-out decor view into a PNG.
 * The walk in print goes depth first from the decor view, so the output follows layout order.
 */
package com.belvotro.equalizer.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would, from the launcher, under Robolectric: prints what the main
 * screen shows and writes a screenshot of it to target/main-screen.png.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class comes from the launch intent rather than being named here, so the run
        // follows whatever the manifest marks as launcher. asSubclass throws ClassCastException if
        // that class is not an Activity.
        Class<? extends Activity> activityClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        // setup() takes the activity through create, start, resume and visible. Idling afterwards
        // lets fragments, pagers and handler posts settle before the tree is read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Main screen:");
        print(root);

        // The bitmap is sized from the decor view's layout, which follows the screen qualifiers in
        // the Config annotation.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG compression is lossless, so the quality argument is ignored for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Prints every text and switch that is on the screen, in layout order.
     */
    private static void print(View view) {
        // A view that is not VISIBLE, or that has no part inside the window's visible area, is
        // skipped along with its whole subtree. Pager pages lying off-screen therefore print
        // nothing.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // CompoundButton is tested before TextView because it extends TextView. In the other
        // order, switches would print as plain text without their on/off state.
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            // A switch with no text of its own is labelled by its content description instead.
            CharSequence label = button.getText().length() > 0 ? button.getText() : button.getContentDescription();
            // The trailing space in "on " pads it to the width of "off", so the labels line up.
            System.out.println("  [" + (button.isChecked() ? "on " : "off") + "] " + label);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Children are visited even when the group itself printed nothing; only the visibility
        // check above stops the descent.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
