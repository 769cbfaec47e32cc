package com.peldarex.tabletios;

public class ActivityAppManagement {
}
