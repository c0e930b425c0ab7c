/*
 * Presenter contract: a view of type V is attached, later detached.
 */
package com.renlenor.mybuilder.base;

public interface MvpPresenter<V> {

    void attachView(V view);

    void detachView();
}
