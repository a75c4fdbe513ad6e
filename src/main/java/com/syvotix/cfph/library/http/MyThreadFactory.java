package com.syvotix.cfph.library.http;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the threads of the app's shared pool, numbered in creation order ("MyThread-1", ...).
 */
public class MyThreadFactory implements ThreadFactory {

    private final AtomicInteger mCount = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "MyThread-" + mCount.getAndIncrement());
    }
}
