package com.peldarex.tabletios;

public class RemapTask {
}
