package com.belvotro.equalizer.free.library.effects;

import java.util.Date;

/**
 * What the sessions list shows of one open effect session. The label is the player's package
 * name; a session opened without one reports an empty package name.
 */
public class SessionInfo {
    private final String packageName;
    private final int sessionId;
    private final Date accessTime;

    public SessionInfo(String label, int sessionId, Date createdAt) {
        this.packageName = label != null ? label : "";
        this.sessionId = sessionId;
        this.accessTime = createdAt;
    }

    public int getSessionId() {
        return sessionId;
    }

    public Date getAccessTime() {
        return accessTime;
    }

    public String getPackageName() {
        return packageName;
    }
}
