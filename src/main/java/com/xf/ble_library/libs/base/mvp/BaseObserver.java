/*
 * Base RxJava observer that drives an optional IView's loading indicator around a request and
 * filters responses before onSuccess. onStart shows loading. onNext, onError and onComplete each
 * hide it, so hideLoading can be called more than once per request. BaseResponse codes 1001 and
 * 1005 go to showLoginDialog instead of onSuccess.
 */
package com.xf.ble_library.libs.base.mvp;

import com.xf.ble_library.libs.net.ExceptionHandler;

import io.reactivex.observers.DisposableObserver;

public abstract class BaseObserver<T> extends DisposableObserver<T> {

    private IView baseView;

    /**
     * With no view, every IView call is skipped and only onSuccess and error handling run.
     */
    public BaseObserver(){}

    public BaseObserver(IView baseView){
        this.baseView = baseView;
    }


    @Override
    public void onComplete() {
        if (baseView!=null){
            baseView.hideLoading();
        }
    }

    @Override
    public void onError(Throwable e) {
        // Errors go to ExceptionHandler first, and onSuccess is never called for them.
        ExceptionHandler.handleException(e);
        if (baseView!=null){
            baseView.hideLoading();
        }
    }

    @Override
    public void onNext(T response) {
        if (baseView!=null){
            baseView.hideLoading();
        }
        // Values that are not a BaseResponse reach onSuccess without any code check.
        if (!(response instanceof BaseResponse)){
            onSuccess(response);
        }else {
            BaseResponse baseResponse = (BaseResponse) response;
            // 1001 / 1005: the user has to log in again
            if (baseResponse.getCode()==1001
                    ||baseResponse.getCode()==1005){
                if (baseView!=null){
                    baseView.showLoginDialog();
                }
            }else {
                onSuccess(response);
            }
        }



    }

    protected abstract void onSuccess(T response);

    @Override
    protected void onStart() {
        super.onStart();
        if (baseView!=null){
            baseView.showLoading();
        }
    }


}
