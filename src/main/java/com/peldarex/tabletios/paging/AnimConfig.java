package com.peldarex.tabletios.paging;

class AnimConfig {
}
