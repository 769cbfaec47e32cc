package com.peldarex.tabletios;

public class PreferenceActivity {
}
