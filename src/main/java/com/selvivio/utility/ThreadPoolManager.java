/*
 * Lazily created process-wide singleton that wraps one ThreadPoolExecutor for background
 * Runnables. getInstance uses double-checked locking on the volatile INSTANCE, so concurrent first
 * calls build only one pool.
 */
package com.selvivio.utility;

import android.annotation.SuppressLint;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager
{
    private static volatile ThreadPoolManager INSTANCE = null;
    private ThreadPoolExecutor executor = null;
    
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAX_POOL_SIZE  = 8;
    private static final int KEEP_ALIVE     = 0;    // time in seconds
    
    @SuppressLint("NewApi")
    private ThreadPoolManager()
    {
        if (executor == null)
        {
            LinkedBlockingDeque<Runnable> workQueue = new LinkedBlockingDeque<Runnable>();
            // The work queue is unbounded, so the pool never grows past its 5 core threads: extra
            // tasks wait in the queue, and MAX_POOL_SIZE and the zero keep-alive, which apply only
            // to threads beyond the core, never come into play.
            executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, workQueue);
        }
    }
    
    public static ThreadPoolManager getInstance()
    {
        if (INSTANCE == null)
        {
            synchronized (ThreadPoolManager.class)
            {
                if (INSTANCE == null)
                {
                    INSTANCE = new ThreadPoolManager();
                }
            }
        }
        return INSTANCE;
    }
    
    private void shutdown()
    {
        executor.shutdown();
    }
    
    public final void execute(Runnable runnable)
    {
        // Tasks start in submission order on up to 5 threads, and this call returns without
        // waiting for them.
        this.executor.execute(runnable);
    }
}
