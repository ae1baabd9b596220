/*
 * Presents settings as cards that each open another screen or a link: PIN security, backup,
 * notifications, languages, rating, sharing, feedback, more apps and the privacy policy. The
 * security card checks the "PIN" preferences and goes to PinActivity when a PIN is stored,
 * otherwise to NewPinActivity. onResume recolours all nine cards with the buttonsColor held by
 * Constants once a colour has been chosen.
 */
package aleksandar.mydiary.Fragments;

import aleksandar.mydiary.Customization.LanguagesActivity;
import aleksandar.mydiary.Helpers.Constants;
import aleksandar.mydiary.Notifications.NotificationsActivity;
import aleksandar.mydiary.Promotion.FeedbackActivity;
import aleksandar.mydiary.Promotion.PrivacyPolicyActivity;
import aleksandar.mydiary.R;
import aleksandar.mydiary.Security.BackupActivity;
import aleksandar.mydiary.Security.NewPinActivity;
import aleksandar.mydiary.Security.PinActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingsFragment extends Fragment{

    /**
     * Captured in onCreate; only the security card's listener goes through it.
     */
    Activity mActivity;

    CardView securityCard;
    CardView backupCard;
    CardView rateCard;
    CardView shareCard;
    CardView feedbackCard;
    CardView privacyCard;
    CardView notificationsCard;
    CardView moreAppsCard;
    CardView languagesCard;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View settings_view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Kept as fields so onResume can recolour them.
        securityCard= settings_view.findViewById(R.id.securityCard);
        backupCard = settings_view.findViewById(R.id.backupCard);
        rateCard = settings_view.findViewById(R.id.rateCard);
        shareCard = settings_view.findViewById(R.id.shareCard);
        feedbackCard = settings_view.findViewById(R.id.feedbackCard);
        privacyCard = settings_view.findViewById(R.id.privacyCard);
        notificationsCard = settings_view.findViewById(R.id.notificationsCard);
        moreAppsCard = settings_view.findViewById(R.id.moreAppsCard);
        languagesCard = settings_view.findViewById(R.id.languagesCard);

        // Only the security listener sits behind this check, since it reads preferences through
        // mActivity; the other listeners resolve getContext when they are clicked.
        if (mActivity != null){


            settings_view.findViewById(R.id.securityCard).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    SharedPreferences sharedPref = mActivity.getSharedPreferences(
                            "PIN", Context.MODE_PRIVATE);

                    // The null default means no PIN has been stored; any stored value counts as
                    // set.
                    String pin = sharedPref.getString(getString(R.string.Pin),null);
                    if (pin != null) {
                        Intent intent = new Intent(getActivity(),PinActivity.class);
                        // Only this launch passes the boolean extra "Security" as true.
                        intent.putExtra("Security",true);
                        startActivity(intent);
                    } else {
                        // With no PIN yet, the user sets one up first.
                        startActivity(new Intent(getContext(),NewPinActivity.class));
                    }
                }
            });


        }

                settings_view.findViewById(R.id.backupCard).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getContext(), BackupActivity.class));
                    }
                });


                settings_view.findViewById(R.id.notificationsCard).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getContext(), NotificationsActivity.class));
                    }
                });


                settings_view.findViewById(R.id.languagesCard).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getContext(), LanguagesActivity.class));
                    }
                });

                settings_view.findViewById(R.id.rateCard).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // rateLink is opened with ACTION_VIEW by whichever app handles its URI.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rateLink)));
                        startActivity(intent);
                    }
                });

                settings_view.findViewById(R.id.shareCard).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Shares the same rateLink, with the app name as the subject.
                        ShareToAll(getString(R.string.app_name), getString(R.string.rateLink));
                    }
                });

                settings_view.findViewById(R.id.feedbackCard).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getContext(), FeedbackActivity.class));
                    }
                });

                settings_view.findViewById(R.id.moreAppsCard).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.moreAppsLink)));
                        startActivity(intent);
                    }
                });

                settings_view.findViewById(R.id.privacyCard).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getContext(), PrivacyPolicyActivity.class));
                    }
                });



        return settings_view;
    }

    /**
     * Sends appName as the subject and url as the body in a plain-text ACTION_SEND, through a
     * system chooser titled with R.string.shareLinkTexk so the user picks the target app each
     * time. FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET marks the shared-to activity to be cleared from
     * this task when the task is reset from the launcher.
     */
    public void ShareToAll(String appName, String url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.putExtra(Intent.EXTRA_SUBJECT, appName);
        share.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(share, getString(R.string.shareLinkTexk)));
    }

    @Override
    public void onResume() {
        super.onResume();

        // A buttonsColor of -1 means no colour has been chosen. securityCard's current colour
        // stands for all nine cards, because they are always set together, so the recolouring is
        // skipped once it has been applied. Running on every resume lets a colour chosen elsewhere
        // show as soon as the user comes back.
        if(Constants.getInstance().buttonsColor!=-1&&Constants.getInstance().buttonsColor!=securityCard.getCardBackgroundColor().getDefaultColor()) {
            securityCard.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            backupCard.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            rateCard.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            shareCard.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            feedbackCard.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            privacyCard.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            notificationsCard.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            moreAppsCard.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            languagesCard.setCardBackgroundColor(Constants.getInstance().buttonsColor);
        }
    }
}
