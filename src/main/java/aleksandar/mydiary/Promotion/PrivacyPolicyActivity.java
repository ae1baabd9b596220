/*
 * Shows the privacy policy layout and makes the links in its two text views tappable. Back
 * navigation goes through the ad manager: if showAd reports that no ad was shown, the screen
 * closes at once; otherwise it closes when the interstitial-close callback fires. onResume and
 * onPause switch the shared static inApp flag while this screen is in the foreground.
 */
package aleksandar.mydiary.Promotion;

import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class PrivacyPolicyActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // Constructing the manager comes before getInstance so that the listener can be attached,
        // which lets onInterstitialClose finish this screen.
        new WebelinxAdManager(this);
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        TextView textView = findViewById(R.id.txtPrivacyPolicyBody);
        // LinkMovementMethod makes link spans in the text respond to taps. Without it the links
        // are drawn but do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView txtLink = findViewById(R.id.txtPrivacyPolicyLink);
        txtLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBackPressed() {

        if (WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad)))
            finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;

    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {
        finish();
    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerClicked() {

    }
}
