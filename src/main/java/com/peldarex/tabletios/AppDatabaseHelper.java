package com.peldarex.tabletios;

public class AppDatabaseHelper {
}
