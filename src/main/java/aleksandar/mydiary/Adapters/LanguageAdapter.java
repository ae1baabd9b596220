/*
 * Lists language names from the languages string array, one per row, in the same row layout used
 * for fonts. The row at currentLanguage, a 0-based index, shows a check mark. Clicking a row
 * passes its position to the hosting LanguagesActivity's setLanguage, then records it as current
 * and rebinds every row so the check moves. The context must be a LanguagesActivity, because the
 * click handler casts it to one.
 */
package aleksandar.mydiary.Adapters;

import aleksandar.mydiary.Customization.LanguagesActivity;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.R;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * LanguageAdapter class
 *
 * class responsible for populating LanguagesActivity
 * */

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    private Context mContext;
    /**
     * A 0-based index into languages, unlike the 1-based font numbers in FontAdapter.
     */
    private int currentLanguage;
    private String[] languages;

    public LanguageAdapter(Context context, int chosen) {

        this.mContext = context;
        currentLanguage = chosen;

        // Read once; its length fixes the row count.
        languages = mContext.getResources().getStringArray(R.array.languages);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_font, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        TextView textPreview = holder.mLinearLayout.findViewById(R.id.info_text);
        textPreview.setText(languages[position]);

        ImageView checked = holder.mLinearLayout.findViewById(R.id.checkedImage);

        if (currentLanguage == position) {

            if (checked != null) {

                // An OutOfMemoryError from loading the check image is logged, and the view is
                // still made visible.
                try {
                    GlideApp.with(mContext).load(R.drawable.btn_checked).into(checked);
                } catch (OutOfMemoryError ome) {

                    Log.v("TAG", "OOM happened");
                }
                checked.setVisibility(View.VISIBLE);
            }
        } else
            checked.setVisibility(View.INVISIBLE);

        CardView cv = holder.mLinearLayout.findViewById(R.id.card_view);
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((LanguagesActivity)mContext).setLanguage(position);

                // Updated after setLanguage has been called, then all rows are rebound so only
                // this row shows the check.
                currentLanguage = position;

                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {

        // One row per entry in the languages array.
        return languages.length;

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLinearLayout;

        private ViewHolder(LinearLayout v) {
            super(v);
            mLinearLayout = v;
        }

    }
}
