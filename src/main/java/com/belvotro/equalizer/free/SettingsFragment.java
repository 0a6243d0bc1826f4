/*
 * Builds the settings screen from the settings XML and ties each preference to its side effects.
 * Preferences are hidden or disabled by API level and by
 * ComponentHelper.needsForegroundWorkaround. The allow_global listener broadcasts opening or
 * closing the global effect session and locks the icon and auto-start options while global mode is
 * on. The other listeners send a local settings-changed broadcast. A consent helper is refreshed
 * on creation, and onStateChanged shows or hides the ad_mode entry.
 */
package com.belvotro.equalizer.free;

import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.dialogs.ActiveSessionsDialog;
import com.belvotro.equalizer.free.library.ComponentHelper;
import com.belvotro.equalizer.free.library.EqualizerBinder;
import com.belvotro.equalizer.free.library.ServiceStarter;
import com.belvotro.equalizer.free.model.AppSettings;

public class SettingsFragment extends PreferenceFragmentCompat implements EqualizerBinder.StateCallback {

    private EqualizerBinder consentManager;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings);
        // low_priority is hidden below Jelly Bean and show_icon is hidden on Oreo and later. On
        // Oreo, bindPreferences enables low_priority again because show_icon can no longer control
        // it there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Preference p = findPreference("low_priority");
            p.setVisible(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Preference p = findPreference("show_icon");
            p.setVisible(false);
        }
        // When the foreground workaround applies, auto_start stays disabled and shows a
        // device-specific summary instead.
        if (ComponentHelper.needsForegroundWorkaround()) {
            Preference p = findPreference("auto_start");
            p.setEnabled(false);
            p.setSummary(R.string.param_auto_start_summary_huawei);
        }
        // ad_mode visibility is set in onStateChanged, and the ad_mode click handler connects and
        // starts this helper again.
        consentManager = new EqualizerBinder(getActivity(), this);
        consentManager.refreshState();

        bindClickListeners();
        bindPreferences();
    }

    protected void bindPreferences() {
        CheckBoxPreference allowGlobal = findPreference("allow_global");
        final CheckBoxPreference showIcon = findPreference("show_icon");
        final CheckBoxPreference autoStart = findPreference("auto_start");
        final CheckBoxPreference lowPriority = findPreference("low_priority");
        CheckBoxPreference darkTheme = findPreference("dark_theme");

        // Session 0 targets the global mix. Turning global on broadcasts the open action and
        // forces show_icon on and auto_start off, in both the checkboxes and AppSettings. Turning
        // it off broadcasts the close action.
        Preference.OnPreferenceChangeListener globalListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean boolValue = (Boolean) newValue;
                Intent globalIntent = new Intent();
                globalIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0);
                if (boolValue) {
                    globalIntent.setAction(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
                    showIcon.setChecked(true);
                    autoStart.setChecked(false);
                    AppSettings.putBoolean("show_icon", true, getContext());
                    AppSettings.putBoolean("auto_start", false, getContext());
                } else {
                    globalIntent.setAction(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
                }
                // While global mode is on, neither option can be changed. auto_start also stays
                // disabled whenever the foreground workaround applies.
                showIcon.setEnabled(!boolValue);
                autoStart.setEnabled(!boolValue && !ComponentHelper.needsForegroundWorkaround());
                getContext().sendBroadcast(globalIntent);
                return true;
            }
        };
        // Shared by show_icon, low_priority and auto_start. low_priority can be used only while
        // show_icon is checked; for example, unchecking show_icon greys out low_priority.
        Preference.OnPreferenceChangeListener prefChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (preference.getKey().equals("show_icon")) {
                    lowPriority.setEnabled((Boolean) newValue);
                }
                // Sent on every change to any of these three, for receivers registered with
                // LocalBroadcastManager for this action.
                Intent updateIntent = new Intent("equalizer.app.settings.changed");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(updateIntent);
                if (preference.getKey().equals("auto_start")) {
                    ServiceStarter.start(getContext());
                }
                return true;
            }
        };
        // Recreating the activity runs SettingsActivity.onCreate again, where ThemeApplier applies
        // the theme.
        darkTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                getActivity().recreate();
                return true;
            }
        });
        showIcon.setOnPreferenceChangeListener(prefChangeListener);
        lowPriority.setOnPreferenceChangeListener(prefChangeListener);
        autoStart.setOnPreferenceChangeListener(prefChangeListener);

        // Both listeners are called once with the current values so that the enabled states match
        // them when the screen opens. This also sends the session broadcast and the local settings
        // broadcast each time the screen is built.
        globalListener.onPreferenceChange(allowGlobal, allowGlobal.isChecked());
        prefChangeListener.onPreferenceChange(showIcon, showIcon.isChecked());
        findPreference("allow_global").setOnPreferenceChangeListener(globalListener);
        // Must come after the manual show_icon call above, which would otherwise leave
        // low_priority tied to show_icon even though show_icon is hidden on Oreo and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lowPriority.setEnabled(true);
        }
    }

    protected void bindClickListeners() {
        // other_apps and remove_ad both open market URIs with ACTION_VIEW.
        findPreference("other_apps").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=pub:ExampleDeveloper"));
                startActivity(intent);
                return true;
            }
        });
        findPreference("remove_ad").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.example.equalizer"));
                startActivity(intent);
                return true;
            }
        });
        // Tapping ad_mode connects the consent helper and runs its onStart again.
        findPreference("ad_mode").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                consentManager.connect();
                consentManager.onStart();
                return true;
            }
        });
        findPreference("view_sessions").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ActiveSessionsDialog dialog = (ActiveSessionsDialog) Fragment.instantiate(
                        getActivity(), ActiveSessionsDialog.class.getName());
                dialog.show(getActivity().getSupportFragmentManager(), "active_session_dialog");
                return true;
            }
        });
        // remove_ad keeps its click listener but is hidden from the screen.
        findPreference("remove_ad").setVisible(false);
    }

    @Override
    public void onStateChanged(boolean targetState) {
        // targetState alone decides whether ad_mode is visible.
        findPreference("ad_mode").setVisible(targetState);
    }
}
