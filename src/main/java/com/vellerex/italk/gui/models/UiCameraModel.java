/*
 * Camera row for a sorted list, holding id, display name, camera type and a Spannable of the name
 * that callers may replace through setSpannable. Rows match as items by id and as content only
 * when they hold the very same Spannable object.
 */
package com.vellerex.italk.gui.models;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;
import com.pelberen.sdk.models.CameraType;
import com.pelberen.sdk.models.contacts.Camera;

public class UiCameraModel implements SortedListAdapter.ViewModel {

    private String Id;
    private String displayName = "";
    private CameraType cameraType;
    /**
     * Starts empty and is rebuilt from the name in the constructor, so it is null only if
     * setSpannable is given null.
     */
    private Spannable spannable = new SpannableString("");

    public UiCameraModel(Camera camera) {
        if (camera == null)
            return;
        this.Id = camera.getId();
        this.cameraType = camera.getCameraType();

        if (camera.getDisplayName() != null) {
            this.displayName = camera.getDisplayName().replace("״", "\"");
            this.spannable = new SpannableString(this.displayName);
        }
    }

    /**
     * A copy shares the source's Spannable instance, so copy and source compare as the same
     * content until either gets a new one through setSpannable.
     */
    public UiCameraModel(UiCameraModel model) {
        if (model == null)
            return;
        this.Id = model.Id;
        this.displayName = model.displayName;
        this.spannable = model.spannable;
        this.cameraType = model.cameraType;
    }

    @Override
    public <T> boolean isSameModelAs(T o) {
        if (o == null || !(o instanceof UiCameraModel)) {
            return false;
        } else {
            UiCameraModel uiCameraModel = (UiCameraModel) o;
            return TextUtils.equals(this.Id, uiCameraModel.Id);
        }
    }


    @Override
    public <T> boolean isContentTheSameAs(T o) {
        if (o == null || !(o instanceof UiCameraModel)) {
            return false;
        } else {
            UiCameraModel uiCameraModel = (UiCameraModel) o;
            // Reference check: a new Spannable with identical text, such as a rebuilt highlight,
            // counts as changed content.
            return this.spannable == uiCameraModel.spannable;
        }

    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public CameraType getCameraType() {
        return cameraType;
    }


    public void setSpannable(Spannable spannable) {
        this.spannable = spannable;
    }

    public Spannable getSpannable() {
        return spannable;
    }
}
