/*
 * Binds one camera row from a UiCameraModel: each bind clears the text views, tags the row with
 * the model, then sets the highlighted name and a type icon. The tag is what
 * ClickableCameraViewHolder reads back on a tap. setCameraImage is public, so the icon can also be
 * changed outside a bind.
 */
package com.vellerex.italk.gui.views.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.UiCameraModel;
import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;
import com.pelberen.sdk.models.CameraType;

public class CameraViewHolder extends SortedListAdapter.ViewHolder<UiCameraModel> {

    private ImageView imageViewCamera;
    private TextView TextViewStreet;
    private TextView cameraTypeTextView;
    private TextView TextViewCameraName;
    private Context context;

    public CameraViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        TextViewStreet = (TextView) itemView.findViewById(R.id.TextViewStreet);
        TextViewCameraName = (TextView) itemView.findViewById(R.id.TextViewCameraName);
        imageViewCamera = (ImageView) itemView.findViewById(R.id.imageViewCamera);
    }


    @Override
    protected void performBind(UiCameraModel item) {
        // Clearing first means a null item, or a model without a spannable, leaves empty text
        // instead of the previous row's name.
        reset();
        if (item == null) {
            return;
        }
        if (itemView != null) {
            itemView.setTag(item);
        }

        setBoldText(item);
        setCameraImage(item.getCameraType());
    }

    private void setBoldText(UiCameraModel item) {
        // Without a spannable nothing is written, so the name stays as reset left it.
        if(item.getSpannable() == null){
           return;
        }

        //apply find text with spannable string to display it bold
        if (TextViewCameraName != null) {
            TextViewCameraName.setText(item.getSpannable(), TextView.BufferType.SPANNABLE);
        }

    }

    /**
     * STILL, VIDEO and VOIP each map to their own drawable; a null type, a missing image view or
     * any other type leaves the current image untouched, since reset does not clear it.
     */
    public void setCameraImage(CameraType cameraType) {
        if (cameraType == null || imageViewCamera == null) {
            return;
        }
        switch (cameraType) {
            case STILL:
                imageViewCamera.setImageResource(R.drawable.cameras_still);
                break;
            case VIDEO:
                imageViewCamera.setImageResource(R.drawable.cameras_video);
                break;
            case VOIP:
                imageViewCamera.setImageResource(R.drawable.cameras_voip);
                break;
        }

    }

    private void reset(){
        if (TextViewCameraName != null) {
            TextViewCameraName.setText("");
        }
        if (TextViewStreet != null) {
            TextViewStreet.setText("");
        }
        if (cameraTypeTextView != null) {
            cameraTypeTextView.setText("");
        }
    }
}
