/*
 * Sets app-wide Glide defaults. Images decode as ARGB_8888 without hardware bitmaps, and
 * ViewTarget keeps its request under R.id.glide_tag_id rather than the view's plain tag.
 * registerComponents adds no custom loaders.
 */
package com.example.commonutil.glide;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.example.commonutil.R;

import androidx.annotation.NonNull;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).disallowHardwareConfig());
        // Storing the request under a tag id leaves View.setTag(Object) free for the app's own
        // use.
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {

    }
}
