package com.peldarex.tabletios;

public class LauncherActivity {
}
