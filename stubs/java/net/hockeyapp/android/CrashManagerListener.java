package net.hockeyapp.android;

/** Stand-in for HockeyApp's crash listener: the members the app overrides. */
public abstract class CrashManagerListener {
    public String getDescription() {
        return null;
    }

    public String getUserID() {
        return null;
    }

    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
