/*
 * Runs work that reports its result to either a success or a failure callback.
 */
package com.renmetia.task;

public interface AsyncCallable<T> {
	void call(Callback<T> onSuccess, Callback<Exception> onFail);
}
