/*
 * Shows a frame-by-frame "coming soon" animation and falls back to a single still image when
 * memory runs out. onCreateView sets R.drawable.coming_soon as the ImageView's background and
 * starts it. If that throws OutOfMemoryError, Glide loads coming_soon_1 into the same view, and a
 * second OutOfMemoryError is only logged.
 */
package aleksandar.mydiary.Fragments;

import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.R;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class SpecialsFragment extends Fragment{

    ImageView img;
    Activity mActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View specialsView = inflater.inflate(R.layout.fragment_specials, container, false);

         // Taken here, and used only by the Glide fallback.
         mActivity = getActivity();

        img = specialsView.findViewById(R.id.coming_soon_image_view);

        try {
            img.setBackgroundResource(R.drawable.coming_soon);

            // The cast holds only while coming_soon is an animation-list drawable.
            AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
            frameAnimation.start();

        } catch (OutOfMemoryError e) {

            Log.e("Exception: ","OOM happened");


            if (mActivity != null && img != null){


                try {

                    // Binding the request to mActivity ties this load to the activity's lifecycle.
                    GlideApp.with(mActivity).load(R.drawable.coming_soon_1).into(img);

                } catch (OutOfMemoryError e2) {
                    Log.v("TAG","OOM happened");

                }

            }
        }


        return  specialsView;
    }

}
