/*
 * Installs itself as the default uncaught-exception handler when constructed. On a crash it
 * appends the thread name and stack trace to crash.log in the app's files directory, then passes
 * the throwable to the handler that was in place before.
 */
package com.taltanix.daijia.consumer.zteknuaixiansiji.utils;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 捕获未处理的异常,写入crash.log后交给原来的处理者
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Application application;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Application application) {
        this.application = application;
        //每个界面创建时都会新建,只接在应用之前的处理者后面,不重复记录
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Unwrapping keeps the chain one deep: if A was built over handler P, a later B sees A and
        // takes P, so a crash is logged once and reaches P once.
        defaultHandler = current instanceof CrashHandler ? ((CrashHandler) current).defaultHandler : current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File log = new File(application.getFilesDir(), "crash.log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(log, true))) {
            writer.println(thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
