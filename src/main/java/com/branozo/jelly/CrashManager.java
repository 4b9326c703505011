/*
 * Installs a process-wide uncaught-exception handler that writes a crash report into the app's
 * files folder and then passes the crash on to the handler found at install time. initSDK must run
 * first, because it sets the folder and package name the report uses. setUserName may be called at
 * any time after that to change the user line of later reports.
 */
package com.branozo.jelly;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps uncaught crashes: each is written to files/crash/<yyyyMMdd-HHmmss-SSS>.txt with the
 * package, the user name and the stack, then handed on to the handler that was there before.
 */
public class CrashManager {
    private static final String TAG = "CrashManager";
    static final String CRASH_DIR = "crash";

    private static File s_crashDir;
    private static String s_packageName = "";
    /**
     * Volatile because game code sets it while the report is written on whichever thread crashed.
     */
    private static volatile String s_userName = "";
    private static boolean s_installed = false;

    public static synchronized void initSDK(Context context, String packageName) {
        s_crashDir = new File(context.getApplicationContext().getFilesDir(), CRASH_DIR);
        s_packageName = packageName;
        // The activity may be created again; the handler is put in place once per process.
        if (s_installed) {
            return;
        }
        s_installed = true;
        // Captured once, so the earlier handler's behaviour still follows each written report.
        // When none was set, the crash ends with the report alone.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                writeCrash(thread, ex);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    public static void setUserName(String userName) {
        s_userName = userName == null ? "" : userName;
    }

    private static void writeCrash(Thread thread, Throwable ex) {
        try {
            StringWriter stack = new StringWriter();
            ex.printStackTrace(new PrintWriter(stack));
            Date now = new Date();
            String text = "package: " + s_packageName + "\n"
                    + "user: " + s_userName + "\n"
                    + "time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now) + "\n"
                    + "thread: " + thread.getName() + "\n"
                    + stack;
            s_crashDir.mkdirs();
            // The report's time line and its file name come from the same Date, so they agree to
            // the second.
            File file = new File(s_crashDir, new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".txt");
            FileOutputStream out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (Throwable e) {
            Log.e(TAG, "could not keep the crash: " + e);
        }
    }
}
