package com.peldarex.tabletios.menu;

public class MenuEntry {
}
