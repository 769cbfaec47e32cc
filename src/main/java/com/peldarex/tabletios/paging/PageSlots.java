package com.peldarex.tabletios.paging;

import com.peldarex.tabletios.Page;

public abstract class PageSlots extends android.view.View implements Page, PageView {
}
