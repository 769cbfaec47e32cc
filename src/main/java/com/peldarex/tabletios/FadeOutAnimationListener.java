package com.peldarex.tabletios;

public class FadeOutAnimationListener {
}
