package com.syvotix.cfph.library.http;

/**
 * A task for the app's thread pool; the work goes in runImpl().
 */
public abstract class MyThreadRunnable implements Runnable {

    @Override
    public void run() {
        runImpl();
    }

    public abstract void runImpl();
}
