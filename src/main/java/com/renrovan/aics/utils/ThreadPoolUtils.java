package com.renrovan.aics.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The pool every network call and file job of the part runs on. */
public class ThreadPoolUtils {
    private static volatile ThreadPoolUtils instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPoolUtils getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolUtils.class) {
                if (instance == null) {
                    instance = new ThreadPoolUtils();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
