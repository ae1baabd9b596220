/*
 * Binds one card per dataset entry, showing the emotion name from the emotionNames string array
 * and the drawable "emotion_<position>" when the "LOCK" preferences mark it unlocked, or a
 * placeholder and lock icon otherwise. A "emotion_<position>_present" flag shows an icon until the
 * emotion is first picked. Clicking an unlocked card clears that flag, stores the position as
 * chosen and passes it to the hosting EmotionsActivity's setEmotion. This handler does not rebind
 * other rows, so the chosen mark reflects the new choice only on rows bound afterwards.
 */
package aleksandar.mydiary.Adapters;

import aleksandar.mydiary.Customization.EmotionsActivity;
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
import android.widget.TextView;

import java.util.ArrayList;

/**
 * EmotionsAdapter class
 *
 * class responsible for populating EmotionsActivity
 * */

public class EmotionsAdapter extends RecyclerView.Adapter<EmotionsAdapter.ViewHolder> {

    private Context mContext;
    private int currentChosen = 0;
    private ArrayList<Integer> mDataset;
    /**
     * Indexed by position, so the array needs at least as many entries as the dataset has items.
     */
    private String[] names;

    /**
     * chosenEmotion is the position that shows the chosen mark on first bind. Only the size of
     * dataset is read.
     */
    public EmotionsAdapter(Context parent, ArrayList<Integer> dataset, int chosenEmotion) {
        this.mContext = parent;
        this.mDataset = dataset;
        currentChosen = chosenEmotion;

        // Loaded once, so the names follow the resources as they stood when the adapter was built.
        names = mContext.getResources().getStringArray(R.array.emotionNames);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_emotion, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        TextView emotionName = holder.mLinearLayout.findViewById(R.id.emotionName);
        // Position 0 shows names[0]; a dataset larger than the array would throw here.
        emotionName.setText(names[position]);

        ImageView emotionImage = holder.mLinearLayout.findViewById(R.id.emotion_image);
        ImageView lockImage = holder.mLinearLayout.findViewById(R.id.lock_image);
        final ImageView chosenImage = holder.mLinearLayout.findViewById(R.id.chosen_image);

        SharedPreferences sharedPref = mContext.getSharedPreferences("LOCK", Context.MODE_PRIVATE);
        // A missing key counts as locked, so "emotion_<position>" must be stored as false to
        // unlock it.
        final boolean locked = sharedPref.getBoolean("emotion_" + position, true);

        if (locked) {

            lockImage.setVisibility(View.VISIBLE);

            if (emotionImage != null) {

                try {
                    // An OutOfMemoryError is caught and logged, and the view keeps whatever it
                    // showed before.
                    GlideApp.with(mContext).load(R.drawable.empty).into(emotionImage);
                } catch (OutOfMemoryError ome) {
                    Log.v("TAG", "OOM happened");
                }
            }
        }
        else {

            lockImage.setVisibility(View.INVISIBLE);

            // Position 5 resolves the drawable "emotion_5"; getIdentifier gives 0 if no such
            // drawable exists.
            int resID = mContext.getResources().getIdentifier("emotion_" + position, "drawable",
                    mContext.getPackageName());

            if (emotionImage != null) {

                try {
                    // thumbnail(0.5f) shows a half-size copy while the full drawable loads.
                    GlideApp.with(mContext) .load(resID) .thumbnail(0.5f).into(emotionImage);
                } catch (OutOfMemoryError ome) {
                    Log.v("TAG", "OOM happened");
                }
            }
        }

        final ImageView presentImage = holder.mLinearLayout.findViewById(R.id.present_image);

        // Defaults to false, so the icon appears only once the flag is stored as true.
        final boolean present = (sharedPref.getBoolean("emotion_" + position + "_present", false));

        if (present)
            presentImage.setVisibility(View.VISIBLE);
        else
            presentImage.setVisibility(View.INVISIBLE);

        if (position == currentChosen)
            chosenImage.setVisibility(View.VISIBLE);
        else
            chosenImage.setVisibility(View.INVISIBLE);

        CardView cv = holder.mLinearLayout.findViewById(R.id.card_view);
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the locked and present values captured at bind time; locked cards ignore
                // clicks.
                if (!locked) {

                    // Clears the flag on screen and in preferences so the icon stays hidden on
                    // later binds.
                    if (present) {

                        presentImage.setVisibility(View.INVISIBLE);
                        SharedPreferences sharedPref = mContext.getSharedPreferences("LOCK", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("emotion_" + position + "_present", false);
                        editor.apply();
                    }

                    // Only rows bound after this point read the new value.
                    currentChosen = position;

                    ((EmotionsActivity)mContext).setEmotion(currentChosen);

                }
            }
        });
    }

    @Override
    public int getItemCount() {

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
