package com.peldarex.tabletios.paging;

class PageState {
}
