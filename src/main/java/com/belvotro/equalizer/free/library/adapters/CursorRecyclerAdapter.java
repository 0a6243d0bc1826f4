/*
 * A RecyclerView adapter base that serves rows from one Cursor, moving it to each row and passing
 * it to the subclass's bindCursor. swapCursor installs a new cursor, closes the old one and
 * refreshes. A null or closed cursor counts as zero rows. Stable ids are forced on and taken from
 * the "_id" column.
 */
package com.belvotro.equalizer.free.library.adapters;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Owned by the adapter: swapCursor closes it when it is replaced.
     */
    protected Cursor cursor;
    
    public CursorRecyclerAdapter() {
        setHasStableIds(true);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // The argument is ignored, so neither subclasses nor callers can turn stable ids off.
        super.setHasStableIds(true);
    }

    public Cursor getItemCursor(int position) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        // Returns the shared cursor moved to the row, not a copy, so it must be read before
        // another position is requested.
        return cursor.moveToPosition(position) ? cursor : null;
    }

    public abstract void bindCursor(VH holder, Cursor cursor);

    public void swapCursor(Cursor newCursor) {
        if (this.cursor != null && !this.cursor.isClosed()) {
            // Passing the current cursor again would close it and leave the adapter reporting zero
            // rows.
            this.cursor.close();
        }
        this.cursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (cursor == null || cursor.isClosed()) {
            return 0;
        }
        return cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        Cursor cursor = getItemCursor(position);
        // Rows that cannot be reached get id 0; reachable rows need an "_id" column.
        return cursor != null ? cursor.getLong(cursor.getColumnIndex("_id")) : 0;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Cursor cursor = getItemCursor(position);
        if (cursor == null) {
            return;
        }
        bindCursor(holder, cursor);
    }
}
