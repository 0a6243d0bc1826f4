/*
 * Builds a dialog that removes one profile, identified by the "_id" long argument. It looks the
 * profile up in ProfileRepository and, on Yes, asks the repository to delete it by id. The OK
 * button set first is replaced by Yes in the confirmation case and stays as a plain dismiss button
 * in both error cases.
 */
package com.belvotro.equalizer.free.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.model.ProfileRepository;
import com.belvotro.equalizer.free.model.ProfileRepository.ProfileInfo;

public class DeleteProfileDialog extends AppCompatDialogFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Context context = this.getActivity();

    final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);

    // Set up front so both error branches still have a button that just dismisses; in the
    // confirmation branch a later setPositiveButton call replaces it with Yes.
    builder.setPositiveButton(R.string.ok, null);
    builder.setTitle(R.string.delete_profile_title);

    // Three outcomes: no "_id" argument gives an error message, the default profile (selected ==
    // 1) cannot be deleted, and any other profile asks for confirmation.
    if (getArguments() != null && getArguments().containsKey("_id")) {
      // The lookup runs once, when the dialog is built, and the click listener below reuses this
      // profileInfo's id.
      ProfileInfo profileInfo = ProfileRepository.getProfile(getArguments().getLong("_id"), this.getActivity());

      if (profileInfo.selected != 1) {
        // delete_confirmation is a format string that receives the profile name as its argument.
        builder.setMessage(getResources().getString(R.string.delete_confirmation, profileInfo.name));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resolves the fragment's activity at click time rather than reusing the context
                // captured when the dialog was built.
                ProfileRepository.deleteProfile(profileInfo.id, DeleteProfileDialog.this.getActivity());
            }
        });
        builder.setNegativeButton(R.string.no, null);
      } else {
        builder.setMessage(R.string.default_profile_delete_error);
      }
    } else {
      builder.setMessage(R.string.empty_profile_error);
    }

    return builder.create();
  }
}
