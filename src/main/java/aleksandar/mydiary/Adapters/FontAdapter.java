/*
 * Lists fontCount fonts loaded from the asset files "font/font<n>.ttf", with n counting from 1,
 * and previews text in each font using the stored color. The card whose number equals the current
 * font shows a check mark. Clicking a card sets the hosting FontPickerActivity's result code to
 * that font number and finishes it, so the caller learns the choice from the result code alone.
 */
package aleksandar.mydiary.Adapters;

import aleksandar.mydiary.Customization.FontPickerActivity;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.R;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * FontAdapter class
 *
 * class responsible for populating FontPickerActivity
 * */

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Number of rows; the asset files font1.ttf through font<fontCount>.ttf must exist.
     */
    private int fontCount;
    /**
     * A 1-based font number, matched against position + 1.
     */
    private int currentFont;
    /**
     * Set only by the four-argument constructor; the three-argument one leaves it at 0.
     */
    private int color;

    public FontAdapter(Context context, int fontCount, int chosenFont) {
        this.mContext = context;
        this.fontCount = fontCount;
        currentFont = chosenFont;
    }

    public FontAdapter(Context context, int fontCount, int chosenFont, int initialColor) {

        this.mContext = context;
        this.fontCount = fontCount;
        currentFont = chosenFont;
        this.color = initialColor;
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


        // Position 0 maps to "font1.ttf", so rows are numbered one higher than their positions.
        String fontName = "font" + (position + 1) + ".ttf";

        TextView textPreview = holder.mLinearLayout.findViewById(R.id.info_text);

        // The Typeface is created from assets again on every bind.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "font/" + fontName);
        textPreview.setTypeface(typeface);
        textPreview.setTextColor(color);

        ImageView checked = holder.mLinearLayout.findViewById(R.id.checkedImage);

        // With currentFont 2, only position 1 shows the check.
        if (currentFont == position + 1) {
            if (checked != null) {
                GlideApp.with(mContext)
                        .load(R.drawable.btn_checked)
                        .into(checked);
                checked.setVisibility(View.VISIBLE);
            }
        }
        else {
            checked.setVisibility(View.INVISIBLE);
        }

        CardView cv = holder.mLinearLayout.findViewById(R.id.card_view);
        // The result code carries the 1-based font number; finishing returns it to the caller.
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FontPickerActivity)mContext).setResult(position + 1);
                ((FontPickerActivity)mContext).finish();
            }
        });
    }

    @Override
    public int getItemCount() {

        // Comes from the constructor and is not checked against the assets.
        return fontCount;

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLinearLayout;
        private ViewHolder(LinearLayout v) {
            super(v);
            mLinearLayout = v;
        }

    }
}
