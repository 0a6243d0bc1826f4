/*
 * Tests the profiles page of MainActivity: the rows and the mark on the selected one, tapping a
 * row, the row popup menu, the edit and delete dialogs, and the add button. The list reloads on a
 * background thread after each change, so each step polls with waitUntil before it asserts.
 * Dialogs are found by fragment tag, and popup items by their text.
 */
package com.belvotro.equalizer.free;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.dialogs.DeleteProfileDialog;
import com.belvotro.equalizer.free.model.ProfileRepository;

import org.junit.Test;

import java.util.function.BooleanSupplier;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProfileFragmentTest extends AppTestBase {
    /**
     * Set by profilesPage and read by dialog(), so profilesPage has to run first in each test.
     */
    private MainActivity activity;

    /**
     * Launches the activity, moves to page 2, and returns the list once the expected number of
     * rows has loaded.
     */
    private RecyclerView profilesPage(int rows) throws InterruptedException {
        activity = launchMain();
        ViewPager pager = activity.findViewById(R.id.container);
        pager.setCurrentItem(2);
        RecyclerView list = (RecyclerView) pager.getChildAt(2);
        return waitForRows(list, rows);
    }

    private static RecyclerView waitForRows(RecyclerView list, int rows) throws InterruptedException {
        // Waits for both the item count and at least one laid-out child, because title() and the
        // flipper checks read child views, not the adapter.
        waitUntil(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() > 0);
        // waitUntil gives up silently after its rounds, so this assertion is what makes a list
        // that never reaches the count fail.
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    /** The list loads again on a background thread after each change, and lands on the main looper. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 300 times, sleeping 10 ms and then idling the main looper, for about 3 s
        // in all. The idle delivers the reloaded list that the background thread posts.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Reads the title of the laid-out child at that index; the index matches the adapter position
     * only while the list's first row is at the top.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Idles first so the committed fragment transaction has run and the dialog exists before it is
     * looked up by tag.
     */
    private AlertDialog dialog(String tag) {
        idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Taps the row's menu button, takes the newest popup window, searches its views for the
     * ListView of items, and clicks each item whose text equals the given label. It then idles so
     * the chosen action runs.
     */
    private void chooseFromRowMenu(RecyclerView list, int row, String item) {
        list.getChildAt(row).findViewById(R.id.button).performClick();
        PopupWindow popup = shadowOf((android.app.Application) context).getLatestPopupWindow();
        ListView items = findList(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(item)) {
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
            }
        }
        idle();
    }

    /**
     * Depth-first search for the first ListView in a view tree; it returns null when the tree
     * holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void listsTheStoredProfilesWithTheSelectedOneMarked() throws Exception {
        RecyclerView list = profilesPage(16);

        assertEquals("Default", title(list, 0));
        // Child 1 of a row's flipper marks the selected profile and child 0 an unselected one.
        assertEquals(1, ((ViewFlipper) list.getChildAt(0).findViewById(R.id.flipper)).getDisplayedChild());
        assertEquals(0, ((ViewFlipper) list.getChildAt(1).findViewById(R.id.flipper)).getDisplayedChild());
    }

    @Test
    public void tappingARowSwitchesToThatProfile() throws Exception {
        RecyclerView list = profilesPage(16);

        // Row 3 is Sonorous, whose band 0 is 1120, so the session-0 equalizer shows the switch
        // took effect.
        list.getChildAt(3).performClick();
        waitUntil(() -> ((ViewFlipper) list.getChildAt(3).findViewById(R.id.flipper)).getDisplayedChild() == 1);

        assertEquals("Sonorous", ProfileRepository.getSelectedProfile(context).name);
        assertEquals(1120, ((Equalizer) effect(0, "equalizer")).getBandLevel((short) 0));
        assertEquals(1, ((ViewFlipper) list.getChildAt(3).findViewById(R.id.flipper)).getDisplayedChild());
    }

    @Test
    public void menuSetDefaultAndEditRenameTheProfile() throws Exception {
        RecyclerView list = profilesPage(16);

        // Set default makes Tender the selected profile. Edit then opens a dialog already filled
        // with its current name.
        chooseFromRowMenu(list, 2, "Set default");
        assertEquals("Tender", ProfileRepository.getSelectedProfile(context).name);

        chooseFromRowMenu(list, 2, "Edit");
        AlertDialog dialog = dialog("edit_profile_dialog");
        TextView name = dialog.findViewById(R.id.profile_edit);
        assertEquals("Tender", name.getText().toString());
        name.setText("Soft");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> title(list, 2).equals("Soft"));

        assertEquals("Soft", title(list, 2));
    }

    @Test
    public void deleteAsksFirstAndRefusesTheSelectedProfileOrNoId() throws Exception {
        RecyclerView list = profilesPage(16);

        // Deleting Super Bass at row 1 asks first. After the confirmation the list has 15 rows and
        // Tender moves up to row 1.
        chooseFromRowMenu(list, 1, "Delete");
        AlertDialog dialog = dialog("delete_profile_dialog");
        assertEquals("Delete the profile \"Super Bass\"?", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(list, 15);
        waitUntil(() -> title(list, 1).equals("Tender"));
        assertEquals("Tender", title(list, 1));

        // Row 0 is the selected Default. Its delete dialog shows only a refusal, and the button
        // just closes it, so the count stays 15.
        chooseFromRowMenu(list, 0, "Delete");
        dialog = dialog("delete_profile_dialog");
        assertEquals("The selected profile can't be deleted.", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // A DeleteProfileDialog shown without arguments has no profile id and says so.
        new DeleteProfileDialog().show(activity.getSupportFragmentManager(), "no_id");
        assertEquals("No profile was given.", message(dialog("no_id")));
        assertEquals(15, list.getAdapter().getItemCount());
    }

    @Test
    public void addButtonCreatesAProfileFromCurrentSettingsAndSelectsIt() throws Exception {
        RecyclerView list = profilesPage(16);
        idle();

        activity.findViewById(R.id.add_profile_button).performClick();
        AlertDialog dialog = dialog("edit_profile_dialog");
        ((TextView) dialog.findViewById(R.id.profile_edit)).setText("Mine");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new profile appears at row 0, since inserts go above the others, and it is selected
        // with the current band-0 level of 1119.
        waitForRows(list, 17);
        waitUntil(() -> title(list, 0).equals("Mine"));

        assertEquals("Mine", title(list, 0));
        ProfileRepository.ProfileInfo added = ProfileRepository.getSelectedProfile(context);
        assertEquals("Mine", added.name);
        assertEquals(1119, added.settings.getBand(0));
    }
}
