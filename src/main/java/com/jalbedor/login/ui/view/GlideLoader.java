package com.jalbedor.login.ui.view;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalbedor.login.ui.imagePicker.ImageLoader;

/**
 * The ImagePicker's image loader: loads a file path into an ImageView through Glide.
 */
public class GlideLoader implements ImageLoader {

    private final Context context;

    public GlideLoader(Context context) {
        // the picker keeps the loader, so hold the application, not the Activity
        this.context = context.getApplicationContext();
    }

    @Override
    public void loadImage(ImageView imageView, String path) {
        // centerCrop fills the whole ImageView and cuts off the overflow, so every image covers
        // its view whatever its aspect ratio.
        Glide.with(context)
                .load(path)
                .apply(new RequestOptions().centerCrop())
                .into(imageView);
    }
}
