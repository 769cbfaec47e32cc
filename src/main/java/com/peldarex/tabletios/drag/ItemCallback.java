package com.peldarex.tabletios.drag;

public interface ItemCallback {
}
