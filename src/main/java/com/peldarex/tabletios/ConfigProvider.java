package com.peldarex.tabletios;

public class ConfigProvider {
}
