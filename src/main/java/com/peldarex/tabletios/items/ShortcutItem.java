package com.peldarex.tabletios.items;

public class ShortcutItem extends AppItem {
}
