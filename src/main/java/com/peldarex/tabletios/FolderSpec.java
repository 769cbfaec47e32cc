package com.peldarex.tabletios;

public class FolderSpec {
}
