package com.peldarex.tabletios.data;

public class FolderEntry {
}
