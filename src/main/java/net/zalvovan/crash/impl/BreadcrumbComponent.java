/*
 * Records breadcrumbs (short timestamped events) as one file each under the app's files directory
 * in nmscrash/bc_current, and reads them back for the current or previous session. leaveBreadcrumb
 * names each file from the session id and a per-instance sequence number. It serializes the
 * content as Flatbuffers when the NDK support reports it installed, or as JSON otherwise. It keeps
 * handled-exception and network files to a small rolling set. enable must run first: it rolls
 * bc_current into bc_last, clears bc_last, and writes the SESSION_START record; the other entry
 * points return early while disabled. The sequence counter, the two tracked-name lists, the repeat
 * tracker and the crash latch are shared state, and leaveBreadcrumb is synchronized around them.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * A class used to save and manage breadcrumb data
 */
class BreadcrumbComponent extends BaseComponent {
    /**
     * Returned when JSON building fails; its zero length makes leaveBreadcrumb return false
     * without writing a file.
     */
    private final byte[] emptyContent = new byte[0];
    /**
     * Starts at 0 and numbers this instance's files as a three-digit or wider segment;
     * RepeatedMessageTracker steps it back so a repeated message overwrites its earlier file.
     */
    private AtomicInteger sequenceNumber;
    /**
     * Names of network-event files in creation order, held only in memory, so files left by
     * earlier runs are not counted by deleteOldest.
     */
    private CopyOnWriteArrayList<String> networkEventFiles;
    private CopyOnWriteArrayList<String> handledExceptionFiles;
    private RepeatedMessageTracker repeatTracker;
    private CrashReportNDKSupport ndkSupport;
    /**
     * Set once a non-network breadcrumb with content CRASH is recorded; nothing here clears it, so
     * every later breadcrumb is refused for the life of the instance.
     */
    private AtomicBoolean crashRecorded;

    /**
     * All fields are initialized before the argument check; a null context or null NDK support
     * throws a plain Exception.
     */
    BreadcrumbComponent(Context context, CrashReportNDKSupport ndkSupport) throws Exception {
        this.sequenceNumber = new AtomicInteger();
        this.networkEventFiles = new CopyOnWriteArrayList<String>();
        this.handledExceptionFiles = new CopyOnWriteArrayList<String>();
        this.repeatTracker = new RepeatedMessageTracker();
        this.crashRecorded = new AtomicBoolean(false);
        if (context != null && ndkSupport != null) {
            this.context = context;
            this.ndkSupport = ndkSupport;
        } else {
            throw new Exception("Invalid construct arguments.");
        }
    }

    public void enable() {
        try {
            if (isEnabled()) throw new Exception("Already enabled component.");

            // Leftover files are renamed from bc_current into bc_last here, and
            // clearPreviousSession below deletes the .bc files in bc_last, so breadcrumbs moved
            // here do not survive enable.
            moveCurrentToLast();

            CrashLogger.debug("initialize Breadcrumb, sessionId = " + this.sessionId);

            // Must be set before clearPreviousSession and leaveBreadcrumb, which both return early
            // while disabled.
            this.enabled.set(true);
            CrashLogger.info(BreadcrumbComponent.class.getSimpleName() + " :::: Initializing Successfully Completed :::: ");

            clearPreviousSession();
            // The start record's time is parsed from the session id, so a non-numeric id throws
            // NumberFormatException, which the catch below turns into a disabled component.
            leaveBreadcrumb("SESSION_START", BreadcrumbType.BREADCRUMB_SESSION_START, null);

        } catch (Exception e) {
            CrashLogger.error("Exception occurred during BreadcrumbComponent initializing. Exception Message : " + e.getMessage());
            disable();
        }
    }

    public void disable() {
        this.enabled.set(false);
    }

