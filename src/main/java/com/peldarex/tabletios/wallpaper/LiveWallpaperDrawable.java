package com.peldarex.tabletios.wallpaper;

public class LiveWallpaperDrawable {
}
