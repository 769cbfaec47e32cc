package com.peldarex.tabletios.drag;

public class DragController {
}
