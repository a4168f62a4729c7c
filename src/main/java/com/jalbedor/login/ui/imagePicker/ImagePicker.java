package com.jalbedor.login.ui.imagePicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Fluent set-up of the image picker screen. start() opens ImagePickerActivity, which answers
 * RESULT_OK with the chosen paths as the "selectItems" string list.
 */
public class ImagePicker {

    /**
     * The key under which ImagePickerActivity's result holds the chosen paths.
     */
    public static final String EXTRA_SELECT_ITEMS = "selectItems";

    /**
     * One shared instance, so title and imageLoader stay set across start calls until they are set
     * again.
     */
    private static final ImagePicker INSTANCE = new ImagePicker();

    /**
     * Package-private so the picker screen in this package can read them.
     */
    String title;
    ImageLoader imageLoader;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public ImagePicker setTitle(String title) {
        this.title = title;
        return this;
    }

    // The screen lists images only, with no camera button, and returns the one tapped: these five
    // options change nothing.
    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker showImage(boolean showImage) {
        return this;
    }

    public ImagePicker showVideo(boolean showVideo) {
        return this;
    }

    public ImagePicker setSingleType(boolean singleType) {
        return this;
    }

    public ImagePicker setMaxCount(int maxCount) {
        return this;
    }

    public ImagePicker setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        // Nothing is put in the Intent; title and imageLoader live only on the shared instance.
        // The answer comes to the activity's onActivityResult with this requestCode.
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), requestCode);
    }
}
