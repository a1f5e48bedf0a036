/*
 * Uncaught-exception handler that writes the thread's full stack trace to standard error and does
 * nothing else.
 */
package com.sydador.tourism.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread t, Throwable e) {

        StringWriter stackTrace = new StringWriter();
        e.printStackTrace(new PrintWriter(stackTrace));
        System.err.println(stackTrace);
    }
}
