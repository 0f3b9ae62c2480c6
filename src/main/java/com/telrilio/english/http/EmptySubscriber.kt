/*
 * Observer whose callbacks all do nothing, so subclasses override only the callbacks they care
 * about.
 */
package com.telrilio.english.http

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

open class EmptySubscriber<T> : Observer<T> {
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    open override fun onError(e: Throwable) {
    }

    open override fun onNext(t: T) {
    }
}
