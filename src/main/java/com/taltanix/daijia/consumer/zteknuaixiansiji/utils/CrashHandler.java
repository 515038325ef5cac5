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
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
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
