/*
 * Shows a warning listing the apps from EffectAppsAdapter, with a "do not show again" checkbox. If
 * the box is ticked when Close is pressed, hide_warning is stored as true in AppSettings.
 * onCreateDialog creates the adapter and keeps it in a field. onResume refreshes that adapter on
 * every resume and dismisses the dialog once the list is empty.
 */
package com.belvotro.equalizer.free.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.adapter.EffectAppsAdapter;
import com.belvotro.equalizer.free.model.AppSettings;

public class ThirdAppsDialog extends DialogFragment {
  /**
   * Null until onCreateDialog runs; kept so onResume can refresh the same instance the list
   * displays.
   */
  protected EffectAppsAdapter adapter;

  @Override
  public void onResume() {
    super.onResume();
    // The null check covers a resume that happens before onCreateDialog has created the adapter.
    if (adapter != null) {
      adapter.notifyDataSetChanged();
      // Once a refresh leaves no apps in the list, the dialog closes itself because there is
      // nothing left to warn about.
      if (adapter.getCount() == 0 && this.getDialog() != null) {
        this.getDialog().dismiss();
      }
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Context context = new ContextThemeWrapper(this.getActivity(), this.getActivity().getTheme());
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    View root = LayoutInflater.from(context).
        inflate(R.layout.dialog_third_apps, null);
    ListView list = root.findViewById(R.id.list);

    adapter = new EffectAppsAdapter(context);
    list.setAdapter(adapter);
    final CheckBox doNotShowAgain = root.findViewById(R.id.do_not_show_again);

    builder.setTitle(R.string.third_apps_warning_title);
    builder.setView(root);

    builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Only a ticked box writes the setting; an unticked box leaves any stored value unchanged,
        // and closing the dialog other than by this button writes nothing.
        if (doNotShowAgain.isChecked()) {
          AppSettings.putBoolean("hide_warning", true, ThirdAppsDialog.this.getContext());
        }
      }
    });

    return builder.create();
  }
}
