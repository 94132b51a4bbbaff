package com.daasuu.epf;

import android.content.Context;
import android.util.AttributeSet;

import com.spx.egl.MPlayerView;

/**
 * The editor screens' preview player view (the layouts name it); the player itself is
 * MPlayerView's.
 */
public class GlPlayerView extends MPlayerView {

    public GlPlayerView(Context context) {
        super(context);
    }

    public GlPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
