/*
 * onCreate runs the app's own startup and then creates FirebaseInitProvider under its manifest
 * authority, so Firebase is ready before any test builds an activity or service.
 */
package dev.msa.pin;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

/**
 * The app as Robolectric runs it (it picks a Test-prefixed Application by name): a device starts
 * the content providers of the manifest with the process, Robolectric doesn't, so this starts
 * FirebaseInitProvider as the platform would.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "dev.msa.pin.firebaseinitprovider");
    }
}
