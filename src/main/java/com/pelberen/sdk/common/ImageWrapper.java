/*
 * Holds one android.media.Image reference, set once by the constructor and returned unchanged by
 * getImage.
 */
package com.pelberen.sdk.common;

import android.media.Image;

public class ImageWrapper {

    private Image image;

    public ImageWrapper(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }
}
