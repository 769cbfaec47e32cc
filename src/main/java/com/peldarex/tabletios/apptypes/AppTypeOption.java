package com.peldarex.tabletios.apptypes;

public class AppTypeOption {
}
