/*
 * Computes a result, reporting progress, and may throw.
 */
package com.renmetia.task;

public interface ProgressCallable<T> {
        T call(IProgressListener listener) throws Exception;
}
