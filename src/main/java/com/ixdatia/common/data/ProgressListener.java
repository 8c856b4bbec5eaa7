package com.ixdatia.common.data;

/**
 * Progress of a long running job and whether it was cancelled.
 */
public interface ProgressListener {
	void setMaxProgress(int value);

	void setCurrentProgress(int value);

	/**
	 * True once the job has been cancelled; this interface only reads it.
	 */
	boolean isCancelled();
}
