// Stand-in for the ad service the screens call (interstitial, start and exit ads).
// It shows no ad: every show call returns false, so each screen takes its no-ad branch.
package aleksandar.mydiary.Ads;

import android.app.Activity;
import android.content.Context;

public class WebelinxAdManager {

    /** True while one of the app's screens is resumed; the screens set it. */
    public static boolean inApp;

    private static WebelinxAdManager instance;

    private AdManagerListener listener;

    public WebelinxAdManager(Context context) {
        this(context, true);
    }

    public WebelinxAdManager(Context context, boolean loadAds) {
        instance = this;
    }

    public static WebelinxAdManager getInstance() {
        return instance;
    }

    public void setAdManagerListener(AdManagerListener listener) {
        this.listener = listener;
    }

    public boolean showAd(String placement) {
        return false;
    }

    public boolean showStartAd() {
        return false;
    }

    public boolean showUnityAd() {
        return false;
    }

    public void loadUnityExitAd(Activity activity) {
    }

    public void exitApp() {
    }

    public interface AdManagerListener {
        void onInterstitialShow(String placement);

        void onInterstitialClose(String placement);

        void onNativeClicked();

        void onBannerClicked();
    }
}
