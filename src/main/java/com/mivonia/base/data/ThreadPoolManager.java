/*
 * Keeps one shared ThreadPoolExecutor for the process. The first getInstance call fixes pool size
 * and queue capacity, and later calls return that same instance whatever arguments they pass.
 * Tasks go to core threads first, then wait in the bounded queue, and only when it is full does
 * the pool grow toward its maximum.
 */
package com.mivonia.base.data;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理，单例模式
 *
 */
public class ThreadPoolManager {
	private ExecutorService executor;
	/**
	 * Three threads per available processor, used as the default maximum.
	 */
	public static final int THREAD_COUNT = Runtime.getRuntime().availableProcessors() * 3;
	public static final int DEFAULT_QUEUE_SIZE = 100;
	private static ThreadPoolManager instance;

	/**
	 * 防止外部通过new的方式实例化对象，构造方法private
	 * @param maximumPoolSize 最多线程数
	 * @param queueSize 等待队列的容量
	 */
	private ThreadPoolManager(int maximumPoolSize, int queueSize){
		/**
		 * 核心线程数为CPU核数，最多线程数不小于核心线程数
		 * ArrayBlockingQueue(int capacity) 有限等待队列，只接受Runnable
		 *     队列已满且线程数已达上限时，会执行拒绝策略
		 */
		int corePoolSize = Runtime.getRuntime().availableProcessors();
		ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(queueSize);

		// A maximum below the processor count is raised to it, e.g. 2 on an 8-core device becomes
		// 8.
		maximumPoolSize = maximumPoolSize < corePoolSize ? corePoolSize : maximumPoolSize;
		// Threads beyond the core count are retired after 30 idle seconds.
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 30, TimeUnit.SECONDS, queue);
	}

	/**
	 * 执行逻辑
	 */
	public void execute(Runnable run) throws Exception{
		try {
			// When the queue is full and the maximum is reached, the default rejection policy
			// throws RejectedExecutionException, which reaches the caller.
			executor.execute(run);
		} catch (Exception e) {
			throw e;
		}
	}

	public static ThreadPoolManager getInstance(int maximumPoolSize, int queueSize){
		if(instance == null) instance = new ThreadPoolManager(maximumPoolSize, queueSize);
		return instance;
	}

	public static ThreadPoolManager getDefaultInstance() {
		return getInstance(THREAD_COUNT, DEFAULT_QUEUE_SIZE);
	}

}
