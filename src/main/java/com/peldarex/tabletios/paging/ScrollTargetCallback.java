package com.peldarex.tabletios.paging;

class ScrollTargetCallback {
}
