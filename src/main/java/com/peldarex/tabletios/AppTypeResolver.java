package com.peldarex.tabletios;

public class AppTypeResolver {
}
