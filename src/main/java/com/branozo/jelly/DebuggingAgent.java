/*
 * Starts one idle daemon thread per agent and reports its id to DeviceManager so native code can
 * refer to it. A second start call does nothing.
 */
package com.branozo.jelly;

import android.util.Log;

import com.branozo.client.jni.DeviceManager;

/**
 * The debugging thread that starts with the app. It idles in the background; its id is handed
 * to DeviceManager so the game can name it (getDbgThreadId).
 */
public class DebuggingAgent {
    private static final String TAG = "DebuggingAgent";
    static final String THREAD_NAME = "JellyDbgThread";

    private final String nativeLibDir;
    private final String dataDir;
    private Thread thread;

    public DebuggingAgent(String nativeLibDir, String dataDir) {
        this.nativeLibDir = nativeLibDir;
        this.dataDir = dataDir;
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Object idle = new Object();
                synchronized (idle) {
                    // The loop waits on a lock that no one notifies, so the thread stays parked
                    // through spurious wakeups and ends only when interrupted.
                    while (true) {
                        try {
                            idle.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        }, THREAD_NAME);
        // Daemon, so the parked thread never keeps the process alive.
        thread.setDaemon(true);
        thread.start();
        // Thread ids are longs; the cast keeps only the low 32 bits.
        DeviceManager.setDbgThreadId((int) thread.getId());
        Log.i(TAG, "debugging thread " + thread.getId() + " (lib " + nativeLibDir + ", data " + dataDir + ")");
    }
}
