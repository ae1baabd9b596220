package aleksandar.mydiary.Adapters;

import aleksandar.mydiary.EntryEditor.EntryEditorActivity;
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

import java.util.ArrayList;

/**
 * ExtraImagesAdapter class
 *
 * class responsible for populating the row of extra images in EntryEditorActivity
 * */

public class ExtraImagesAdapter extends RecyclerView.Adapter<ExtraImagesAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<String> mDataset;

    /**
     * dataset holds the file paths of the images.
     */
    public ExtraImagesAdapter(Context context, ArrayList<String> dataset) {
        this.mContext = context;
        this.mDataset = dataset;
    }

    /**
     * Keeps the caller's list rather than a copy. The caller calls notifyDataSetChanged.
     */
    public void changeData(ArrayList<String> data) {
        mDataset = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_extra_image, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final String path = mDataset.get(position);

        ImageView image = holder.mLinearLayout.findViewById(R.id.extraImage);

        if (image != null) {

            // An out-of-memory error is only logged, so the click handler is still bound.
            try {
                GlideApp.with(mContext).load(path).into(image);
            } catch (OutOfMemoryError ome) {
                Log.v("TAG", "OOM happened");
            }
        }

        CardView cv = holder.mLinearLayout.findViewById(R.id.card_view);
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be an EntryEditorActivity. false marks an extra image, which
                // the dialog lets the user discard.
                ((EntryEditorActivity)mContext).openImageView(path, false);
            }
        });
    }

    @Override
    public int getItemCount() {

        // A null list shows no images instead of throwing.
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
