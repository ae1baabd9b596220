/*
 * Lists theme options as cards that open BackgroundsActivity, ColorPickerActivity or
 * LotteryActivity, passing the current choices held in the Constants singleton. The click
 * listeners are set only if mActivity was available in onCreate. If building the view runs out of
 * memory, a toast reports an error and onCreateView returns null. onResume gives the four cards
 * the chosen button colour.
 */
package aleksandar.mydiary.Fragments;

import aleksandar.mydiary.Customization.BackgroundsActivity;
import aleksandar.mydiary.Customization.ColorPickerActivity;
import aleksandar.mydiary.Customization.LotteryActivity;
import aleksandar.mydiary.Helpers.Constants;
import aleksandar.mydiary.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class ThemesFragment extends Fragment {

    Activity mActivity;

    CardView backgroundCard;
    CardView cardBackgroundCard;
    CardView unlockablesCard;
    CardView lotteryCard;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Starts as null, so a failure inside the try leaves nothing to return.
        View view = null;

        try {


           view = inflater.inflate(R.layout.fragment_themes, container, false);

            // Kept as fields for the recolouring in onResume.
            backgroundCard = view.findViewById(R.id.background_card);
            cardBackgroundCard = view.findViewById(R.id.card_background_card);
            unlockablesCard = view.findViewById(R.id.unlockables_card);
            lotteryCard = view.findViewById(R.id.lotery_card);

            if (mActivity != null) {



                view.findViewById(R.id.background_card).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(mActivity, BackgroundsActivity.class);
                        // Both this screen and the colour picker get "app_settings" as true and
                        // the current appBackground index.
                        intent.putExtra("app_settings", true);
                        intent.putExtra("background_index", Constants.getInstance().appBackground);
                        startActivity(intent);

                    }
                });


                view.findViewById(R.id.card_background_card).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        Intent colorPicker = new Intent(mActivity, ColorPickerActivity.class);
                        colorPicker.putExtra("app_settings", true);
                        colorPicker.putExtra("background_index", Constants.getInstance().appBackground);

                        // -1 means no colour has been chosen, so the picker starts from
                        // R.color.buttonBackground; once a colour has been chosen, the picker
                        // opens on that colour instead.
                        if (Constants.getInstance().buttonsColor != -1) {
                            colorPicker.putExtra( "Color",Constants.getInstance().buttonsColor);
                        } else {
                            colorPicker.putExtra( "Color",mActivity.getResources().getColor(R.color.buttonBackground));
                        }
                        startActivity(colorPicker);
                    }
                });

                view.findViewById(R.id.lotery_card).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mActivity, LotteryActivity.class);
                        startActivity(intent);
                    }
                });
            }
        } catch (OutOfMemoryError e) {

            // Uses mActivity from onCreate, because this runs during view creation.
            Toast.makeText(mActivity,getString(R.string.errorTryAgainText),Toast.LENGTH_LONG).show();
            // Drops any partly wired view, so the fragment ends up with no view at all.
            view = null;

        }

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();

        // As in SettingsFragment, -1 means unset, and backgroundCard stands for all four cards
        // because they are always recoloured together. This runs again when returning from
        // ColorPickerActivity, so a newly picked colour shows at once. The cards are null when
        // inflating ran out of memory.
        if(backgroundCard!=null&&Constants.getInstance().buttonsColor!=-1&&Constants.getInstance().buttonsColor!=backgroundCard.getCardBackgroundColor().getDefaultColor()) {
            backgroundCard.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            cardBackgroundCard.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            unlockablesCard.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            lotteryCard.setCardBackgroundColor(Constants.getInstance().buttonsColor);
        }
    }
}
