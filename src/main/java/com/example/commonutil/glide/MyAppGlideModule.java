package com.example.commonutil.glide;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.example.commonutil.R;

import app.support.l0;
import app.support.l30;
import app.support.ot;
import app.support.pt;
import app.support.r20;
import app.support.yt;
import app.support.z10;

@yt
public class MyAppGlideModule extends z10 {

    @Override
    public void a(@l0 Context context, @l0 pt builder) {
        // ARGB_8888 takes 4 bytes per pixel, so a 1000×1000 image needs 4,000,000 bytes.
        builder.h(new r20().H(DecodeFormat.PREFER_ARGB_8888).m());
        l30.u(R.id.glide_tag_id);
    }

    /**
     * The registry is left unchanged.
     */
    @Override
    public void b(@l0 Context context, @l0 ot glide, @l0 Registry registry) {

    }
}
