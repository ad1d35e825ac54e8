// Stand-in for com.google.firebase.installations.FirebaseInstallations (Firebase Installations SDK,
// not served by Maven Central). Only the members the launcher calls. No Firebase project is
// configured here, so every token request fails, as the real SDK's does without one.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    /** Fails: no Firebase project is configured. */
    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        return Tasks.forException(new FirebaseException("Firebase Installations is not configured"));
    }
}
