/*
 * Keeps the attached view and one CompositeDisposable; subclasses make Retrofit services with
 * create and subscribe through addSubscribe, so detachView both drops the view and cancels the
 * requests still running.
 */
package com.xf.ble_library.libs.base.mvp;

import com.xf.ble_library.libs.net.RetrofitClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds the view between attachView and detachView; the requests it subscribes end with the view.
 */
public class BasePresenter<V extends IView> implements IPresenter<V> {

    private V mView;
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    @Override
    public void attachView(V mvpView) {
        this.mView = mvpView;
    }

    @Override
    public void detachView() {
        mView = null;
        // clear disposes the running requests but leaves the container usable, so the presenter
        // can be attached again.
        mDisposable.clear();
    }

    @Override
    public V getView() {
        return mView;
    }

    @Override
    public boolean isViewAttached() {
        return mView != null;
    }

    protected <T> T create(Class<T> service) {
        return RetrofitClient.getInstance().getRetrofit().create(service);
    }

    protected <T> void addSubscribe(Observable<T> observable, DisposableObserver<T> observer) {
        // Requests run on the IO scheduler and deliver on the main thread; the returned observer
        // is held in the container so detachView can cancel it.
        mDisposable.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer));
    }
}
