package net.zalvovan.crash.impl;

import java.io.PrintWriter;

/**
 * An exception reported from Unity's managed code, carrying Unity's own name and stack.
 */
class ThrowableUnity extends Throwable {
    private final String name;
    private String stacktrace;

    ThrowableUnity(String name, String msg, String[] classes, String[] methods, String[] files, int[] lines) {
        super(msg);
        this.name = name;
        StackTraceElement[] elements = new StackTraceElement[classes.length];
        for (int i = 0; i < classes.length; i++) {
            elements[i] = new StackTraceElement(classes[i], methods[i], files[i], lines[i]);
        }
        setStackTrace(elements);
    }

    /**
     * The stack arrives as Unity's text and is printed as it is.
     */
    ThrowableUnity(String name, String msg, String stacktrace) {
        super(msg);
        this.name = name;
        this.stacktrace = stacktrace;
    }

    @Override
    public void printStackTrace(PrintWriter writer) {
        if (stacktrace == null) {
            super.printStackTrace(writer);
        } else {
            writer.println(this);
            writer.println(stacktrace);
        }
    }

    @Override
    public String toString() {
        return name + ": " + getMessage();
    }
}
