/*
 * Thin wrapper that passes each URL and target view to Glide, which fetches, decodes and sets the
 * image off the caller's thread.
 */
package com.example.phramacomm.ctu.Utilities;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image from a URL into an ImageView, in the background, through Glide.
 */
public class ImageLoader {

    private Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void DisplayImage(String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
