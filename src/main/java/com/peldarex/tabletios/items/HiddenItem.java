package com.peldarex.tabletios.items;

public class HiddenItem extends AppItem {
}
