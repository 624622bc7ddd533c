package com.dalnenix.flashlite;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Points one of Typeface's static families (for example "MONOSPACE") at a font from the assets,
 * so views that use that family show the app's font.
 */
public final class FontsOverride {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, regular);
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            // Some runtimes refuse to change the field; the app then keeps the system font.
            Log.w("FontsOverride", "Could not set " + staticTypefaceFieldName + ": " + e);
        }
    }
}
