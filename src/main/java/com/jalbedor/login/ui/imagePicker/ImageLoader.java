package com.jalbedor.login.ui.imagePicker;

import android.widget.ImageView;

/**
 * Loads a picked image's file path into a view; the ImagePicker's screen shows every image
 * through the one it was given.
 */
public interface ImageLoader {

    /**
     * path is a file path. The picker screen calls this once for every image it shows.
     */
    void loadImage(ImageView imageView, String path);
}
