package com.galnetia.common.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池的管理类
 */
public class ThreadManager {
	/** Threads of the shared pool for short tasks. */
	private static final int SHORT_POOL_SIZE = 3;
	/** Idle threads end after this long; a pool starts new ones when work comes. */
	private static final long KEEP_ALIVE_MILLIS = 5000L;

	private static ThreadPoolProxy mShortPool;
	private static final Map<String, ThreadPoolProxy> mSinglePools = new HashMap<String, ThreadPoolProxy>();

	/** The shared pool for short tasks. */
	public static synchronized ThreadPoolProxy getShortPool() {
		if (mShortPool == null) {
			mShortPool = new ThreadPoolProxy(SHORT_POOL_SIZE);
		}
		return mShortPool;
	}

	/** The one-thread pool of this name: its tasks run one at a time, in the order queued. */
	public static synchronized ThreadPoolProxy getSinglePoll(String name) {
		ThreadPoolProxy pool = mSinglePools.get(name);
		if (pool == null) {
			pool = new ThreadPoolProxy(1);
			mSinglePools.put(name, pool);
		}
		return pool;
	}

	public static class ThreadPoolProxy {
		private final ThreadPoolExecutor mPool;

		private ThreadPoolProxy(int threads) {
			mPool = new ThreadPoolExecutor(threads, threads, KEEP_ALIVE_MILLIS, TimeUnit.MILLISECONDS,
					new LinkedBlockingQueue<Runnable>());
			mPool.allowCoreThreadTimeOut(true);
		}

		public void execute(Runnable run) {
			mPool.execute(run);
		}

		/** Removes the task from the queue if it has not started yet. */
		public void cancel(Runnable run) {
			mPool.remove(run);
		}

		/** True while the task waits in the queue (not once it runs). */
		public boolean contains(Runnable run) {
			return mPool.getQueue().contains(run);
		}

		/** The number of tasks waiting in the queue. */
		public int getTaskSize() {
			return mPool.getQueue().size();
		}
	}
}
