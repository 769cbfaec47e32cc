package com.peldarex.tabletios;

public interface FolderListener {
}
