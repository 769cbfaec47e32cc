package com.peldarex.tabletios.paging;

interface ScrollCallback {
}
