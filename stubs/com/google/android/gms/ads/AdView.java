/*
 * Stand-in for Google Mobile Ads' AdView: a View that a layout can hold. loadAd keeps the request
 * and shows a plain grey placeholder; nothing goes to the network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        request = adRequest;
        setBackgroundColor(Color.LTGRAY);
    }

    public AdRequest getLoadedRequest() {
        return request;
    }
}
