package com.peldarex.tabletios.paging;

class ScrollAnimation {
}
