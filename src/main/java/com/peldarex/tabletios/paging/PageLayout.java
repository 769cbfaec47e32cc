package com.peldarex.tabletios.paging;

public abstract class PageLayout {
}
