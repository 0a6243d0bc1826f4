/*
 * Lists the saved profiles from the profile content provider through a CursorLoader and a
 * ProfileAdapter, and handles the adapter's edit, delete and set-default actions. onCreateView
 * inflates the view, onActivityCreated creates the adapter and loader, and onStart reloads the
 * cursor on later starts. The adapter's listener is attached only between onResume and onPause.
 * Edit and delete open dialogs that get the profile id under BaseColumns._ID, while set-default
 * switches the profile and calls ServiceStarter.start.
 */
package com.belvotro.equalizer.free;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.adapter.ProfileAdapter;
import com.belvotro.equalizer.free.dialogs.DeleteProfileDialog;
import com.belvotro.equalizer.free.dialogs.ProfileEditDialog;
import com.belvotro.equalizer.free.library.ServiceStarter;
import com.belvotro.equalizer.free.library.effects.EffectManager;
import com.belvotro.equalizer.free.model.ProfileContentProvider;
import com.belvotro.equalizer.free.model.ProfileRepository;

public class ProfileFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, ProfileAdapter.ProfileActionListener {

    private final static Uri CONTENT_URI = ProfileContentProvider.PROFILE_URI;
    private RecyclerView recyclerView;
    private ProfileAdapter adapter;
    /**
     * Kept so that onStart can force a reload; it is null until onActivityCreated runs.
     */
    private Loader<Cursor> loader;

    @Override
    public void onPause() {
        super.onPause();
        // The listener is cleared here and set again in onResume, so the adapter calls back only
        // between those two.
        if (adapter != null) {
            adapter.setListener(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // CursorLoader owns and closes the cursor, so it is only passed on here.
        adapter.swapCursor(data);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter!=null) {
            adapter.setListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start, initLoader has already begun a load. Later starts call forceLoad so
        // the provider is queried again.
        if (loader!=null) {
            loader.forceLoad();
        }
    }

    @Override
    public void onEditProfile(long id) {
        Bundle args = new Bundle();
        args.putLong(BaseColumns._ID, id);
        ProfileEditDialog profileEditDialog = new ProfileEditDialog();
        profileEditDialog.setArguments(args);
        profileEditDialog.show(getActivity().getSupportFragmentManager(), "edit_profile_dialog");
    }

    @Override
    public void onDeleteProfile(long id) {
        Bundle args = new Bundle();
        args.putLong(BaseColumns._ID, id);
        DeleteProfileDialog deleteProfileDialog = new DeleteProfileDialog();
        deleteProfileDialog.setArguments(args);
        deleteProfileDialog.show(getActivity().getSupportFragmentManager(), "delete_profile_dialog");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // No selection, arguments or sort order are given, so all profile rows come back in the
        // provider's default order.
        return new CursorLoader(getActivity(), CONTENT_URI, ProfileRepository.PROJECTION, null, null, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ProfileAdapter();
        recyclerView.setAdapter(adapter);
        // Loader id 1; the loader is kept so onStart can act on it later.
        loader = LoaderManager.getInstance(this).initLoader(1, savedInstanceState, this);
    }

    @Override
    public void onSetDefaultProfile(long id) {
        // switchProfile runs before ServiceStarter.start, so the start comes after the new
        // selection has been made.
        EffectManager.switchProfile(id, getActivity());
        ServiceStarter.start(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_list, container, false);

        // recyclerView is set only when the inflated root is itself a RecyclerView.
        // setHasFixedSize tells RecyclerView that adapter changes never change its own size.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        return view;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passing null lets the adapter drop the old cursor before the loader closes it.
        adapter.swapCursor(null);
    }
}
