package com.peldarex.tabletios.effects;

public class OverlayRenderer {
}
