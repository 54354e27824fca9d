package com.pelrizo.support.ad.base.load;

import OooO0o.o0Oo0oo.OooO0OO.OooO00o;
import OooO0o.o0Oo0oo.OooO0Oo.o0000;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ExecutorFactory extends o0000<ThreadPoolExecutor> implements OooO00o<ThreadPoolExecutor> {
	public final static ExecutorFactory INSTANCE = new ExecutorFactory();

	ExecutorFactory() {
		super(0);
	}
	@Override
	public ThreadPoolExecutor invoke() {
		// With an unbounded queue the pool never grows past its 6 core threads; extra tasks wait
		// in the queue.
		return new ThreadPoolExecutor(6, 12, 20, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
	}
}
