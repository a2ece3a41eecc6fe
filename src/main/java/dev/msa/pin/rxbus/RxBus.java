/*
 * Event bus: post() pushes any object to every observer currently subscribed through observe();
 * later subscribers do not receive earlier events.
 */
package dev.msa.pin.rxbus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxBus {

    private PublishSubject<Object> subject = PublishSubject.create();

    public Observable<Object> observe() {
        return subject;
    }

    /**
     * Pass any event down to event listeners.
     */
    public void post(Object object) {
        subject.onNext(object);
    }
}
