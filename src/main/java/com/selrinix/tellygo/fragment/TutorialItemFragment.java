/*
 * Shows one page of the in-app tutorial. The page index from the DATA argument picks one of eight
 * images, which Universal Image Loader displays, and the page's button finishes the host activity.
 */
package com.selrinix.tellygo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrinix.tellygo.R;

import in.nortavan.image.AnimateFirstDisplayListener;
import in.nortavan.image.NortavanImage;

public class TutorialItemFragment extends Fragment implements View.OnClickListener {
    /**
     * Page images in order. The DATA argument indexes this array, so it must be from 0 to 7.
     */
    private int resources[] = {R.mipmap.tallygo_howtouse_inapp_1,R.mipmap.tallygo_howtouse_inapp_2,
            R.mipmap.tallygo_howtouse_inapp_3,R.mipmap.tallygo_howtouse_inapp_4,R.mipmap.tallygo_howtouse_inapp_5,
            R.mipmap.tallygo_howtouse_inapp_6,R.mipmap.tallygo_howtouse_inapp_7,R.mipmap.tallygo_howtouse_inapp_8};
    private int resource;
    private int position;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold DATA; the index and the image stay fixed for the fragment's
        // life.
        position = getArguments().getInt("DATA");
        resource = resources[position];
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tutorial_item_layout,container,false);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        // The drawable id is wrapped in the loader's drawable scheme so it loads as a local
        // resource, and the listener animates the first display.
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(resource + ""), imageView,
                NortavanImage.getInstance().getDisplayImageOption(getActivity(), 0, null, null), animateFirstListener);
        TextView skipTV = (TextView) view.findViewById(R.id.skipTV);
        // The last page (index 7) reads End and every other page reads Skip; for example, position
        // 3 shows Skip.
        skipTV.setText(position>=resources.length-1?"End":"Skip");
        skipTV.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Both labels do the same thing and close the host activity.
        getActivity().finish();
    }
}
