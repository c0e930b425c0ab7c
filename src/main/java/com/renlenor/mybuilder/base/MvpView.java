package com.renlenor.mybuilder.base;

/**
 * Marker of the views that presenters attach to.
 */
public interface MvpView {
}
