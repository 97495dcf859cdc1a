/*
 * Receives progress updates as integers.
 */
package com.renmetia.task;

public interface IProgressListener {
	void onProgressChanged(int progress);
}
