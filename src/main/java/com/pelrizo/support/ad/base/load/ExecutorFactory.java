/*
 * Builds the pool for BackgroundExecutor's lazy. Its queue is unbounded, so tasks beyond six
 * running ones wait there and the pool never grows toward its maximum of twelve threads.
 */
package com.pelrizo.support.ad.base.load;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ExecutorFactory extends Lambda<ThreadPoolExecutor> implements Function0<ThreadPoolExecutor> {
	public final static ExecutorFactory INSTANCE = new ExecutorFactory();

	ExecutorFactory() {
		super(0);
	}
	@Override
	public ThreadPoolExecutor invoke() {
		return new ThreadPoolExecutor(6, 12, 20, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
	}
}
