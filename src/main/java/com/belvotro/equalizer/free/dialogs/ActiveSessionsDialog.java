/*
 * Builds an alert dialog whose body is a list fed by SessionAdapter. An empty-state view takes the
 * list's place when the adapter has no rows, and a single Close button only dismisses. The
 * activity is wrapped in a ContextThemeWrapper with its own theme, so the inflated views and the
 * dialog share the activity's styling.
 */
package com.belvotro.equalizer.free.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.adapter.SessionAdapter;

/**
 * Lists the open effect sessions; each but the global one can be closed from its row.
 */
public class ActiveSessionsDialog extends DialogFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // getActivity() is dereferenced twice, so this relies on the fragment being attached when the
    // dialog is created.
    Context context = new ContextThemeWrapper(this.getActivity(), this.getActivity().getTheme());
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    View root = LayoutInflater.from(context).
        inflate(R.layout.dialog_active_session, null);
    ListView list = root.findViewById(R.id.list);
    // With an empty view set, the ListView hides itself and shows empty_view whenever the adapter
    // reports zero items.
    list.setEmptyView(root.findViewById(R.id.empty_view));
    SessionAdapter adapter = new SessionAdapter(context);
    list.setAdapter(adapter);
    builder.setTitle(R.string.active_sessions_title);
    builder.setView(root);
    // A null listener makes the button dismiss the dialog and do nothing else.
    builder.setNegativeButton(R.string.close, null);
    return builder.create();
  }
}
