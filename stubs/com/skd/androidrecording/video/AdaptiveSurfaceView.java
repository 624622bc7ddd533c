/* Replacement for the recording library's AdaptiveSurfaceView: the SurfaceView the preview shows on. */
package com.skd.androidrecording.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class AdaptiveSurfaceView extends SurfaceView {

    public AdaptiveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
