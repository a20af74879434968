/*
 * Tries to install and load two native libraries for crash reporting: a utility library on every
 * run, and a crash handler library only when the core component reports NDK support.
 * installLibrary copies each library into the app's files directory from an asset, the data lib
 * folder or the native library folder, then loads it with System.load. On UnsatisfiedLinkError,
 * loadAbiLibrary swaps in the asset built for another ABI. Static atomic flags hold the load state
 * for all instances. Once the crash library loads, a native dump path is registered, and
 * onNativeCrashReport passes dump files to the listener given by setListener.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class CrashReportNDKSupport {
    /**
     * Asset folder prefix for the first copy attempt in installLibrary, fixed once at class load.
     */
    private static final String libraryDir = CrashUtils.getLibraryDir() + "/";
    /**
     * Names that deleteLegacyLibraries removes from files/nmscrash/lib; neither library name that
     * initialize installs is in this list, so the current libraries are not deleted.
     */
    private static final String[] legacyLibraryNames = { "libcorkscrew.so", "libnmscrash.so", "libcorkscrew.txt","libnmscrash.txt", "libnmscrash64-v1.so" };

    /**
     * Static, so a second instance sees libraries loaded by the first; these flags are only set
     * inside initialize and its catch blocks.
     */
    private static AtomicBoolean nmCrashLoaded = new AtomicBoolean(false);
    private static AtomicBoolean flatbuffersLoaded = new AtomicBoolean(false);
    /**
     * True while initialize runs; its finally block clears it so that a failed attempt can be
     * retried.
     */
    private static AtomicBoolean initializing = new AtomicBoolean(false);

    private Context context;
    private CrashCoreComponent coreComponent;
    private ExceptionHandlerComponent listener;
    /**
     * Maps the hash of each ABI asset copy to its ABI name; extractAbiCandidates fills it and
     * loadAbiLibrary reads it to name the ABI of a library that failed to load.
     */
    private Map<String, String> abiByHash = new HashMap<String, String>();

    /**
     * Rejects a null context or a core component that ComponentValidator does not accept, so later
     * calls can use both fields without checking them.
     */
    CrashReportNDKSupport(Context context, CrashCoreComponent coreComponent) throws Exception {
        if ((context == null) || !ComponentValidator.isValid(coreComponent)) {
            throw new Exception("Invalid construct arguments.");
        }
        this.context = context;
        this.coreComponent = coreComponent;
    }

    boolean isFlatbuffersInstalled() {
        return flatbuffersLoaded.get();
    }

    boolean isNmCrashInstalled() {
        return nmCrashLoaded.get();
    }

    /**
     * Returns early once the utility library is loaded, so repeat calls do nothing; if that
     * library failed to load, a later call runs the whole sequence again.
     */
    void initialize() {
        if (flatbuffersLoaded.get() || initializing.get()) {
            CrashLogger.error("Already initialized.");
            return;
        }
        if (initializing.get()) {
            CrashLogger.error("Is Initializing. Try it later.");
            return;
        }

        initializing.set(true);

        try
        {
            // Installed whatever the NDK setting is; its result alone decides whether initialize
            // can run again.
            flatbuffersLoaded.set(this.installLibrary(this.context, "/nmscrash/lib/", "libnmscrash64-util-v1.so"));
            CrashLogger.info(CrashReportNDKSupport.class.getSimpleName() + " :::: Initializing Successfully Completed :::: NMCrash : " + nmCrashLoaded.get() + "Flatbuffers : " + isFlatbuffersInstalled());
        }
        catch(Exception ex)
        {
            flatbuffersLoaded.set(false);
            CrashLogger.error("Exception occurred during CrashReportNDKSupport.flatbuffers initializing. Exception Message : " + ex.getMessage());
        }

        try
        {
            // Legacy files are removed before the NDK check, so they are deleted even when NDK
            // support is off.
            this.deleteLegacyLibraries(this.context.getFilesDir().getAbsolutePath());
            if (this.coreComponent.isNdkSupported())
            {
                nmCrashLoaded.set(this.installLibrary(this.context, "/nmscrash/lib/", "libnmscrash64-v2.so"));
                // The native handler writes dumps under files/nmscrash. It is registered only when
                // the library loaded.
                if (nmCrashLoaded.get()) {
                    RegisterForNativeCrash(this.context.getFilesDir().getAbsolutePath() + "/nmscrash");
                }
            }
            else
            {
                CrashLogger.info("nmcrash NDK Install Skipped");
            }
        }
        catch(Exception ex)
        {
            // A throw that comes after a successful load, such as one from RegisterForNativeCrash,
            // still marks the crash library as not installed.
            nmCrashLoaded.set(false);
            CrashLogger.error("Exception occurred during CrashReportNDKSupport.nmcrash initializing. Exception Message : " + ex.getMessage());
        }
        finally
        {
            initializing.set(false);
            if(this.isFlatbuffersInstalled())
            {
                CrashLogger.info("Native Flatbuffers Library Install Success!");
            }
            else
            {
                CrashLogger.error("Native Flatbuffers Library Install Failed!!");
            }

            if(this.isNmCrashInstalled())
            {
                CrashLogger.info("Native NMCrash Library Install Success!");
            }
            else
            {
                CrashLogger.error("Native NMCrash Library Install Failed!!");
            }
        }
    }

    private void deleteLegacyLibraries(String baseDir) {
        String nmscrashDir = baseDir + "/nmscrash/lib/";
        for (String name : legacyLibraryNames) {
            File deleteFile = new File(nmscrashDir + name);
            if (deleteFile.exists()) {
                CrashLogger.info("Legacy NDK Library " + name + " will be deleted.");
                deleteFile.delete();
            }
        }
    }

    // Copies the library into internal storage if it is not there yet, then loads it.
    private boolean installLibrary(Context context, String internalLibraryPath, String libraryName) {
        boolean installed = false;
        boolean loaded = false;

        // Target copy in internal storage; it is reused as it is when present, and only its load
        // result then decides success.
        File abiLibrary = new File(context.getFilesDir() + internalLibraryPath + libraryName);
        File libLibrary = new File(context.getApplicationInfo().dataDir + "/lib/" + libraryName);
        File nativeLibrary = new File(context.getApplicationInfo().nativeLibraryDir + "/" + libraryName);

        if (abiLibrary.exists()) {
            CrashLogger.info("Native Crash Report Library Has Already Installed.");
            installed = true;
        } else {
            // Fallback order: the asset under libraryDir, then dataDir/lib, then nativeLibraryDir;
            // the first copy that returns true ends the chain.
            String libraryPath = libraryDir + libraryName;
            installed = FileUtils.copyAsset(context, libraryPath, internalLibraryPath + libraryName);
            if (installed == false) {
                installed = FileUtils.copyFile(libLibrary, new File(context.getFilesDir() + internalLibraryPath + libraryName));
            }
            if (installed == false) {
                installed = FileUtils.copyFile(nativeLibrary, new File(context.getFilesDir() + internalLibraryPath + libraryName));
            }
        }

        if (installed) {
            String libraryPath = context.getFilesDir().getAbsolutePath() + internalLibraryPath + libraryName;
            try {
                System.load(libraryPath);
                loaded = true;
            } catch (UnsatisfiedLinkError e) {
                loaded = this.loadAbiLibrary(context, libraryPath, internalLibraryPath, libraryName);
            } catch (Exception e) {
                loaded = false;
            }
        }

        return installed && loaded;
    }

    // Replaces a library that failed to load with the asset build for another supported ABI.
    private boolean loadAbiLibrary(Context context, String libraryPath, String internalLibraryPath, String libraryName) {
        CopyOnWriteArrayList<String> abis = null;
        // Hashes the failing file first, because extractAbiCandidates deletes and overwrites that
        // same path.
        String corruptedHash = CrashUtils.computeFileHash(new File(libraryPath));
        this.extractAbiCandidates(context, internalLibraryPath, libraryName);

        // Null when the failing file matches no asset copy; in that case no ABI is dropped for
        // this reason.
        String corruptedAbi = this.abiByHash.get(corruptedHash);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A copy-on-write list lets the loop remove items while it iterates over a snapshot.
            // Example: with ABIs arm64-v8a, armeabi-v7a and armeabi, and the failing hash matching
            // arm64-v8a, armeabi-v7a ends up first, so armeabi-v7a/ is used. Entries equal to x86
            // are dropped too.
            abis = new CopyOnWriteArrayList<String>(Build.SUPPORTED_ABIS);

            for (String abi : abis) {
                if (abi.equals(corruptedAbi)) {
                    abis.remove(abi);
                }
                if (abi.equals("x86")) {
                    abis.remove(abi);
                }
            }
        } else {
            // Before Lollipop only the two legacy ABI fields exist; the same filters for the
            // failing ABI and x86 apply.
            String[] cpuAbis = new String[] { Build.CPU_ABI, Build.CPU_ABI2 };
            abis = new CopyOnWriteArrayList<String>(cpuAbis);

            for (String abi : abis) {
                if (abi.equals(corruptedAbi)) {
                    abis.remove(abi);
                }
                if (abi.equals("x86")) {
                    abis.remove(abi);
                }
            }
        }

        String abiString = "";
        // Falls back to armeabi/ when every candidate was removed or the first one is blank.
        if (!abis.isEmpty() && !TextUtils.isEmpty(abis.get(0))) {
            abiString = abis.get(0) + "/";
        } else {
            abiString = "armeabi/";
        }

        // Asset Lib Path.
        libraryPath = abiString + libraryName;

        // Overwrites the internal copy with the chosen ABI's asset; success is judged only by the
        // load below.
        FileUtils.copyAsset(context, libraryPath, internalLibraryPath + libraryName);

        try {
            System.load(context.getFilesDir().getAbsolutePath() + internalLibraryPath + libraryName);
        } catch (UnsatisfiedLinkError e) {
            CrashLogger.error(e.toString());
            return false;
        }
        return true;
    }

    /**
     * For armeabi, armeabi-v7a and arm64-v8a in turn, deletes the working file, copies that ABI's
     * asset there, hashes it and records the hash. If two assets share a hash, the map keeps the
     * ABI name written last. The working file is removed at the end, so loadAbiLibrary must copy
     * again before it loads.
     */
    private void extractAbiCandidates(Context context, String internalLibraryPath, String libraryName) {

        String path = internalLibraryPath + libraryName;
        String workingDirectory = context.getFilesDir().getAbsolutePath() + internalLibraryPath + libraryName;

        // armeabi
        FileUtils.deleteFile(new File(workingDirectory));
        FileUtils.copyAsset(context, "armeabi/" + libraryName, path);
        String hash = CrashUtils.computeFileHash(new File(workingDirectory));
        this.abiByHash.put(hash, "armeabi");

        // armeabi-v7a
        FileUtils.deleteFile(new File(workingDirectory));
        FileUtils.copyAsset(context, "armeabi-v7a/" + libraryName, internalLibraryPath + libraryName);
        hash = CrashUtils.computeFileHash(new File(workingDirectory));
        this.abiByHash.put(hash, "armeabi-v7a");

        // arm64-v8a
        FileUtils.deleteFile(new File(workingDirectory));
        FileUtils.copyAsset(context, "arm64-v8a/" + libraryName, internalLibraryPath + libraryName);
        hash = CrashUtils.computeFileHash(new File(workingDirectory));
        this.abiByHash.put(hash, "arm64-v8a");

        // Delete unnecessary file.
        FileUtils.deleteFile(new File(workingDirectory));
    }

    public native boolean RegisterForNativeCrash(String path);

    /**
     * Forwards only when a valid listener is set and the dump file exists; otherwise the report is
     * logged and dropped.
     */
    public void onNativeCrashReport(String path, int tag) {
        CrashLogger.info("onNativeCrashReport Called - path : " + path + " / tag : " + tag);
        if (ComponentValidator.isValid(this.listener) && !TextUtils.isEmpty(path) && new File(path).exists()) {
            this.listener.reportNdkCrash(path, tag);
        } else {
            CrashLogger.error("onNativeCrashReport Skip : NDK Crash Dump File is not available");
        }
    }

    void setListener(ExceptionHandlerComponent listener) {
        this.listener = listener;
    }
}
