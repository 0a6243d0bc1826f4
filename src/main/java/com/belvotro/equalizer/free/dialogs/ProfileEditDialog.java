/*
 * One dialog serves both adding and renaming a profile. When an "_id" argument is present, it
 * loads that profile, uses the edit title and prefills the name. Otherwise it uses the add title.
 * The OK listener reads the text field at click time and creates or renames through
 * ProfileRepository, choosing by whether an existing id was captured.
 */
package com.belvotro.equalizer.free.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.model.ProfileRepository;
import com.belvotro.equalizer.free.model.ProfileRepository.ProfileInfo;

public class ProfileEditDialog extends DialogFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Context context = new ContextThemeWrapper(this.getActivity(), this.getActivity().getTheme());
    // A boxed Long so that null can mark add mode; it is final because the click listener captures
    // it.
    final Long existingId;
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService
        (Context.LAYOUT_INFLATER_SERVICE);
    View root = inflater.inflate(R.layout.dialog_profile_edit, null);
    builder.setView(root);
    final AppCompatEditText editText = root.findViewById(R.id.profile_edit);
    if (getArguments() != null && getArguments().containsKey("_id")) {
      ProfileInfo profileInfo = ProfileRepository.getProfile(getArguments().getLong("_id"), this.getActivity());
      builder.setTitle(R.string.edit_profile_title);
      existingId = profileInfo.id;
      editText.setText(profileInfo.name);
    } else {
      builder.setTitle(R.string.add_profile_title);
      existingId = null;
    }
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(
          DialogInterface dialog, int which) {
        // Example: opened with _id 7, existingId is 7 and OK renames profile 7 to the typed text;
        // opened without arguments, OK creates a new profile.
        if (existingId == null) {
          // The text is passed exactly as typed, including an empty string; nothing here trims or
          // validates it.
          ProfileRepository.createProfile(editText.getText().toString(), ProfileEditDialog.this.getActivity());
        } else {
          ProfileRepository.renameProfile(existingId, editText.getText().toString(), ProfileEditDialog.this.getActivity());
        }
      }});

    // Cancel only dismisses, so no repository call is made.
    builder.setNegativeButton(R.string.cancel, null);
    return builder.create();
  }
}
