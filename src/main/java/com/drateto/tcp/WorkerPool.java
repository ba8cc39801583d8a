/*
 * Runs request tasks on one static ThreadPoolExecutor with 5 core threads and at most 50, where
 * threads beyond the core end after 5 idle seconds. When DeviceInfo.lastError is 1 the queue is a
 * SynchronousQueue, which hands each task straight to a thread; otherwise the queue holds a single
 * waiting task. A rejected task is queued later by a separate blocking thread instead of being
 * lost.
 */
package com.drateto.tcp;

import com.drateto.core.DeviceInfo;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static com.drateto.log.DebugLog.logException;

public class WorkerPool {
	private static ThreadPoolExecutor executor = null;
	private static ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger	threadCounter	= new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "myThreadPool thread:" + this.threadCounter.getAndIncrement());
		}
	};

	static {
		if(DeviceInfo.lastError == 1) {
			executor = new ThreadPoolExecutor(5, 50, 5000L, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(),
					threadFactory, new RejectedTaskHandler());
		} else {
			executor = new ThreadPoolExecutor(5, 50, 5000L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(1),
					threadFactory, new RejectedTaskHandler());
		}
	}

	public static void execute(Runnable task) {
		executor.execute(task);
	}

    /**
     * ThreadPoolExecutor.remove only takes out a task still waiting in the queue; a task already
     * running continues.
     */
    public static void cancel(Runnable command) {
        executor.remove(command);
    }


	/**
	 * Rejected tasks are not dropped. A blocking put back onto the queue is made on a
	 * separate thread.
	 */
	public static class RejectedTaskHandler implements RejectedExecutionHandler {
		@Override
		public void rejectedExecution(Runnable r, final ThreadPoolExecutor pool) {
            final Runnable task = r;
			threadFactory.newThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Blocks until the queue accepts the task, which with a SynchronousQueue
						// means until a worker takes it. On interruption the exception is logged
						// and the task is not queued.
						pool.getQueue().put(task);
					} catch (InterruptedException e) {
						logException(e);
					}
				}
			}).start();
		}
	}
}
