package com.peldarex.tabletios.paging;

class NextScrollEnd {
}
