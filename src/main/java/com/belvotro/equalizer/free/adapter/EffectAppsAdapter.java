/*
 * Shows, in a list, the activities of other installed apps that answer the audio effect control
 * panel intent. The list is filled only by notifyDataSetChanged, which queries the package manager
 * again before telling observers. Until that first call, getCount reports 0. Each row view is
 * inflated once, and its view holder is kept in the view's tag. getView then fills in the label,
 * package and icon, and stores the package name in the holder. The row's button reads that name
 * when it is clicked, to open the system details screen for that app.
 */
package com.belvotro.equalizer.free.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotro.equalizer.R;

import java.util.ArrayList;
import java.util.List;

public class EffectAppsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stays null until notifyDataSetChanged first runs. getCount checks for that and returns 0.
     */
    private ArrayList<ResolveInfo> apps;
    private int layoutResId;

    public EffectAppsAdapter(Context context) {
        this.context = context;
        layoutResId = R.layout.dialog_third_apps_item;
    }

    /**
     * Creates new view for item in list
     * @param parent parent view
     * @return new item view
     */
    private View createItemView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent with attachToRoot false applies the parent's layout params without adding
        // the view. The list attaches it itself.
        View convertView = inflater.inflate(layoutResId, parent, false);

        EffectAppViewHolder holder = new EffectAppViewHolder(
                convertView.findViewById(R.id.app_icon),
                convertView.findViewById(R.id.app_name),
                convertView.findViewById(R.id.package_name),
                convertView.findViewById(R.id.button));
        // The holder rides in the tag, so a recycled view returned to getView skips the
        // findViewById lookups.
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Returns activities of other applications that handle the audio effect control panel intent
     * @return list of apps
     */
    protected ArrayList<ResolveInfo> queryEffectApps() {
        Intent i = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        // MATCH_ALL asks for every matching activity, not only those that declare the default
        // category.
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_ALL);
        ArrayList<ResolveInfo> nonStandardApps = new ArrayList<>();
        for(int key=0; key<apps.size(); key++) {
            ResolveInfo info = apps.get(key);
            // Entries from this app's own package are dropped. If this app and two others answer
            // the intent, the adapter shows the two others.
            if(!info.activityInfo.packageName.equals(context.getPackageName())) {
                nonStandardApps.add(info);
            }
        }
        return nonStandardApps;
    }

    @Override
    public ResolveInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public int getCount() {
        return apps != null ? apps.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = createItemView(parent);

        EffectAppViewHolder holder = (EffectAppViewHolder) convertView.getTag();

        ResolveInfo resolveInfo = getItem(position);

        PackageManager pm = context.getPackageManager();
        holder.label.setText(resolveInfo.loadLabel(pm));
        holder.packageText.setText(resolveInfo.activityInfo.packageName);
        holder.icon.setImageDrawable(resolveInfo.loadIcon(pm));
        // Holders are reused across rows, so this must be rewritten on every bind. The button's
        // listener reads it only at click time, so it acts on the app the row shows now.
        holder.packageName = resolveInfo.activityInfo.packageName;

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshing before super means observers that rebuild rows read the new list.
        apps = queryEffectApps();
        super.notifyDataSetChanged();
    }

    private class EffectAppViewHolder {
        public ImageView icon;
        public TextView label, packageText;
        public String packageName;

        public EffectAppViewHolder(ImageView icon, TextView label, TextView package_name, ImageButton button) {
            this.icon = icon;
            this.label = label;
            this.packageText = package_name;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // NEW_TASK lets startActivity work when the view's context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A "package:" URI names the app whose settings page opens, for example
                    // "package:" followed by the package name.
                    intent.setData(Uri.parse("package:" + packageName));
                    v.getContext().startActivity(intent);
                }
            });

        }
    }
}
