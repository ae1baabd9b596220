/*
 * Lets the user type feedback and hand it, through a mailto intent, to a mail app. onCreate builds
 * the ad manager and registers this screen as its listener. Back asks the manager to show an ad;
 * the screen finishes at once only when none is shown, otherwise onInterstitialClose finishes it.
 * onResume and onPause set the shared inApp flag.
 */
package aleksandar.mydiary.Promotion;

import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.R;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Lets the user write feedback and send it with a mail app to R.string.feedbackMail. Leaving may
 * show an interstitial ad first.
 */
public class FeedbackActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener {

    EditText feedbackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // The constructor stores the new manager as the instance that getInstance returns, so the
        // result is not kept here.
        new WebelinxAdManager(this);
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        feedbackText = findViewById(R.id.feedbackText);

        findViewById(R.id.sendFeedbackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedback();
            }
        });
    }

    /**
     * mailto: limits the choice to mail apps. The app name is the subject and the typed text the
     * body.
     */
    void sendFeedback() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedbackMail)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The text is read at tap time, so the latest edits are sent; an empty field gives an
        // empty body.
        intent.putExtra(Intent.EXTRA_TEXT, feedbackText.getText().toString());
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No mail app is installed.
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {

        // With no manager, or when showAd returns false, the screen closes now; when an ad is
        // shown, closing waits for onInterstitialClose.
        if (WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad)))
            finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Together with onResume, inApp is true only while this screen is in the foreground.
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
        // Finishes the back press that was held while the ad was shown.
        finish();
    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerClicked() {

    }
}
