/*
 * Lazily created singleton that passes ad requests to one registered listener; until a listener is
 * set, showAds only logs.
 */
package dev.msa.pin.listeners;

import android.util.Log;

public class Advs {
    private static Advs instance;
    private MainListenerInterface listener;

    public static Advs getInstance() {
        if (instance == null) {
            instance = new Advs();
        }
        return instance;
    }

    /**
     * Keeps a single listener, so a later call replaces the earlier one and passing null turns
     * showAds back into a log-only call.
     */
    public void setListener(MainListenerInterface listener) {
        this.listener = listener;
    }

    public void showAds(String code, String action) {
        Log.e("adsads", "showads " + (listener != null));
        if (listener != null)
            listener.onShowAds(code, action);
    }

    public interface MainListenerInterface {
        public void onShowAds(String code, String action);
    }
}
