/*
 * Dialog that pages through a fixed array of image resources in a zoomable ViewPager, with
 * previous and next buttons and an optional link to a support chat URL. afterViews must run after
 * the view fields are set. It reads the layout direction, loads the image id array, installs the
 * adapter and wires the buttons, whose enabled state is recomputed on each page selection. In
 * right-to-left locales previous and next swap direction and paging starts on the last page. The
 * typed array is held from afterViews until onDestroyView recycles it, and the adapter and buttons
 * read it in between.
 */
package com.vellerex.italk.gui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vellerex.italk.R;
import com.jsibbold.zoomage.ZoomageView;
import com.pelberen.sdk.common.Logger;

import java.util.Locale;

public class PDFDialogFragment
        extends DialogFragment
        implements View.OnClickListener
{
    public static final String LOG_TAG = "PDFDialogFragment";

    ViewPager viewPager;

    Button previousButton;

    Button nextButton;

    TextView urlLinkButton;

    /**
     * Stays null when the support URL string is empty or fails to parse, and the link is then
     * hidden.
     */
    private Uri chatSupportUri = null;
    /**
     * When true, the buttons run against the page indices: previous moves toward higher indices
     * and next toward lower ones.
     */
    private boolean isRTL;
    /**
     * Must not be read after onDestroyView has recycled and nulled it.
     */
    private TypedArray imageResourceIdArray = null;


    public void afterViews() {

        // The direction comes from the default locale, not from the view's resolved layout
        // direction.
        isRTL = (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL);

        imageResourceIdArray = getResources().obtainTypedArray(R.array.imageResourceIdArray);
        viewPager.setAdapter(new ImagePagerAdapter());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Example with 3 images: left to right, page 0 disables previous and enables next,
                // and page 2 does the reverse; right to left the conditions swap, so page 2
                // disables previous.
                previousButton.setEnabled(isRTL? position < imageResourceIdArray.length() -1 : position > 0);
                nextButton.setEnabled(isRTL? position > 0 : position < imageResourceIdArray.length() -1);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // The initial button states are set directly here for the page the pager starts on.
        if(isRTL) {
            rtlDirectionSupport();
        }
        else {
            previousButton.setEnabled(false);
            // With an empty array next is disabled; with one image it stays enabled, but next()
            // then does nothing because 0 is not below 0.
            nextButton.setEnabled(imageResourceIdArray.length() > 0);
        }

        String supportChatUrlString = getResources().getString(R.string.supportChatUrl);

        // Any parse exception is logged and leaves chatSupportUri null, so the link is hidden.
        try {
            if (!TextUtils.isEmpty(supportChatUrlString)) {
                chatSupportUri = Uri.parse(supportChatUrlString);
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Could not parse support chat url");
        }

        if (chatSupportUri != null) {
            urlLinkButton.setOnClickListener(this);
        } else {
            urlLinkButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with other ids are ignored.
        switch(v.getId())
        {
            case R.id.previousButton:
                previous();
                break;
            case R.id.nextButton:
                next();
                break;
            case R.id.urlLinkButton:
                urlLinkButtonClick();
                break;
        }

    }


    private void urlLinkButtonClick() {
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
        launchBrowser.setData(chatSupportUri);

        // If no app can view the URI, the error is only logged and the dialog stays open.
        try {
            startActivity(launchBrowser);
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, e.toString());
        }
    }


    private void previous() {
        // Right to left, previous moves to a higher index and stops at the last page.
        if (isRTL) {
            if (viewPager.getCurrentItem() < imageResourceIdArray.length()-1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        }
        else {
            if (viewPager.getCurrentItem() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        }

    }

    private void next() {
        // Right to left, next moves to a lower index and stops at page 0.
        if (isRTL) {
            if (viewPager.getCurrentItem() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        }
        else {
            if (viewPager.getCurrentItem() < imageResourceIdArray.length()-1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        }
    }


    private void rtlDirectionSupport() {
        if(viewPager != null && viewPager.getAdapter() != null) {
            // This is the page count, not an index, so the next line subtracts one. Example: 4
            // images select index 3, which is the first page in reading order.
            int lastPageIndex = viewPager.getAdapter().getCount();
            viewPager.setCurrentItem(lastPageIndex -1);
            previousButton.setEnabled(false);
            nextButton.setEnabled(imageResourceIdArray.length() > 0);
        }
    }


    public class ImagePagerAdapter extends PagerAdapter {

        public ImagePagerAdapter() { }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a fresh zoomable image view, added to the container and returned as the
            // page key that isViewFromObject matches by identity.
            ZoomageView pdfView = new ZoomageView(container.getContext());
            // An entry that is not a resource id yields 0.
            pdfView.setImageResource(imageResourceIdArray.getResourceId(position, 0));
            pdfView.setRestrictBounds(false);
            pdfView.setAnimateOnReset(true);
            pdfView.setAutoResetMode(0);
            pdfView.setAutoCenter(true);
            pdfView.setZoomable(true);
            pdfView.setTranslatable(true);
            // Zoom is limited to between 0.6 and 8 times.
            pdfView.setScaleRange(0.6f, 8.0f);
            container.addView(pdfView);
            return pdfView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view is the only cleanup; instantiateItem builds a new view when the
            // page is needed again.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageResourceIdArray.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public int getTitle() {
        return R.string.help;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before afterViews ran; nulling after recycle
        // keeps the recycled array from being read.
        if (imageResourceIdArray != null) {
            imageResourceIdArray.recycle();
            imageResourceIdArray = null;
        }
    }
}
