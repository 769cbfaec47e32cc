package com.peldarex.tabletios;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/**
 * Pairs a cache version with a softly held bitmap. bitmapRef.get() may return null after collection.
 */
public class BitmapEntry {
    public int version;
    public SoftReference bitmapRef;
    public BitmapEntry(Bitmap source, int version) {
        bitmapRef = new SoftReference(source);
        this.version = version;
    }

}
