/*
 * Binds a cursor of saved profiles to RecyclerView rows and sends the user's actions on them to
 * one listener. bindCursor reads the columns profile_name, selected and _id by name for each row.
 * A selected value of 1 shows flipper child 1 and a bold title; any other value shows child 0 and
 * a normal title. A tap on the row sets that profile as default. A tap on the menu button opens a
 * popup with set default, edit and delete. Every action passes the row's profile id to the
 * listener and is dropped while no listener is set.
 */
package com.belvotro.equalizer.free.adapter;

import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.library.adapters.CursorRecyclerAdapter;

public class ProfileAdapter extends CursorRecyclerAdapter<ProfileAdapter.ProfileViewHolder> {

    private ProfileActionListener listener;

    @Override
    public void bindCursor(ProfileViewHolder holder, Cursor cursor) {
        holder.titleView.setText(cursor.getString(cursor.getColumnIndex("profile_name")));

        int isSelected = cursor.getInt(cursor.getColumnIndex("selected"));
        // Style starts at NORMAL on every bind because holders are recycled. Without that reset, a
        // title made bold for a selected row would carry over to an unselected one.
        int style = Typeface.NORMAL;

        if(isSelected==1) {
            holder.flipper.setDisplayedChild(1);
            style = Typeface.BOLD;
        } else {
            holder.flipper.setDisplayedChild(0);
        }

        // Saving the id in the holder means later clicks report the profile this row shows now,
        // not the one it first showed.
        holder.profileId = cursor.getLong(cursor.getColumnIndex("_id"));
        holder.titleView.setTypeface(null, style);
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_profile, parent, false);
        return new ProfileViewHolder(view);
    }

    public ProfileAdapter() {
        super();
    }

    public class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        public final TextView titleView;
        public final ImageButton menuButton;
        public final ViewFlipper flipper;
        public long profileId;

        public ProfileViewHolder(View view) {
            super(view);
            // The same holder listens to both the whole row and the menu button. onClick tells
            // them apart by view id.
            view.setOnClickListener(this);
            titleView = view.findViewById(R.id.title);
            menuButton = view.findViewById(R.id.button);
            flipper = view.findViewById(R.id.flipper);
            menuButton.setOnClickListener(this);
        }

        public void showPopupMenu(View view) {
            PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
            popupMenu.getMenuInflater().inflate(R.menu.profile_popup, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.show();
        }

        public void selectProfile(View view) {
            if(listener!=null)
                listener.onSetDefaultProfile(profileId);
        }

        @Override
        public void onClick(View view) {
            // Only the view with id button opens the menu. Any other view, such as the row itself,
            // acts like set default.
            if(view.getId()==R.id.button)
                showPopupMenu(view);
            else
                selectProfile(view);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.profile_set_default:
                    if(listener != null)
                        listener.onSetDefaultProfile(profileId);
                    return true;
                case R.id.profile_edit:
                    if(listener != null)
                        listener.onEditProfile(profileId);
                    return true;
                case R.id.profile_delete:
                    if(listener != null)
                        listener.onDeleteProfile(profileId);
                    return true;
            }
            // Ids outside the three handled ones return false, so the menu does not consume the
            // click.
            return false;
        }
    }

    /**
     * Can be replaced or set to null at any time, because each action reads the field when it
     * fires.
     */
    public void setListener(ProfileActionListener listener) {
        this.listener = listener;
    }

    public interface ProfileActionListener {
        void onEditProfile(long profileId);
        void onDeleteProfile(long profileId);
        void onSetDefaultProfile(long profileId);
    }
}
