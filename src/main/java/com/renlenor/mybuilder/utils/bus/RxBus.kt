package com.renlenor.mybuilder.utils.bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxBus {
    /**
     * PublishSubject keeps no history, so listeners only get events published after they
     * subscribe.
     */
    private val publisher = PublishSubject.create<Any>()

    fun publish(event: Any) {
        publisher.onNext(event)
    }

    // Using ofType() we filter only events that match that class type.
    fun <T> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)
}
