package com.peldarex.tabletios;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/**
 * Pairs an index with a softly held bitmap. bitmapRef.get() may return null after collection.
 */
public class BitmapEntry {
    public int index;
    public SoftReference bitmapRef;
    public BitmapEntry(Bitmap source, int index) {
        bitmapRef = new SoftReference(source);
        this.index = index;
    }

}
