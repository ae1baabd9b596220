/*
 * Shows every sentence of the predefinedSentences string array as a clickable card, all drawn with
 * one colour, text size and asset font given to the constructor. When a card is tapped, the
 * hosting PredefinedTextActivity gets that card's position as its result code and is then
 * finished.
 */
package aleksandar.mydiary.Adapters;

import aleksandar.mydiary.Customization.PredefinedTextActivity;
import aleksandar.mydiary.R;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * PredefinedTextAdapter class
 *
 * class responsible for populating PredefinedTextActivity
 * */

public class PredefinedTextAdapter extends RecyclerView.Adapter<PredefinedTextAdapter.ViewHolder> {

    /**
     * Used for getting the resources and assets, and cast to PredefinedTextActivity in the click
     * handler, so it must be that activity.
     */
    private Context mContext;
    /**
     * Loaded once in the constructor. Its length fixes the item count and its order fixes the
     * positions that are returned.
     */
    private String[] sentences;
    private int color;
    private float size;
    /**
     * Number placed between "font/font" and ".ttf" to build the asset path. For example, 3 gives
     * "font/font3.ttf".
     */
    private int font;

    /**
     * Every sentence is drawn in color, at size (sp) and in assets/font/font<font>.ttf.
     */
    public PredefinedTextAdapter(Context context, int color, float size, int font) {
        this.mContext = context;
        this.color = color;
        this.size = size;
        this.font = font;

        // Read here, once, so that getItemCount and every bind use the same array.
        sentences = mContext.getResources().getStringArray(R.array.predefinedSentences);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_predefined_text, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        TextView sentenceText = holder.mLinearLayout.findViewById(R.id.predefinedText);
        // The adapter position is used directly as the array index. This holds because
        // getItemCount returns the array's length.
        sentenceText.setText(sentences[position]);
        sentenceText.setTextColor(color);
        // The single-argument setTextSize treats size as sp.
        sentenceText.setTextSize(size);

        // A missing asset makes createFromAsset throw. A Typeface is created on every bind.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "font/font" + font + ".ttf");
        sentenceText.setTypeface(typeface);

        CardView cv = holder.mLinearLayout.findViewById(R.id.card_view);
        // The position is captured when the card is bound, so the click returns the index that was
        // shown on that card.
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor reads the result code as an index into predefinedSentences.
                ((PredefinedTextActivity)mContext).setResult(position);
                ((PredefinedTextActivity)mContext).finish();
            }
        });
    }

    @Override
    public int getItemCount() {

        return sentences.length;

    }

    /**
     * Keeps the inflated row so that onBindViewHolder can find the text view and the card inside
     * it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLinearLayout;
        private ViewHolder(LinearLayout v) {
            super(v);
            mLinearLayout = v;
        }
    }
}
