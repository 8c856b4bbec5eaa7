package com.ixdatia.common.utils;

/**
 * Action that returns a value and may throw
 */
public interface RunnableAction<V> {
    /**
     * Unlike Runnable, it returns a value and may throw any Throwable, including checked
     * exceptions.
     */
    V run() throws Throwable;
}
