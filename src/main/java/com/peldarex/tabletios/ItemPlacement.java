package com.peldarex.tabletios;

public class ItemPlacement {
}
