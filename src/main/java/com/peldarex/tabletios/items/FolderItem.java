package com.peldarex.tabletios.items;

import com.peldarex.tabletios.PageContainer;

public abstract class FolderItem extends AppItem implements PageContainer {
}