    /**
     * Deletes every .bc file in bc_last; a missing folder only logs a warning and deletes nothing.
     */
    void clearPreviousSession() {
        if (!isEnabled()) {
            CrashLogger.error("BreadcrumbComponent is not available.");
            return;
        }

        // path : /.../files/nmscrash/bc_last/
        final File enumerationPath = new File(this.context.getFilesDir(), "/nmscrash//bc_last");
        if (!enumerationPath.exists()) {
            CrashLogger.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling.");
            return;
        }
        CrashLogger.debug("Looking for files in " + enumerationPath.getAbsolutePath());

        final String[] filePaths = enumerationPath.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".bc");
            }
        });


        for (String s : filePaths) {
            File file = new File(this.context.getFilesDir(), "/nmscrash//bc_last/" + s);
            file.delete();
        }
    }


    /**
     * Returns the raw bytes of each breadcrumb file, ordered by sequence number. The list is empty
     * when the component is disabled or the folder is missing.
     */
    ArrayList<byte[]> readBreadcrumbs(BreadcrumbSession session) {
        ArrayList<byte[]> _allBreadCrumbs = new ArrayList<byte[]>();

        if (!isEnabled()) {
            CrashLogger.error("BreadcrumbComponent is not available.");
            return _allBreadCrumbs;
        }

        String relativePath = "/nmscrash//bc_current";

        // Reading the previous session first renames the files in bc_current into bc_last, so
        // everything written so far is read from bc_last.
        if (session == BreadcrumbSession.PREVIOUS_SESSION_BREADCRUMB) {
            moveCurrentToLast();
            relativePath = "/nmscrash//bc_last";
        }
        // path : /.../files/nmscrash/bc_current/ or /.../files/nmscrash/bc_last
        final File enumerationPath = new File(this.context.getFilesDir(), relativePath);

        if (!enumerationPath.exists()) {
            // app directories have not yet been created ::  may not be installed correctly
            CrashLogger.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling.");
            return _allBreadCrumbs;
        }

        CrashLogger.debug("Looking for files in " + enumerationPath.getAbsolutePath());

        String[] filePaths = enumerationPath.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".bc");
            }
        });

        // order by the sequence number between the first and second dot of the file name
        Arrays.sort(filePaths, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareSequence((String) lhs, (String) rhs);
            }

            public int compareSequence(String lhs, String rhs) {
                int result = 0;
                try {
                    // For "S.012.bc" the split gives S, 012 and bc, and parses 12; if either
                    // second segment is not a number the pair compares as 0.
                    int lseq = Integer.parseInt(lhs.split("\\.")[1]);
                    int rseq = Integer.parseInt(rhs.split("\\.")[1]);
                    result = lseq - rseq;
                } catch (Exception ignored) {
                }

                return result;
            }
        });

        // Above 100 names, keepLatest cuts the list to exactly 100 before any file is read.
        if (filePaths.length > 100) {
            filePaths = keepLatest(filePaths);
        }

        for (String path : filePaths) {
            // Substring match on the current sessionId, so files of other sessions in the same
            // folder are skipped.
            if (path.contains(this.sessionId)) {
                byte[] byteContent = FileUtils.readFileBytes(new File(this.context.getFilesDir(), relativePath + "/" + path));
                if (byteContent.length >= 1) {
                    _allBreadCrumbs.add(byteContent);
                }
            }
        }

        return _allBreadCrumbs;
    }

    /**
     * Returns true only when a file was written. content may be null only for network events,
     * because every other type reaches content.equals first.
     */
    synchronized boolean leaveBreadcrumb(String content, BreadcrumbType type, NetworkEvent networkEvent) {
        if (!isEnabled()) {
            CrashLogger.error("BreadcrumbComponent is not available.");
            return false;
        }

        if (this.crashRecorded.get()) {
            return false;
        }

        if (type == null) {
            return false;
        }
        // The CRASH record itself is still written, since the latch is checked above and only
        // blocks later calls.
        if (!type.equals(BreadcrumbType.BREADCRUMB_NETWORK_EVENT) && content.equals("CRASH")) {
            this.crashRecorded.set(true);
        }

        if (!BreadcrumbType.BREADCRUMB_USER_DEFINED.equals(type) && !BreadcrumbType.BREADCRUMB_NETWORK_EVENT.equals(type)) {
            // Messages of 500 chars or more are cut to their first 490: a 499-char message stays
            // whole, and a 600-char one becomes 490.
            if (content.length() >= 500) {
                content = content.substring(0, 490);
            }
        }

        String _content = null;
        // Repeat folding applies only to session-start, handled-exception, system and crash types;
        // user and network entries reset the tracker, so a repeat after one of them starts a new
        // count.
        if (type != BreadcrumbType.BREADCRUMB_USER_DEFINED && type != BreadcrumbType.BREADCRUMB_NETWORK_EVENT) {
            _content = this.repeatTracker.formatRepeated(content);
        } else {
            this.repeatTracker.reset();
            _content = content;
        }

        long curtime = CrashUtils.getCurrentTime();
        // SESSION_START takes its time from the session id instead of the clock, which requires
        // the id to be a decimal long.
        if (BreadcrumbType.BREADCRUMB_SESSION_START.equals(type)) {
            curtime = Long.parseLong(getSessionId());
        }

        File currentFile = null;
        // The .fbs.bc suffix marks Flatbuffers content, and buildBreadcrumbContent checks the name
        // for fbs again. getAndIncrement runs after formatRepeated, so a folded repeat reuses the
        // number it just freed.
        if (this.ndkSupport.isFlatbuffersInstalled()) {
            currentFile = new File(this.context.getFilesDir(), "/nmscrash//bc_current/" + sessionId + "."
                    + String.format("%03d", this.sequenceNumber.getAndIncrement()) + ".fbs.bc");
        } else {
            currentFile = new File(this.context.getFilesDir(), "/nmscrash//bc_current/" + sessionId + "."
                    + String.format("%03d", this.sequenceNumber.getAndIncrement()) + ".bc");
        }

        // Tracking runs before the content is built, so the name is listed and the sequence number
        // used even if building fails and nothing is written.
        trackFile(currentFile, type);

        byte[] buffer = buildBreadcrumbContent(currentFile, _content, type, networkEvent, curtime);
        // A null or empty buffer, as after a JSON error, ends the call with false and no file.
        if (buffer == null || buffer.length <= 0) return false;

        try {
            FileUtils.writeFile(buffer, currentFile);
            CrashLogger.debug("leaveBreadcrumb = [content : " + _content + ", now : " + curtime + ", type : " + type.getCode() + "]");
        } catch (IOException e) {
            CrashLogger.error("Error to save breadcrumb file.");
            return false;
        }

        return true;
    }

    /**
     * Flatbuffers is used only when the file name and the NDK support agree. Within that branch,
     * the network serializer runs when an event is passed or the type is network, so a non-network
     * type with an event is still written as a network record.
     */
    private byte[] buildBreadcrumbContent(File file, String content, BreadcrumbType type, NetworkEvent networkEvent, long curtime) {
        byte[] buffer = null;
        if (file.getName().contains("fbs") && this.ndkSupport.isFlatbuffersInstalled()) {
            buffer = networkEvent != null || type.equals(BreadcrumbType.BREADCRUMB_NETWORK_EVENT) ?
                    FlatbuffersUtils.serializeNetworkBreadcrumb(networkEvent, curtime, type.getCode()) : FlatbuffersUtils.serializeBreadcrumb(content, curtime, type.getCode());
        } else {
            JSONObject json = new JSONObject();

            try {
                // This JSON path calls the event's getters directly, so a network-type call needs
                // a non-null networkEvent here.
                if (type.equals(BreadcrumbType.BREADCRUMB_NETWORK_EVENT)) {
                    // The array is positional: url, method, status, request time, response time,
                    // an empty string, request size, response size, network type, error message,
                    // request headers, response headers, tag.
                    JSONArray contectnArray = new JSONArray();
                    contectnArray.put(networkEvent.getUrl());
                    contectnArray.put(networkEvent.getMethod());
                    contectnArray.put(networkEvent.getStatusCode());
                    contectnArray.put(networkEvent.getRequestTime());
                    contectnArray.put(networkEvent.getResponseTime());
                    contectnArray.put("");
                    contectnArray.put(networkEvent.getRequestSize());
                    contectnArray.put(networkEvent.getResponseSize());
                    contectnArray.put(networkEvent.getNetworkType());
                    contectnArray.put(networkEvent.getErrorMessage());
                    contectnArray.put(networkEvent.getRequestHeaders());
                    contectnArray.put(networkEvent.getResponseHeaders());
                    contectnArray.put(networkEvent.getTag());

                    json.put("content", contectnArray);
                } else {
                    json.put("content", content);
                }

                json.put("now", curtime);
                json.put("type", type.getCode());

                // getBytes uses the platform default charset.
                buffer = json.toString().getBytes();
            } catch (JSONException e) {
                CrashLogger.error("Error to make json object. exception message : " + e.getMessage());
                buffer = this.emptyContent;
            }
        }
        return buffer;
    }


    /**
     * Only handled exceptions and network events are tracked and capped; other types pass through
     * untouched.
     */
    private void trackFile(File file, BreadcrumbType type) {
        if (type.equals(BreadcrumbType.BREADCRUMB_HANDLED_EXCEPTION) || type.equals(BreadcrumbType.BREADCRUMB_NETWORK_EVENT)) {
            if (type.equals(BreadcrumbType.BREADCRUMB_HANDLED_EXCEPTION)) {
                this.handledExceptionFiles.add(file.getName());
            } else {
                this.networkEventFiles.add(file.getName());
            }
            deleteOldest(type);
        }
    }

    /**
     * Renames each .bc file from bc_current into bc_last under the same name. It has no enabled
     * check, so enable can call it before enabling, and a missing folder makes list return null,
     * which the guard below handles.
     */
    private void moveCurrentToLast() {
        // path : /.../files/nmscrash/bc_current/
        final File enumerationPath = new File(this.context.getFilesDir(), "/nmscrash//bc_current");

        if (!enumerationPath.exists()) {
            // app directories have not yet been created ::  may not be installed correctly
            CrashLogger.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling.");
        }

        CrashLogger.debug("Looking for files in " + enumerationPath.getAbsolutePath());

        String[] filePaths = enumerationPath.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".bc");
            }
        });


        if (filePaths != null) {
            for (String s : filePaths) {
                File file = new File(this.context.getFilesDir(), "/nmscrash//bc_current/" + s);
                File desFile = new File(this.context.getFilesDir(), "/nmscrash//bc_last/" + s);
                file.renameTo(desFile);
            }
        }
    }

    // keeps the first entry and drops the ones after it once the limit is reached
    private String[] keepLatest(String[] paths) {
        final int maxItems = 100;
        CopyOnWriteArrayList<String> result = new CopyOnWriteArrayList<String>();
        for (String p : paths) {
            // With 102 sorted names, the first 100 are added; each extra add first removes index
            // 1, leaving names 0 and 3 through 101: the oldest plus the newest 99.
            if (result.size() >= maxItems) result.remove(1);
            result.add(p);
        }

        return result.toArray(new String[result.size()]);

    }

    /**
     * The cap of 6 is checked after the new name was added, so the sixth file deletes the oldest:
     * after files 1 to 6 of one kind, files 2 to 6 remain in bc_current.
     */
    private void deleteOldest(BreadcrumbType type) {
        final int maxItems = 6;
        File file = null;
        if (type.equals(BreadcrumbType.BREADCRUMB_HANDLED_EXCEPTION)) {
            if (this.handledExceptionFiles.size() >= maxItems) {
                // Index 0 is the oldest because trackFile only appends.
                file = new File(this.context.getFilesDir(), "/nmscrash//bc_current/" + this.handledExceptionFiles.get(0));
                this.handledExceptionFiles.remove(0);
            }
        } else if (type.equals(BreadcrumbType.BREADCRUMB_NETWORK_EVENT)) {
            if (this.networkEventFiles.size() >= maxItems) {
                file = new File(this.context.getFilesDir(), "/nmscrash//bc_current/" + this.networkEventFiles.get(0));
                this.networkEventFiles.remove(0);
            }
        }

        if (file != null) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Selects the folder readBreadcrumbs uses: bc_last for the previous session, bc_current
     * otherwise.
     */
    enum BreadcrumbSession {
        PREVIOUS_SESSION_BREADCRUMB,
        CURRENT_SESSION_BREADCRUMB
    }

    public enum BreadcrumbType {
        /**
         * SESSION_START and USER_DEFINED share code 1, so the written type code alone does not
         * tell them apart.
         */
        BREADCRUMB_SESSION_START(1),
        BREADCRUMB_USER_DEFINED(1),         // USER BREADCRUMB
        BREADCRUMB_HANDLED_EXCEPTION(2),
        BREADCRUMB_NETWORK_EVENT(3),
        BREADCRUMB_SYSTEM_EVENT(4),
        BREADCRUMB_CRASH(5);

        private int code;

        BreadcrumbType(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * Folds consecutive equal messages into one file with a count. It uses the outer sequence
     * counter and session id; its only caller, leaveBreadcrumb, holds that method's lock.
     */
    private class RepeatedMessageTracker {
        String lastMessage;
        int repeatCount;

        RepeatedMessageTracker() {
            this.lastMessage = "";
            this.repeatCount = 0;
        }

        /**
         * Comparison ignores case. Example: "Low memory" is written as file 005, leaving the
         * counter at 6; a following "low memory" makes the count 2, steps the counter back to 5
         * and deletes 005, and leaveBreadcrumb then writes "low memory : occurred 2 times" as 005
         * again. Null or empty input becomes an empty string and leaves the state alone.
         */
        private String formatRepeated(String message) {
            if (TextUtils.isEmpty(message)) {
                message = "";
            } else if (this.lastMessage.equalsIgnoreCase(message.toLowerCase())) {
                this.repeatCount++;
                removeLastFile();
                // message is passed as an argument, so a literal '%' in it is kept as is.
                message = String.format("%s : occurred %d times", message, this.repeatCount);
            } else {
                this.lastMessage = message;
                this.repeatCount = 1;
            }
            return message;
        }

        void reset() {
            this.lastMessage = "";
            this.repeatCount = 0;
        }

        /**
         * Rebuilds the previous file name with the same suffix rule as leaveBreadcrumb, so the
         * name matches only if the Flatbuffers check gives the same answer both times.
         */
        private void removeLastFile() {
            String fName = "";
            if (ndkSupport.isFlatbuffersInstalled()) {
                fName = sessionId + "." + String.format("%03d", sequenceNumber.decrementAndGet()) + ".fbs.bc";
            } else {
                fName = sessionId + "." + String.format("%03d", sequenceNumber.decrementAndGet()) + ".bc";
            }
            File file = new File(context.getFilesDir(), "/nmscrash//bc_current/" + fName);
            FileUtils.deleteFile(file);

        }
    }
}
