/*
 * Keeps one EffectSession per audio session id and pushes the current equalizer settings to all of
 * them. Most methods lock the static sessions map, which also guards cachedProfile, the settings
 * object handed by reference to every getSettings caller. openSession creates and configures
 * sessions. applySettingsToSessions reapplies the cached settings and can store them, while
 * switchProfile and restoreSavedSettings change which settings are cached. Changes are announced
 * as local broadcasts so the UI can refresh.
 */
package com.belvotro.equalizer.free.library.effects;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belvotro.equalizer.free.model.AppSettings;
import com.belvotro.equalizer.free.model.ProfileRepository;

import java.util.ArrayList;
import java.util.HashMap;

public class EffectManager {
    /**
     * Keyed by audio session id; id 0 is the global output mix and is admitted only when
     * allow_global is set.
     */
    private static final HashMap<Integer, EffectSession> sessions = new HashMap<>();
    /**
     * Loaded lazily by getSettings and reset to null by switchProfile to force a reload; the same
     * object goes to every caller, so edits made to it are what the next apply pushes.
     */
    private static EqualizerSettings cachedProfile = null;

    /**
     * Releases the session's effects before dropping the entry; an unknown id does nothing.
     */
    public static void closeSession(int sessionId) {
        synchronized (EffectManager.sessions) {
            if (!sessions.containsKey(sessionId)) {
                return;
            }

            EffectSession session = sessions.get(sessionId);
            session.release();
            sessions.remove(sessionId);
        }
    }

    public static EqualizerSettings getSettings(Context context) {
        synchronized (sessions) {
            if (cachedProfile == null) {
                cachedProfile = ProfileRepository.getSelectedSettings(context);
            }

            return cachedProfile;
        }
    }

    public static int getSessionCount() {
        synchronized (sessions) {
            return sessions.size();
        }
    }

    public static ArrayList<SessionInfo> getSessionInfos() {
        synchronized (sessions) {
            ArrayList<SessionInfo> result = new ArrayList<>();

            for (EffectSession session : sessions.values()) {
                result.add(new SessionInfo(
                        session.getLabel(),
                        session.getSessionId(),
                        session.getCreatedAt()
                ));
            }

            return result;
        }
    }

    /**
     * For a known id, only the label is updated, and only when one is given, so reopening never
     * rebuilds effects. For a new id, sessions already carrying the same label are released first.
     * The new session then gets the cached settings and the global flag before it is stored.
     */
    public static void openSession(Context context, int sessionId, String label) {
        synchronized (sessions) {
            boolean allowGlobal = AppSettings.getBoolean(
                    "allow_global",
                    AppSettings.DEFAULT_ALLOW_GLOBAL,
                    context
            );

            if (sessionId == 0 && !allowGlobal) {
                return;
            }

            if (sessions.containsKey(sessionId)) {
                if (label != null) {
                    EffectSession session = sessions.get(sessionId);
                    session.setLabel(label);
                }

                return;
            }

            if (label != null) {
                releaseSessionsWithLabel(label);
            }

            EffectSession session = new EffectSession(sessionId, label);
            session.applySettings(getSettings(context), EffectCapabilities.getInstance().isEnabled(context));

            sessions.put(sessionId, session);
        }
    }

    /**
     * Releases the matching sessions' effects but leaves their entries in the map, so they still
     * count in getSessionCount and getSessionInfos until closeSession removes them.
     */
    private static void releaseSessionsWithLabel(String label) {
        synchronized (sessions) {
            for (EffectSession session : sessions.values()) {
                if (session.getLabel() != null && session.getLabel().equals(label)) {
                    session.release();
                }
            }
        }
    }

    public static void restoreSavedSettings(Context context, boolean userDriven) {
        ProfileRepository.ProfileInfo profile = ProfileRepository.getSelectedProfile(context);

        // The profile's stored default settings go into the cached settings and are then saved
        // with the rest.
        getSettings(context).loadFromString(profile.defaultSettings);

        // Saving is requested so the restored defaults also become the profile's stored selected
        // settings.
        applySettingsToSessions(context, true);

        Intent intent = new Intent("equalizer.profile.changed");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Each session diffs against the settings it last applied, so only changed values reach the
     * audio effects. settings.changed is sent on every call, settings.saved only after storing.
     */
    public static void applySettingsToSessions(Context context, boolean saveSettings) {
        synchronized (sessions) {
            EqualizerSettings settings = getSettings(context);
            boolean isGlobalEnabled = EffectCapabilities.getInstance().isEnabled(context);

            for (EffectSession session : sessions.values()) {
                session.applySettings(settings, isGlobalEnabled);
            }

            Intent notifyIntent = new Intent("equalizer.settings.changed");
            LocalBroadcastManager.getInstance(context).sendBroadcast(notifyIntent);

            if (saveSettings) {
                ProfileRepository.saveSelectedSettings(settings, context);

                Intent storedIntent = new Intent("equalizer.settings.saved");
                LocalBroadcastManager.getInstance(context).sendBroadcast(storedIntent);
            }
        }
    }

    public static void switchProfile(long profileId, Context context) {
        synchronized (sessions) {
            EqualizerSettings outgoingSettings = getSettings(context);
            // The outgoing profile's current settings are stored before the selection changes so
            // its edits are kept; clearing cachedProfile then makes getSettings load the newly
            // selected profile.
            ProfileRepository.saveSelectedSettings(outgoingSettings, context);
            ProfileRepository.selectProfile(profileId, context);
            cachedProfile = null;

            // No save is requested because the settings were just loaded from storage.
            applySettingsToSessions(context, false);
        }

        Intent intent = new Intent("equalizer.profile.changed");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void setGlobalEnabled(Context context, boolean isEnabled) {
        synchronized (sessions) {
            EffectCapabilities.getInstance().setEnabled(isEnabled, context);

            // Each session toggles its effects directly first, because applySettings only switches
            // effects whose enabled flag changed; re-enabling with unchanged settings would
            // otherwise leave the effects off.
            for (EffectSession session : sessions.values()) {
                session.setEffectsEnabled(isEnabled);
            }

            Intent notifyIntent = new Intent("equalizer.status.changed");
            LocalBroadcastManager.getInstance(context).sendBroadcast(notifyIntent);

            applySettingsToSessions(context, false);
        }
    }
}
