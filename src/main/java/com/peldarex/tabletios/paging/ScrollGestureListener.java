package com.peldarex.tabletios.paging;

class ScrollGestureListener {
}
