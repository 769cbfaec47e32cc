package com.peldarex.tabletios.paging;

class FlingEndAction {
}
