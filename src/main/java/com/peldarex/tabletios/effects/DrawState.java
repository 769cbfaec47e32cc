package com.peldarex.tabletios.effects;

public class DrawState {
}
