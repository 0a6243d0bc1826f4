/*
 * Lists the audio sessions that EffectManager reports, one row per SessionInfo, and lets the user
 * close a session. The list is fetched in the constructor and fetched again on every
 * notifyDataSetChanged, including the one the close button triggers. getView first resets the
 * recycled row to placeholder text and the launcher icon, then fills it in. Session 0 shows as
 * this app's global entry with the close button hidden. Any other session looks up the app's icon
 * and label by package name, and keeps the placeholders if the name is empty or unknown. The close
 * button closes the stored session id, calls ServiceStarter.start, and refreshes the list.
 */
package com.belvotro.equalizer.free.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.library.ServiceStarter;
import com.belvotro.equalizer.free.library.effects.EffectManager;
import com.belvotro.equalizer.free.library.effects.SessionInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SessionAdapter extends BaseAdapter {
    private ArrayList<SessionInfo> sessions;
    private Context context;
    private int layoutResId;

    public SessionAdapter(Context context) {
        sessions = EffectManager.getSessionInfos();
        this.context = context;
        layoutResId = R.layout.dialog_active_session_item;
    }

    /**
     * Creates new view for item in list
     * @param parent parent view
     * @return new item view
     */
    private View createItemView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(layoutResId, parent, false);

        SessionViewHolder holder = new SessionViewHolder(
                convertView.findViewById(R.id.app_icon),
                convertView.findViewById(R.id.app_name),
                convertView.findViewById(R.id.package_name),
                convertView.findViewById(R.id.access_time),
                convertView.findViewById(R.id.button));
        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public SessionInfo getItem(int position) {
        return sessions.get(position);
    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public long getItemId(int position) {
        // The session id doubles as the adapter item id, so a row's id follows its session rather
        // than its position.
        return sessions.get(position).getSessionId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = createItemView(parent);

        SessionViewHolder holder = (SessionViewHolder) convertView.getTag();

        SessionInfo session = getItem(position);

        // SimpleDateFormat.getInstance uses the default locale's short date and time pattern.
        holder.timeText.setText(SimpleDateFormat.getInstance().format(session.getAccessTime()));
        // Placeholders go in first because views are recycled. Otherwise a row whose package
        // lookup fails would keep the previous row's name and icon.
        holder.appName.setText(context.getResources().getString(R.string.unknown));
        holder.packageText.setText(context.getResources().getString(R.string.unknown));
        holder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));

        if (session.getSessionId() != 0) {
            holder.button.setVisibility(View.VISIBLE);
            // The id is stored only for nonzero sessions. For session 0 the button is invisible
            // and cannot be clicked.
            holder.sessionId = session.getSessionId();

            // An empty package name skips the lookup, and the row keeps the unknown placeholders.
            if (!session.getPackageName().equals("")) {
                // If the package is not installed, NameNotFoundException is swallowed. The
                // placeholders stay, and the close button stays visible.
                try {
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(session.getPackageName(), 0);
                    holder.icon.setImageDrawable(packageManager.getApplicationIcon(appInfo));
                    holder.appName.setText(packageManager.getApplicationLabel(appInfo));
                    holder.packageText.setText(session.getPackageName());
                } catch (PackageManager.NameNotFoundException ex) {}
            }
        } else {
            // INVISIBLE still reserves the button's space, so rows keep the same layout as session
            // rows.
            holder.button.setVisibility(View.INVISIBLE);
            holder.appName.setText(context.getResources().getString(R.string.app_name));
            holder.packageText.setText(context.getResources().getString(R.string.global_audio_package_desc));
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        sessions = EffectManager.getSessionInfos();
        super.notifyDataSetChanged();
    }

    private class SessionViewHolder {
        public ImageView icon;
        public TextView appName, packageText, timeText;
        public ImageButton button;
        /**
         * The click listener reads this at click time, so it always targets the session last bound
         * to this row.
         */
        public int sessionId;
        public SessionViewHolder(ImageView icon, TextView appName, TextView packageText, TextView timeText, ImageButton button) {
            this.icon = icon;
            this.appName = appName;
            this.packageText = packageText;
            this.timeText = timeText;
            this.button = button;

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After closing, the service start and the refresh run in that order. The
                    // refresh reads EffectManager.getSessionInfos again, so the list reflects the
                    // closed session.
                    EffectManager.closeSession(sessionId);
                    ServiceStarter.start(context);
                    SessionAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }
}
