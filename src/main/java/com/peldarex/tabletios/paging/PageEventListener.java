package com.peldarex.tabletios.paging;

public interface PageEventListener {
}
