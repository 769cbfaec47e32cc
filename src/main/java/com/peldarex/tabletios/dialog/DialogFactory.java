package com.peldarex.tabletios.dialog;

public class DialogFactory {
}
