/*
 * Runs logcat in time format on its own thread and forwards each output line. A line either goes
 * out as a UDP datagram tagged with the client id and user name, or is appended to a per-session
 * file under nmscrash/console_current. The constructor settles the mode: a bad address or a file
 * that cannot be opened falls back to DISABLE. Any working mode turns on CrashLogger and calls
 * setUseLog on a Configuration class found by reflection. writeLine on the reader thread and
 * closeWriter from other threads share the buffered writer, and both are synchronized on the
 * instance.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p/>
 * A class used to read console log from LOGCAT and save to file
 */
class ConsoleWatchDog extends Thread {
    /**
     * Shared by the logcat reader and the file writer.
     */
    private static final int bufferSize = CrashUtils.getBufferSize();
    private String udpHost, sessionId;
    private int udpPort;
    private ConsoleOutputMode outputMode;
    private FileWriter fileWriter;
    /**
     * Null while no file is open, as after closeWriter or in non-file modes.
     */
    private BufferedWriter bufferedWriter;
    private File logFile;
    private Context context;
    private CrashCoreComponent infoProvider;


    ConsoleWatchDog(Context context, CrashCoreComponent infoProvider, String sessionId, ConsoleOutputMode mode, String udpAddress) {
        this.context = context;
        this.sessionId = sessionId;
        this.infoProvider = infoProvider;

        if (mode == ConsoleOutputMode.REALTIME) {
            try {
                if (TextUtils.isEmpty(udpAddress)) {
                    // Returning here leaves outputMode null and skips enableConfigurationLogs; run
                    // then starts logcat but leaves its loop on the first line through the else
                    // branch.
                    return;
                }
                parseUdpAddress(udpAddress);
                outputMode = mode;
            } catch (IOException e) {
                outputMode = ConsoleOutputMode.DISABLE;
            }
        } else if (mode == ConsoleOutputMode.FILE) {
            try {
                // A missing nmscrash/console_current folder makes FileWriter throw, and the mode
                // falls back to DISABLE.
                openLogFile();
                outputMode = mode;
            } catch (IOException e) {
                outputMode = ConsoleOutputMode.DISABLE;
            }
        } else {
            outputMode = ConsoleOutputMode.DISABLE;
        }

        if (outputMode != ConsoleOutputMode.DISABLE) {
            enableConfigurationLogs();
        }
    }


    @Override
    public void run() {
        setName("|Console-Tracker|");

        if (outputMode != ConsoleOutputMode.DISABLE) {
            try {
                // redirectErrorStream merges logcat's error output into the lines read below.
                Process p = new ProcessBuilder("logcat", "-v", "time")
                        .redirectErrorStream(true)
                        .start();

                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()), bufferSize);
                String line;

                // The loop ends only when logcat's output ends, an unknown mode breaks out, or
                // reading throws.
                while ((line = reader.readLine()) != null) {
                    if (outputMode == ConsoleOutputMode.REALTIME) {
                        ReportSender.sendUdpDatagram(udpHost, udpPort, line, infoProvider.getClientId(), infoProvider.getUserName());
                    } else if (outputMode == ConsoleOutputMode.FILE) {
                        writeLine(line);
                    } else {
                        break;
                    }
                }
            } catch (IOException e) {
                CrashLogger.error("IO Exception during logcat log reading. Error message : " + e.getMessage());
            }
        }
    }

    // udpAddress is expected as "<host>:<port>"
    private void parseUdpAddress(String udpAddress) throws IOException {
        // Exactly one colon is required: "h:9000" gives host h and port 9000, while a value with
        // more colons throws IOException. A non-numeric port makes parseInt throw
        // NumberFormatException, which propagates out of the constructor.
        String[] slice = udpAddress != null ? udpAddress.split(":") : new String[0];
        if (2 != slice.length) {
            throw new IOException();
        }
        this.udpHost = slice[0];
        this.udpPort = Integer.parseInt(slice[1]);
    }

    private void openLogFile() throws IOException {
        String logFilePath = logFilePath();
        this.logFile = new File(this.context.getFilesDir(), logFilePath);
        // The true flag opens the file in append mode, so reopening within a session adds to the
        // same file.
        this.fileWriter = new FileWriter(this.logFile, true);
        this.bufferedWriter = new BufferedWriter(this.fileWriter, bufferSize);
    }

    private String logFilePath() {
        String logPath = "/nmscrash/console_current/" + sessionId + ".console";
        return logPath;
    }

    /**
     * Empty lines are dropped, and a write error is logged per line without stopping the reader
     * loop.
     */
    private synchronized void writeLine(String line) {
        if (!TextUtils.isEmpty(line)) {
            try {
                // After closeWriter, the log file is reopened in append mode on the next write.
                if (this.bufferedWriter == null) {
                    openLogFile();
                }
                this.bufferedWriter.write(line);
                this.bufferedWriter.newLine();
            } catch (IOException e) {
                CrashLogger.error("IOException occurred during saveDataToFile of ConsoleWatchDog. Error Message : " + e.getMessage());
            }
        }
    }


    /**
     * Flushes before closing; if either step throws, bufferedWriter keeps its reference.
     */
    public synchronized void closeWriter() {
        if (this.bufferedWriter == null) {
            return;
        }
        try {
            this.bufferedWriter.flush();
            this.bufferedWriter.close();
            this.bufferedWriter = null;
        } catch (IOException e) {
            CrashLogger.error("IOException occurred during flushWritterBuffer of ConsoleWatchDog. Error Message : " + e.getMessage());
        }
    }


    /**
     * Turns on CrashLogger first so the failure message at the end can be logged. It tries
     * net.zalvovan.Configuration, falls back to com.zalvovan.Configuration, and invokes its
     * setUseLog(true). ex ends non-null on any failure, including both class lookups failing,
     * which the outer catch receives.
     */
    private void enableConfigurationLogs() {
        CrashLogger.setEnabled(true);

        Exception ex = null;
        try {
            Class<?> cls = null;
            try {
                cls = Class.forName("net.zalvovan.Configuration");
            } catch (ClassNotFoundException e) {
                ex = e;
                cls = Class.forName("com.zalvovan.Configuration");
                ex = null;
            }

            if (ex == null) {
                Method m = cls.getDeclaredMethod("setUseLog", boolean.class);
                if (m != null) {
                    m.setAccessible(true);
                    m.invoke(cls, true);
                }
            }
        } catch (NoSuchMethodException e) {
            ex = e;
        } catch (IllegalAccessException e) {
            ex = e;
        } catch (IllegalArgumentException e) {
            ex = e;
        } catch (InvocationTargetException e) {
            ex = e;
        } catch (ClassNotFoundException e) {
            ex = e;
        }
        if (ex != null) {
            CrashLogger.error("ZalvovanS Log Enable Failed");
        }

    }


    /**
     * REALTIME sends each line over UDP, FILE appends each line to the session file, and DISABLE
     * reads nothing.
     */
    enum ConsoleOutputMode {
        REALTIME,
        FILE,
        DISABLE
    }


}
