/*
 * Shows one attachment image. afterViews loads the path argument into the image view as a Uri and
 * sizes that view to the display's full real size. While the fragment is resumed, an image tap is
 * forwarded to the fragment's root view as a click.
 */
package com.vellerex.italk.gui.fragments;

import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment
public class AttachmentImageFragment
    extends Fragment
{

    @FragmentArg
    String attachmentImagePath;

    ContactHeaderFragment contactHeaderFragment;

    @ViewById
    ImageView imageViewAttached;

    @AfterViews
    public void afterViews() {
        initImageView();
        initFullScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (imageViewAttached != null) {
            // Forwarding to the root view lets a click listener set there by a parent, such as
            // AttachmentFragment's header toggle, receive image taps.
            imageViewAttached.setOnClickListener(view -> getView().callOnClick());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (imageViewAttached != null) {
            imageViewAttached.setOnClickListener(null);
        }
    }

    private void initFullScreen() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point realSize = new Point();
        // getRealSize includes the system bars, so on a 1080 by 2340 display the view is set to
        // 1080 x 2340 px; the cast assumes the image view sits in a RelativeLayout.
        display.getRealSize(realSize);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageViewAttached.getLayoutParams();
        params.width = realSize.x;
        params.height = realSize.y;
        imageViewAttached.setLayoutParams(params);
        imageViewAttached.requestLayout();
    }

    private void initImageView() {
        if (TextUtils.isEmpty(attachmentImagePath)) {
            return ;
        }
        Uri imageUri = Uri.parse(attachmentImagePath);
        if (imageUri != null) {
            imageViewAttached.setImageURI(imageUri);
        }
    }
}
