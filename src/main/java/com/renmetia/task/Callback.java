/*
 * Receives a single result value from asynchronous work.
 */
package com.renmetia.task;

public interface Callback<T> {
    void onCallback(T result);
}
