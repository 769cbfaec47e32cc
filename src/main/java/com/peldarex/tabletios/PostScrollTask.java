package com.peldarex.tabletios;

public class PostScrollTask {
}
