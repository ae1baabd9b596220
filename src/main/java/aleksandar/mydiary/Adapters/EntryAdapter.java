/*
 * Shows one card per DiaryEntry with the card background drawable "card_<cardBackground>", an
 * emotion drawable "emotion_<emotion>" and the entry date, tinted with the entry's color. When the
 * entry has a main image URL, that image fills the main view and the emotion appears in its own
 * view; without one, the emotion drawable goes into the main view and the emotion view is hidden.
 * Clicking a card opens EntryEditorActivity for a result, with request code
 * MainActivity.NEW_ENTRY_CODE, passing the entry's uid and, for entries without a main image, a
 * MODE of 1. updateList swaps the list and rebinds every row.
 */
package aleksandar.mydiary.Adapters;

import aleksandar.mydiary.Database.DiaryEntry;
import aleksandar.mydiary.EntryEditor.EntryEditorActivity;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.MainActivity;
import aleksandar.mydiary.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * EntryAdapter class
 *
 * class responsible for populating MainActivity
 * */

public class EntryAdapter extends RecyclerView.Adapter<EntryAdapter.ViewHolder> {
    /**
     * May be null; getItemCount then reports zero rows.
     */
    private List<DiaryEntry> mDataset;
    /**
     * Must be an Activity for card clicks to open the editor.
     */
    private Context mContext;

    public EntryAdapter(Context context,
                        List<DiaryEntry> myDataset) {

        mContext = context;
        mDataset = myDataset;
    }

    /**
     * Replaces the list reference without copying it and rebinds every row against the new list.
     */
    public void updateList(List<DiaryEntry> data) {
        mDataset = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_entry, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // A final copy the click listener can capture; the listener reads the list at click time,
        // so it uses whatever entry sits at this index then.
        final int pos = position;

        ImageView cardBackground = holder.mLinearLayout.findViewById(R.id.card_background);

        //set card background of the entry
        int resID = mContext.getResources().getIdentifier("card_" + mDataset.get(position).
                getCardBackground(), "drawable", mContext.getPackageName());

        // An OutOfMemoryError from Glide is caught and logged, leaving the previous image in the
        // view.
        if (cardBackground != null) {
            try {
                GlideApp.with(mContext).load(resID).into(cardBackground);
            } catch (OutOfMemoryError ome) {
                Log.v("TAG", "OOM happened");
            }
        }

        //get emotion resource id
        int resEmotionID = mContext.getResources().getIdentifier("emotion_" + mDataset.get(position).
                getEmotion(), "drawable", mContext.getPackageName());

        ImageView main_image = holder.mLinearLayout.findViewById(R.id.main_image);
        ImageView emotion_image = holder.mLinearLayout.findViewById(R.id.emotion_image);

        //glide Image into View
        if (mDataset.get(position).getMainImageUrl() != null) {

            if (main_image != null) {
                try {
                    GlideApp.with(mContext).load(mDataset.get(position).getMainImageUrl())
                            .into(main_image);
                } catch (OutOfMemoryError ome) {
                    Log.v("TAG", "OOM happened");
                }
            }
            if (emotion_image != null) {
                try {
                    GlideApp.with(mContext).load(resEmotionID).into(emotion_image);
                } catch (OutOfMemoryError ome) {
                    Log.v("TAG", "OOM happened");
                }
                emotion_image.setVisibility(View.VISIBLE);
            }
        }
        else {
            // Without a URL, the emotion drawable is loaded into main_image and the separate
            // emotion view is hidden.
            if (emotion_image != null) {
                try {
                    GlideApp.with(mContext).load(resEmotionID).into(main_image);
                } catch (OutOfMemoryError ome) {
                    Log.v("TAG", "OOM happened");
                }

                emotion_image.setVisibility(View.INVISIBLE);
            }
        }

        //set entry date
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

        TextView dateView = holder.mLinearLayout.findViewById(R.id.dateViewText);
        String date = simpleDateFormat.format(mDataset.get(position).getDate());
        dateView.setText(date);
        // getColor is used directly as the text color, so it must be a packed color value rather
        // than a resource id.
        dateView.setTextColor(mDataset.get(position).getColor());

        //check context is an activity and open EntryEditorActivity
        CardView cv = holder.mLinearLayout.findViewById(R.id.card_view);
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity can call startActivityForResult, so with any other context a
                // click does nothing.
                if (mContext instanceof Activity) {
                    Intent i = new Intent(mContext, EntryEditorActivity.class);
                    // MODE is added only for entries without a main image; the others carry just
                    // the id.
                    if (mDataset.get(pos).getMainImageUrl() == null) {
                        i.putExtra("MODE", 1);
                    }
                    i.putExtra("id", mDataset.get(pos).getUid());
                    ((Activity)mContext).startActivityForResult(i, MainActivity.NEW_ENTRY_CODE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return mDataset != null ? mDataset.size() : 0;

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLinearLayout;
        private ViewHolder(LinearLayout v) {
            super(v);
            mLinearLayout = v;
        }
    }
}
