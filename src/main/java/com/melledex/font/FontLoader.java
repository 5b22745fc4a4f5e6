/*
 * Caches each Typeface by its asset file name, so every later load of the same file returns the
 * same object.
 */
package com.melledex.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the font files from the app's assets, each one once.
 */
public class FontLoader {
    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    /**
     * Synchronized so that two first loads of one file create it only once. A failing
     * createFromAsset throws before anything is cached.
     */
    public static synchronized Typeface load(Context context, String fileName) {
        Typeface typeface = typefaces.get(fileName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fileName);
            typefaces.put(fileName, typeface);
        }
        return typeface;
    }
}
