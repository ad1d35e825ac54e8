// Stand-in for com.google.firebase.installations.InstallationTokenResult (Firebase Installations
// SDK, not served by Maven Central). Only the members the launcher reads.
package com.google.firebase.installations;

public abstract class InstallationTokenResult {
    public abstract String getToken();
}
