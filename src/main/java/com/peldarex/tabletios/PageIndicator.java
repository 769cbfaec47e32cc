package com.peldarex.tabletios;

public class PageIndicator {
}
