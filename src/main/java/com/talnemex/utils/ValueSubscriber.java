/*
 * Adapts an rx Subscriber so that subclasses handle only values: errors are logged and completion
 * is ignored.
 */
package com.talnemex.utils;

import rx.Subscriber;

public abstract class ValueSubscriber<T> extends Subscriber<T> {
	@Override
	public void onError(Throwable e) {
		DebugLog.logError(this, e);
	}

	@Override
	public void onCompleted() {

	}

	@Override
	public void onNext(T value) {
		onValue(value);
	}

	protected abstract void onValue(T value);
}
