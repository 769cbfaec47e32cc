package com.peldarex.tabletios;

public class FolderOpenRunnable {
}
