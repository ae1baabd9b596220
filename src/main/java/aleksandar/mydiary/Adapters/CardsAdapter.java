/*
 * Binds one card per dataset entry, showing the drawable named "card_<position>" when the "LOCK"
 * preferences mark that position unlocked, or a placeholder and lock icon otherwise. A
 * "card_<position>_present" flag shows an icon until that card is first picked. Clicking an
 * unlocked card clears that flag, makes the position the chosen one, reports it through the
 * hosting CardsActivity's setBackground and rebinds all rows so the chosen mark moves. The context
 * must be a CardsActivity for clicks to work, because it is cast to one.
 */
package aleksandar.mydiary.Adapters;

import aleksandar.mydiary.Customization.CardsActivity;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * CardsAdapter class
 *
 * class responsible for populating CardsActivity
 * */

public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.ViewHolder> {

    /**
     * Used for preferences, resources and Glide, and cast to CardsActivity on click.
     */
    private Context mContext;
    /**
     * Position that carries the chosen mark, starting from the constructor argument.
     */
    private int currentChosen = 0;
    /**
     * Only its size is used, as the item count.
     */
    private ArrayList<Integer> mDataset;

    public CardsAdapter(Context parent, ArrayList<Integer> dataset, int chosenCard) {

        this.mContext = parent;
        this.mDataset = dataset;
        currentChosen = chosenCard;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Reuses the same row layout as the background picker, with the same child ids.
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_bg, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        ImageView bgImage = holder.mLinearLayout.findViewById(R.id.bg_image);
        ImageView lockImage = holder.mLinearLayout.findViewById(R.id.lock_image);
        final ImageView chosenImage = holder.mLinearLayout.findViewById(R.id.chosen_image);

        // Read on every bind, so lock changes made elsewhere appear when a row is next bound.
        SharedPreferences sharedPref = mContext.getSharedPreferences("LOCK", Context.MODE_PRIVATE);
        // A missing key counts as locked; position 2 unlocks only when "card_2" is stored as
        // false.
        final boolean locked = sharedPref.getBoolean("card_" + position, true);

        if (locked) {

            lockImage.setVisibility(View.VISIBLE);

            // An OutOfMemoryError from the load is caught and logged, leaving the previous image
            // in place.
            if(bgImage!= null) {

                try{

                    GlideApp.with(mContext)
                            .load(R.drawable.empty)
                            .into(bgImage);

                }
                catch ( OutOfMemoryError ome ){

                    Log.v("TAG", "OOM happened");
                }
            }
        }
        else {

            lockImage.setVisibility(View.INVISIBLE);

            // Resolves a drawable by name, such as "card_4" for position 4; the result is 0 if
            // none exists.
            int resID = mContext.getResources().getIdentifier("card_" + position, "drawable",
                    mContext.getPackageName());

            if(bgImage!= null) {

                try{

                    // thumbnail(0.2f) has Glide first show a copy at a fifth of the size while the
                    // full image loads.
                    GlideApp
                            .with(mContext)
                            .load(resID)
                            .thumbnail(0.2f)
                            .into(bgImage);
                }
                catch ( OutOfMemoryError ome ){
                    Log.v("TAG", "OOM happened");
                }
            }
        }

        final ImageView presentImage = holder.mLinearLayout.findViewById(R.id.present_image);

        // Defaults to false, so no icon shows until the flag has been stored as true.
        final boolean present = (sharedPref.getBoolean("card_" + position + "_present", false));

        if (present) {

            presentImage.setVisibility(View.VISIBLE);
        }
        else {

            presentImage.setVisibility(View.INVISIBLE);
        }


        // At most one position matches currentChosen, so only one card shows the mark.
        if (position == currentChosen) {

            chosenImage.setVisibility(View.VISIBLE);
        }
        else {

            chosenImage.setVisibility(View.INVISIBLE);
        }

        CardView cv = holder.mLinearLayout.findViewById(R.id.card_view);
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // locked and present were captured when the row was bound; locked cards do nothing
                // when clicked.
                if (!locked) {

                    // The flag is cleared on screen and in preferences, so later binds keep the
                    // icon hidden.
                    if (present) {

                        presentImage.setVisibility(View.INVISIBLE);
                        SharedPreferences sharedPref = mContext.getSharedPreferences("LOCK",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("card_" + position + "_present", false);
                        editor.apply();
                    }

                    // Updated before the rebind so the chosen mark moves to this card.
                    currentChosen = position;

                    ((CardsActivity)mContext).setBackground(currentChosen);

                    // Every row is rebound, which hides the mark on the card chosen before.
                    notifyDataSetChanged();

                }
            }
        });
    }

    @Override
    public int getItemCount() {

        // Only the dataset size counts here; its values are never read.
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLinearLayout;

        private ViewHolder(LinearLayout v) {
            super(v);
            mLinearLayout = v;
        }
    }
}
