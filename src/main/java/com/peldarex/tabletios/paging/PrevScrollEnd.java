package com.peldarex.tabletios.paging;

class PrevScrollEnd {
}
