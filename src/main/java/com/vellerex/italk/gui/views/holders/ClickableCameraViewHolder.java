/*
 * Adds tap handling to a camera row: after the base bind tags the row with its model, performBind
 * makes this holder the row's click listener, and onClick forwards that tagged UiCameraModel to
 * the listener.
 */
package com.vellerex.italk.gui.views.holders;

import android.view.View;

import com.vellerex.italk.gui.models.UiCameraModel;
import com.vellerex.italk.gui.views.listeners.PresentableCameraClickListener;

public class ClickableCameraViewHolder extends CameraViewHolder implements View.OnClickListener {

    private PresentableCameraClickListener presentableCameraClickListener;

    public ClickableCameraViewHolder(View itemView, PresentableCameraClickListener presentableCameraClickListener) {
        super(itemView);
        this.presentableCameraClickListener = presentableCameraClickListener;
    }

    @Override
    public void onClick(View itemView) {

        // Taps are dropped when no listener was given or the tag is not a camera model.
        if(presentableCameraClickListener!= null){
            if(itemView.getTag() instanceof UiCameraModel) {
                presentableCameraClickListener.onCameraClick((UiCameraModel)itemView.getTag());
            }
        }
    }

    @Override
    protected void performBind(UiCameraModel item) {
        super.performBind(item);
        itemView.setOnClickListener(this);
    }
}
