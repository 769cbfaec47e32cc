package com.peldarex.tabletios.items;

public class AppItem {
}
