/*
 * Presenter contract for attaching, detaching, reading and checking a bound IView.
 */
package com.xf.ble_library.libs.base.mvp;

public interface IPresenter<V extends IView> {
    void attachView(V mvpView);
    void detachView();
    V getView();
    boolean isViewAttached();
}
