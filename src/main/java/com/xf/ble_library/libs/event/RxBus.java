package com.xf.ble_library.libs.event;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus over one serialized subject: every subscriber gets the events posted after it
 * subscribed, filtered by type.
 */
public class RxBus {

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private static class SingInstance {
        private static final RxBus instance = new RxBus();
    }

    public static RxBus getInstance() {
        return SingInstance.instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
