package com.peldarex.tabletios.paging;

public class PageMetrics extends PageLayout {
}
