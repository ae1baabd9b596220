/*
 * Reads the device's picture paths once, when the view is built, and shows them in a three-column
 * grid through an inner adapter that uses the fragment's own mDataset and mActivity. onCreate must
 * store the activity first, because onCreateView only queries and attaches the adapter when it is
 * present. A tap on a cell starts the crop screen. An out-of-memory error while building the view
 * shows a toast and leaves the fragment with no view.
 */
package aleksandar.mydiary.Fragments;

import aleksandar.mydiary.EntryEditor.CropActivity;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.R;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Grid of the device's pictures, newest first, shown in PhotoPickerActivity. A tap opens
 * CropActivity with the picture's file path in the "url" extra.
 */
@SuppressWarnings("deprecation")
public class GalleryFragment extends Fragment {

    /**
     * Set in onCreate and used for the media query, the grid, Glide loads, the toast and the crop
     * intent.
     */
    Activity mActivity;

    private RecyclerView mRecyclerView;
    /**
     * Filled before the adapter is attached, so the adapter can call size() and get() on it
     * directly.
     */
    private ArrayList<String> mDataset;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        try {

            view = inflater.inflate(R.layout.fragment_gallery, container, false);

            // Without an activity there is no content resolver to query, so the layout is returned
            // empty, with no adapter.
            if (mActivity != null) {

                mDataset = loadImagePaths();

                mRecyclerView = view.findViewById(R.id.galleryRecyclerView);
                // The grid's size does not depend on its contents, so changes to the items need no
                // new layout of the RecyclerView itself.
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
                mRecyclerView.setAdapter(new GalleryAdapter());
            }
        } catch (OutOfMemoryError e) {

            // A null view means the fragment shows nothing; the toast asks the user to try again.
            Toast.makeText(mActivity, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            view = null;

        }

        return view;
    }

    /**
     * File paths of the pictures in external storage, newest first. The storage permission is
     * asked for before PhotoPickerActivity opens. With no provider or no pictures the list is empty.
     */
    private ArrayList<String> loadImagePaths() {
        ArrayList<String> paths = new ArrayList<>();

        String[] projection = {MediaStore.Images.Media.DATA};
        // Only the file-path column is asked for, sorted by DATE_ADDED descending so the newest
        // pictures come first.
        Cursor cursor = mActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        if (cursor != null) {
            // The projection requested this column, so the index lookup finds it.
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                // Rows without a path are dropped, so each grid position matches one usable file.
                if (path != null)
                    paths.add(path);
            }
            cursor.close();
        }

        return paths;
    }

    /**
     * Inner, not static, so it reads the enclosing fragment's dataset and activity.
     */
    class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_gallery, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Final so the click listener below can capture it.
            final String path = mDataset.get(position);

            ImageView image = holder.mLinearLayout.findViewById(R.id.galleryImage);

            if (image != null) {
                // An out-of-memory error is only logged, so the click handler is still bound.
                try {
                    // thumbnail(0.5f) first loads a copy at half the target size, shown until the
                    // full image arrives.
                    GlideApp.with(mActivity).load(path).thumbnail(0.5f).into(image);
                } catch (OutOfMemoryError ome) {
                    Log.v("TAG", "OOM happened");
                }
            }

            CardView cv = holder.mLinearLayout.findViewById(R.id.card_view);
            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CropActivity passes the cropped image on by Constants.IMAGE_MODE, as after
                    // the camera in PhotoPickerActivity.
                    Intent i = new Intent(mActivity, CropActivity.class);
                    i.putExtra("url", path);
                    startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {

            return mDataset.size();

        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout mLinearLayout;
            private ViewHolder(LinearLayout v) {
                super(v);
                mLinearLayout = v;
            }
        }
    }
}
