/*
 * Bridges a native layer to Android short-range transports (NFC, classic Bluetooth, Bluetooth Low
 * Energy) through one lazily created shared instance whose static Jni* methods forward to instance
 * methods. Callers run init first, then setServiceName and setActionDuration, then selectMode,
 * which stops any running work and picks a worker, then a start call. Most modes use a single
 * worker held in mWorker. MODE_ADVERTISE_AND_SCAN instead runs an advertiser and a scanner
 * together and starts them only after the Bluetooth enable request comes back through
 * onActivityResult. Worker events reach native code through the native methods, queued onto the GL
 * thread when a GLSurfaceView is set.
 */
package kr.co.seltetro.ShortRangeCommunications;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;

import kr.co.seltetro.ShortRangeCommunications.bluetooth.LowEnergy.BluetoothLowEnergyAdvertiser;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.LowEnergy.BluetoothLowEnergyScanner;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothManager;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.classic.ClassicBluetoothAdvertiser;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.classic.ClassicBluetoothAdvertiserWithBLE;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.classic.ClassicBluetoothScanner;
import kr.co.seltetro.ShortRangeCommunications.nfc.N2NFCAdvertiser;
import kr.co.seltetro.ShortRangeCommunications.nfc.N2NFCManager;
import kr.co.seltetro.ShortRangeCommunications.nfc.N2NFCScanner;

public class ShortRangeCommunicationsManager {

    // Mode
    public static final int MODE_NONE = -1;
    /**
     * Advertise modes are handled by selectMode only from 1 to 4; the bare MODE_ADVERTISE (0),
     * like MODE_NONE, falls to the default case and clears the worker.
     */
    public static final int MODE_ADVERTISE = 0;
    public static final int MODE_ADVERTISE_NFC = 1;
    public static final int MODE_ADVERTISE_CLASSIC = 2;
    public static final int MODE_ADVERTISE_LOW_ENERGY = 3;
    public static final int MODE_ADVERTISE_CLASSIC_WITH_BLE = 4;

    public static final int MODE_SCAN = 100;
    /**
     * Scan modes are offset from MODE_SCAN, giving 101 for classic and 102 for Low Energy;
     * MODE_SCAN itself (100) is not a case in selectMode.
     */
    public static final int MODE_SCAN_CLASSIC = MODE_SCAN+1;
    public static final int MODE_SCAN_LOW_ENERGY = MODE_SCAN+2;

    /**
     * Selects the combined path that uses mWorkerAdvertising and mWorkerScan instead of mWorker.
     */
    public static final int MODE_ADVERTISE_AND_SCAN = 204;

    /**
     * Used as the request code for the Bluetooth enable intent, so onActivityResult can recognise
     * that answer.
     */
    public static final int MODE_BLUETOOTH_ENABLE = 4096;

    // --------------------
    //    JNI FUNCTIONS
    // --------------------
    public static boolean JniIsSupportedBluetooth() {
        // Each Jni* entry point goes through getInstance, so calling one before init returns the
        // default false flags or acts on null workers rather than failing.
        return getInstance().isSupportedBluetooth();
    }

    public static boolean JniIsSupportedBluetoothLowEnergy() {
        return getInstance().isSupportedBluetoothLowEnergy();
    }

    public static boolean JniIsSupportedScanBluetoothLowEnergy() {
        return getInstance().isSupportedScanBluetoothLowEnergy();
    }

    public static boolean JniIsSupportedAdvertiseBluetoothLowEnergy() {
        return getInstance().isSupportedAdvertiseBluetoothLowEnergy();
    }

    public static boolean JniIsSupportedNFC() {
        return getInstance().isSupportedNFC();
    }

    /**
     * Returns the last NFC payload stored by the scanner callback, or "" when none is held.
     */
    public static String JniGetNFCPayload() {
        return getInstance().getNFCPayload();
    }

    public static void JniRemoveNFCPayload() {
        getInstance().removeNFCPayload();
    }

    /**
     * Stops all current work before choosing the new worker; service name and duration must
     * already be set, because selectMode copies them into the worker.
     */
    public static void JniSelectMode(int _mode) {
        getInstance().selectMode(_mode);
    }

    /**
     * Only stores the name; a worker picks it up the next time selectMode runs.
     */
    public static void JniSetServiceName(String _serviceName) {
        getInstance().setServiceName(_serviceName);
    }

    public static void JniSetActionDuration(int _sec) {
        getInstance().setActionDuration(_sec);
    }

    public static void JniStop() {
        getInstance().stop();
    }

    public static void JniStartScan() {
        getInstance().startScan();
    }

    /**
     * Only has an effect when the worker chosen by selectMode is an advertiser.
     */
    public static void JniStartAdvertising(String _data) {
        getInstance().startAdvertising(_data);
    }

    /**
     * Requires the combined mode to have been selected and an activity to be set; the data is
     * started later, from onActivityResult.
     */
    public static void JniStartAdvertisingAndScan(String _data) {
        getInstance().startAdvertisingAndScan(_data);
    }

    public static boolean JniCheckAccessCoarseLocationPermission(){
        return getInstance().checkAccessCoarseLocationPermission();
    }

    public static boolean JniStartAppSettingsConfigActivity(){
        return getInstance().startAppSettingsConfigActivity();
    }

    // --------------------
    //    NATIVE FUNCTIONS
    // --------------------

    public static native void nativeBluetoothDenied();
    /**
     * Implemented in native code; the callbacks below call these either directly or queued onto
     * the GL thread.
     */
    public static native void nativeNeverAskPermissionAccessCoarseLocation();
    public static native void nativeScannedPayload(String _receivedPayload);
    public static native void nativeOnStop();
    public static native void nativeOnStart();

    // --------------------

    private static ShortRangeCommunicationsManager mInstance = null;
    /**
     * Needed to launch the Bluetooth enable and app settings screens; set by the long init or
     * setActivity.
     */
    private Activity mActivity = null;
    private Context mContext = null;
    /**
     * Handed to every worker constructor.
     */
    private Handler mHandler = null;
    /**
     * When set, native callbacks are queued to its render thread; when null they run on the thread
     * that raised the event.
     */
    private GLSurfaceView mGLSurfaceView = null;
    private N2BluetoothManager mN2BluetoothManager = null;
    private N2NFCManager mN2NFCManager = null;
    private String mServiceName = "";
    /**
     * Stays -1 until set and is passed to workers unchanged.
     */
    private int mActionDuration = -1;
    /**
     * Lets the activity and permission results be sent to the combined workers or to mWorker.
     */
    private int mMode = MODE_NONE;
    private N2NFCScanner mN2NFCScanner = null;
    /**
     * Holds only the latest NFC payload: a new scan overwrites it and removeNFCPayload clears it.
     */
    private String mNFCPayload = null;
    /**
     * Holds the data between the enable request in startAdvertisingAndScan and the start in
     * onActivityResult.
     */
    private String mStringAdvertising = "";

    /**
     * Single worker for every mode except MODE_ADVERTISE_AND_SCAN; null when the mode is
     * unsupported or unhandled.
     */
    private ShortRangeCommunicationsBase mWorker = null;
    /**
     * Callback captured by each worker when it is built; changing it later does not affect a
     * worker that is reused.
     */
    private ShortRangeCommunicationsInterface mCurrentShortRangeCommunicationsInterface = null;

    // support
    private boolean mIsSupportedBluetooth = false;
    /**
     * The support flags stay false until init fills them; they decide whether the generate methods
     * build a worker at all.
     */
    private boolean mIsSupportedBluetoothLowEnergy = false;
    private boolean mIsSupportedScanBluetoothLowEnergy = false;
    private boolean mIsSupportedAdvertiseBluetoothLowEnergy = false;
    private boolean mIsSupportedNFC = false;

    /**
     * NFC reads are stored for polling through getNFCPayload instead of being pushed to native
     * code.
     */
    private N2NFCScanner.N2NFCScannerInterface mN2NFCScannerInterface = new N2NFCScanner.N2NFCScannerInterface() {

        @Override
        public void scannedPayload(final String _receivedPayload) {
            // 여기들어오면 nfc 수신됨
            mNFCPayload = _receivedPayload;
        }

    };

    /**
     * Default callback for single workers: it forwards every event one to one to native code.
     */
    private ShortRangeCommunicationsInterface mShortRangeCommunicationsInterface = new ShortRangeCommunicationsInterface(){

        @Override
        public void scannedPayload(final String _receivedPayload) {
            // Without a GL view the native call runs on the caller's thread; with one, it is
            // queued onto the GL thread.
            if (null == mGLSurfaceView) {
                ShortRangeCommunicationsManager.nativeScannedPayload(_receivedPayload);
            }
            else {
                mGLSurfaceView.queueEvent(new Runnable(){
                    @Override
                    public void run() {
                        ShortRangeCommunicationsManager.nativeScannedPayload(_receivedPayload);
                    }
                });
            }
        }

        @Override
        public void onStop() {
            if (null == mGLSurfaceView) {
                ShortRangeCommunicationsManager.nativeOnStop();
            }
            else {
                mGLSurfaceView.queueEvent(new Runnable(){
                    @Override
                    public void run() {
                        ShortRangeCommunicationsManager.nativeOnStop();
                    }
                });
            }
        }

        @Override
        public void onStart() {
            if (null == mGLSurfaceView) {
                ShortRangeCommunicationsManager.nativeOnStart();
            }
            else {
                mGLSurfaceView.queueEvent(new Runnable(){
                    @Override
                    public void run() {
                        ShortRangeCommunicationsManager.nativeOnStart();
                    }
                });
            }
        }

    };

    /**
     * Workers for the combined mode; they are built once and reused across later selectMode calls.
     */
    private ClassicBluetoothAdvertiserWithBLE mWorkerAdvertising = null;
    private ClassicBluetoothScanner mWorkerScan = null;
    /**
     * Track which half of the combined mode is running, so the two callbacks below report one
     * start and one stop for the pair.
     */
    private boolean mStateAdvertising = false;
    private boolean mStateScan = false;

    /**
     * Advertiser callback for the combined mode; payloads pass straight through, while start and
     * stop are merged with the scanner's state.
     */
    private ShortRangeCommunicationsInterface cb_advr = new ShortRangeCommunicationsInterface(){

        @Override
        public void scannedPayload(final String _receivedPayload) {
            if (null == mGLSurfaceView) {
                ShortRangeCommunicationsManager.nativeScannedPayload(_receivedPayload);
            }
            else {
                mGLSurfaceView.queueEvent(new Runnable(){
                    @Override
                    public void run() {
                        ShortRangeCommunicationsManager.nativeScannedPayload(_receivedPayload);
                    }
                });
            }
        }

        @Override
        public void onStop() {
            // Native stop fires only once both halves are down: if the scanner still runs, nothing
            // is reported here and cb_scan reports it later.
            mStateAdvertising = false;
            if (false == mStateScan) {
                if (null == mGLSurfaceView) {
                    ShortRangeCommunicationsManager.nativeOnStop();
                }
                else {
                    mGLSurfaceView.queueEvent(new Runnable(){
                        @Override
                        public void run() {
                            ShortRangeCommunicationsManager.nativeOnStop();
                        }
                    });
                }
            }
        }

        @Override
        public void onStart() {
            // Native start fires only when the second half comes up: for example, advertising
            // starts first with mStateScan false, so nothing is sent, then cb_scan sees
            // mStateAdvertising true and sends the one nativeOnStart.
            mStateAdvertising = true;
            if (mStateScan) {
                if (null == mGLSurfaceView) {
                    ShortRangeCommunicationsManager.nativeOnStart();
                }
                else {
                    mGLSurfaceView.queueEvent(new Runnable(){
                        @Override
                        public void run() {
                            ShortRangeCommunicationsManager.nativeOnStart();
                        }
                    });
                }
            }
        }

    };

    /**
     * Scanner counterpart of cb_advr, using the same merging of the two state flags.
     */
    private ShortRangeCommunicationsInterface cb_scan = new ShortRangeCommunicationsInterface(){

        @Override
        public void scannedPayload(final String _receivedPayload) {
            if (null == mGLSurfaceView) {
                ShortRangeCommunicationsManager.nativeScannedPayload(_receivedPayload);
            }
            else {
                mGLSurfaceView.queueEvent(new Runnable(){
                    @Override
                    public void run() {
                        ShortRangeCommunicationsManager.nativeScannedPayload(_receivedPayload);
                    }
                });
            }
        }

        @Override
        public void onStop() {
            // Mirrors the advertiser stop: nativeOnStop is sent only when advertising is also
            // down.
            mStateScan = false;
            if (false == mStateAdvertising) {
                if (null == mGLSurfaceView) {
                    ShortRangeCommunicationsManager.nativeOnStop();
                }
                else {
                    mGLSurfaceView.queueEvent(new Runnable(){
                        @Override
                        public void run() {
                            ShortRangeCommunicationsManager.nativeOnStop();
                        }
                    });
                }
            }
        }

        @Override
        public void onStart() {
            mStateScan = true;
            if (mStateAdvertising) {
                if (null == mGLSurfaceView) {
                    ShortRangeCommunicationsManager.nativeOnStart();
                }
                else {
                    mGLSurfaceView.queueEvent(new Runnable(){
                        @Override
                        public void run() {
                            ShortRangeCommunicationsManager.nativeOnStart();
                        }
                    });
                }
            }
        }

    };

    /**
     * Private so that every caller shares the one instance from getInstance.
     */
    private ShortRangeCommunicationsManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static ShortRangeCommunicationsManager getInstance() {
        if ( mInstance == null ) {
            mInstance = new ShortRangeCommunicationsManager();
        }
        return mInstance;
    }

    /**
     * Short form: Bluetooth on, NFC off and no activity, so startAdvertisingAndScan and the
     * settings screen need setActivity first.
     */
    public void init(Context _context, Handler _handler) {
        init(_context, _handler, null, true, false);
    }

    public void init(Context _context, Handler _handler, Activity _activity, boolean _isUsingBluetooth, boolean _isUsingNFC) {

        // A null context leaves every field as it was, so all support flags remain false.
        if (null != _context) {
            mContext = _context;
            mHandler = _handler;
            mActivity = _activity;

            // mN2BluetoothManager stays null when Bluetooth is not used, which also turns
            // onActivityResult and onRequestPermissionsResult into no-ops.
            if (true == _isUsingBluetooth) {
                mN2BluetoothManager = N2BluetoothManager.getInstance();
                mN2BluetoothManager.init(mContext);

                mIsSupportedBluetooth = mN2BluetoothManager.isSupportedBluetooth();
                mIsSupportedBluetoothLowEnergy = mN2BluetoothManager.isSupportedBluetoothLowEnergy();
                mIsSupportedScanBluetoothLowEnergy = mN2BluetoothManager.isSupportedScanBluetoothLowEnergy();
                mIsSupportedAdvertiseBluetoothLowEnergy = mN2BluetoothManager.isSupportedAdvertiseBluetoothLowEnergy();
            }
            else {
                mIsSupportedBluetooth = false;
                mIsSupportedBluetoothLowEnergy = false;
                mIsSupportedScanBluetoothLowEnergy = false;
                mIsSupportedAdvertiseBluetoothLowEnergy = false;

            }

            // NFC support is read only when NFC use is requested; otherwise it is forced false.
            if (true == _isUsingNFC) {
                mN2NFCManager = N2NFCManager.getInstance();
                mN2NFCManager.init(mContext);
                mIsSupportedNFC = mN2NFCManager.isSupportedNFC();
            }
            else {
                mIsSupportedNFC = false;
            }

            // The NFC scanner exists only on supported devices; onNewIntent checks both the flag
            // and the object.
            if (mIsSupportedNFC == true) {
                mN2NFCScanner = new N2NFCScanner();
                mN2NFCScanner.setN2NFCScannerInterface(mN2NFCScannerInterface);
            }

            // Resets the worker callback to the default on every successful init.
            setShortRangeCommunicationsInterface(mShortRangeCommunicationsInterface);
        }

    }

    public void setActivity( Activity _activity ) {
        mActivity = _activity;
    }
    public Activity getActivity() {
        return mActivity;
    }
    /**
     * Set this before events arrive so native callbacks run on the GL thread.
     */
    public void setGLSurfaceView(GLSurfaceView glSurfaceView){
        mGLSurfaceView = glSurfaceView;
    }

    /**
     * Passing null restores the default forwarding callback instead of storing null.
     */
    public void setShortRangeCommunicationsInterface(ShortRangeCommunicationsInterface _shortRangeCommunicationsInterface) {
        if (null == _shortRangeCommunicationsInterface) {
            mCurrentShortRangeCommunicationsInterface = mShortRangeCommunicationsInterface;
        }
        else {
            mCurrentShortRangeCommunicationsInterface =  _shortRangeCommunicationsInterface;
        }
    }

    public void setServiceName( String serviceName ){
        mServiceName = serviceName;
    }

    /**
     * Like the service name, this reaches a worker only through selectMode.
     */
    public void setActionDuration( int actionDuration ){
        mActionDuration = actionDuration;
    }
    /**
     * Stops the single worker and both combined workers, whichever exist, so a switch between the
     * two paths leaves nothing running.
     */
    public void stop(){

        if (null != mWorker) {
            mWorker.stop();
        }

        if (null != mWorkerAdvertising) {
            mWorkerAdvertising.stop();
        }

        if (null != mWorkerScan) {
            mWorkerScan.stop();
        }

    }
    /**
     * Does nothing unless the selected worker is a scanner; an advertiser or a null worker is
     * ignored.
     */
    public void startScan(){

        // scan start
        if (null != mWorker) {
            if (mWorker instanceof ShortRangeCommunicationsScannerBase) {
                ((ShortRangeCommunicationsScannerBase)mWorker).start();
            }
        }

    }




    /**
     * Does nothing unless the selected worker is an advertiser.
     */
    public void startAdvertising( String _data){

        if (null != mWorker) {
            if (mWorker instanceof ShortRangeCommunicationsAdvertiserBase) {
                ((ShortRangeCommunicationsAdvertiserBase)mWorker).start(_data);
            }
        }
    }

    public void startAdvertisingAndScan( String _data){

        // Both combined workers must exist, which happens only after
        // selectMode(MODE_ADVERTISE_AND_SCAN) on a Bluetooth-capable device.
        if ( mWorkerScan != null && mWorkerAdvertising != null) {
            mStringAdvertising = _data;
            Intent enableBToothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The answer arrives in onActivityResult with request code MODE_BLUETOOTH_ENABLE, and
            // that is where the two workers start.
            mActivity.startActivityForResult( enableBToothIntent, MODE_BLUETOOTH_ENABLE);
        }

    }

    /**
     * Runtime permissions exist from API 23, so older devices always report true; the SDK check
     * guards checkSelfPermission, which is why the NewApi lint warning is suppressed. Needs
     * mContext from init.
     */
    @SuppressLint("NewApi")
    public boolean checkAccessCoarseLocationPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            final int hasAccessCoarseLocation = mContext.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
            if (hasAccessCoarseLocation != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public void selectMode( int _mode ){

        // The mode is stored even when no worker can be built for it, because result routing
        // depends on it.
        mMode = _mode;

        // clear current action
        stop();

        // Each generate method returns null when the transport is unsupported, leaving mWorker
        // null so later start calls do nothing.
        switch(_mode){
            case MODE_ADVERTISE_NFC:{
                // advertise Via NFC
                mWorker = generateAdvertiserNFC();
            }break;
            case MODE_ADVERTISE_CLASSIC:{
                // advertise Via Bluetooth Classic
                mWorker = generateAdvertiserClassicBluetooth();
            } break;
            case MODE_ADVERTISE_CLASSIC_WITH_BLE:{
                // advertise Via Bluetooth Classic & Advertise Via Bluetooth Low Energy
                mWorker = generateAdvertiserBluetoothClassicWithBLE();
            } break;
            case MODE_ADVERTISE_LOW_ENERGY:{
                // advertise Via Bluetooth Low Energy
                mWorker = generateAdvertiserBluetoothLowEnergy();
            } break;
            case MODE_SCAN_CLASSIC:{
                // scan Via Bluetooth Classic
                mWorker = generateScannerClassicBluetooth();
            } break;
            case MODE_SCAN_LOW_ENERGY:{
                // scan Via Bluetooth Low Energy
                mWorker = generateScannerBluetoothLowEnergy();
            } break;
            case MODE_ADVERTISE_AND_SCAN:{
                // Returns early without touching mWorker; the earlier single worker, already
                // stopped, stays referenced and is stopped again by later stop calls.
                boolean ret = generateAdvertiserAndScanner();
                if (true == ret) {
                    if (null != mWorkerAdvertising) {
                        mWorkerAdvertising.setServiceName( mServiceName );
                        mWorkerAdvertising.setActionDuration( mActionDuration );
                    }

                    if (null != mWorkerScan) {
                        mWorkerScan.setServiceName( mServiceName );
                        mWorkerScan.setActionDuration( mActionDuration );
                    }
                }

            } return;
            // Unlisted values, including MODE_NONE, MODE_ADVERTISE and MODE_SCAN, clear the
            // worker.
            default:{
                mWorker = null;
            } break;
        }

        // Settings are pushed on every selection, including when a worker of the same type is
        // reused.
        if (null != mWorker) {
            mWorker.setServiceName( mServiceName );
            mWorker.setActionDuration( mActionDuration );
        }
    }

    /**
     * The empty string, never null, tells the native side that no payload is waiting.
     */
    public String getNFCPayload() {

        return ( (null == mNFCPayload) ? "" : mNFCPayload );
    }

    public void removeNFCPayload() {

        mNFCPayload = null;
    }

    /**
     * Opens this app's system details screen so a permission that can no longer be asked for can
     * be granted by hand; returns false when no activity is set.
     */
    public boolean startAppSettingsConfigActivity() {
        boolean ret = false;

        if (null != mActivity) {
            String packageName = mActivity.getPackageName();

            if (null != packageName) {
                Intent i = new Intent();
                i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.setData(Uri.parse("package:" + packageName));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                mActivity.startActivity(i);
                ret = true;
            }

        }

        return ret;
    }

    /**
     * Each generate method reuses mWorker when it already has the wanted type, already stopped by
     * selectMode, and otherwise builds a new one with the current callback.
     */
    private ShortRangeCommunicationsBase generateAdvertiserNFC() {

        ShortRangeCommunicationsBase base = null;

        if (true == mIsSupportedNFC) {
            if ( (mWorker != null) && (mWorker instanceof N2NFCAdvertiser)  ) {
                base = mWorker;
            }
            else {
                base = new N2NFCAdvertiser(mContext, mHandler, mCurrentShortRangeCommunicationsInterface);
            }
        }

        return base;
    }

    private ShortRangeCommunicationsBase generateAdvertiserClassicBluetooth(){
        ShortRangeCommunicationsBase base = null;

        if (true == mIsSupportedBluetooth) {
            if ( (mWorker != null) && (mWorker instanceof ClassicBluetoothAdvertiser)  ) {
                base = mWorker;
            }
            else {
                base = new ClassicBluetoothAdvertiser(mContext, mHandler, mCurrentShortRangeCommunicationsInterface);
            }
        }
        return base;
    }

    private ShortRangeCommunicationsBase generateAdvertiserBluetoothLowEnergy(){
        ShortRangeCommunicationsBase base = null;

        if (true == mIsSupportedAdvertiseBluetoothLowEnergy) {
            if( (mWorker != null) && (mWorker instanceof BluetoothLowEnergyAdvertiser) ){
                base = mWorker;
            }
            else {
                base = new BluetoothLowEnergyAdvertiser(mContext, mHandler, mCurrentShortRangeCommunicationsInterface);
            }
        }
        return base;
    }

    private ShortRangeCommunicationsBase generateAdvertiserBluetoothClassicWithBLE(){
        ShortRangeCommunicationsBase base = null;
        if (true == mIsSupportedBluetooth) {
            if( (mWorker != null) && (mWorker instanceof ClassicBluetoothAdvertiserWithBLE) ){
                base = mWorker;
            }
            else {
                // The Low Energy advertise flag tells the combined advertiser whether it can also
                // advertise over Low Energy.
                base = new ClassicBluetoothAdvertiserWithBLE(mContext, mHandler, mCurrentShortRangeCommunicationsInterface, mIsSupportedAdvertiseBluetoothLowEnergy);
            }
        }

        return base;
    }

    private ShortRangeCommunicationsBase generateScannerClassicBluetooth(){
        ShortRangeCommunicationsBase base = null;

        if (true == mIsSupportedBluetooth) {
            if( (mWorker != null) && (mWorker instanceof ClassicBluetoothScanner) ){
                base = mWorker;
            }
            else {
                base = new ClassicBluetoothScanner(mContext, mHandler, mCurrentShortRangeCommunicationsInterface);
            }
        }
        return base;
    }

    private ShortRangeCommunicationsBase generateScannerBluetoothLowEnergy(){
        ShortRangeCommunicationsBase base = null;

        if (true == mIsSupportedScanBluetoothLowEnergy) {
            if( (mWorker != null) && (mWorker instanceof BluetoothLowEnergyScanner) ){
                base = mWorker;
            }
            else {
                base = new BluetoothLowEnergyScanner(mContext, mHandler, mCurrentShortRangeCommunicationsInterface);
            }
        }
        return base;
    }

    /**
     * Returns true when both combined workers exist, built now or reused; on a device without
     * Bluetooth it returns false and builds nothing.
     */
    private boolean generateAdvertiserAndScanner(){
        boolean ret = false;

        if (true == mIsSupportedBluetooth) {
            if( (mWorkerAdvertising != null)
                    && (mWorkerScan != null)
                    ){
                ret = true;
            }
            else {
                // These workers get cb_advr and cb_scan, not the current callback, so start and
                // stop are merged for the pair.
                mWorkerAdvertising = new ClassicBluetoothAdvertiserWithBLE(mContext, mHandler, cb_advr, mIsSupportedAdvertiseBluetoothLowEnergy);
                if (mWorkerAdvertising != null) {
                    mWorkerScan = new ClassicBluetoothScanner(mContext, mHandler, cb_scan);
                    if (mWorkerScan != null) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }



    public boolean isSupportedBluetooth() {
        return mIsSupportedBluetooth;
    }

    public boolean isSupportedBluetoothLowEnergy() {

        return mIsSupportedBluetoothLowEnergy;
    }

    public boolean isSupportedScanBluetoothLowEnergy() {
        return mIsSupportedScanBluetoothLowEnergy;
    }

    public boolean isSupportedAdvertiseBluetoothLowEnergy() {
        return mIsSupportedAdvertiseBluetoothLowEnergy;
    }


    public boolean isSupportedNFC() {
        return mIsSupportedNFC;
    }

    /**
     * Passes the intent to the NFC scanner, whose callback stores any payload for getNFCPayload.
     */
    public void onNewIntent(final Intent intent) {
        if (true == mIsSupportedNFC) {
            if (null != mN2NFCScanner) {
                mN2NFCScanner.onNewIntent(intent);
            }
        }
    }


    /**
     * Handles only the Bluetooth enable result itself; a refused discoverable request stops the
     * combined workers, and every other code goes to N2BluetoothManager with the worker or workers
     * for the current mode.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        if (null != mN2BluetoothManager) {
            if ( MODE_BLUETOOTH_ENABLE == requestCode ) {
                // -1 is Activity.RESULT_OK: both combined workers start, the advertiser with the
                // data kept from startAdvertisingAndScan.
                if ( -1 == resultCode ){
                    if (null != mWorkerAdvertising) {
                        mWorkerAdvertising.start(mStringAdvertising);
                    }

                    if (null != mWorkerScan) {
                        mWorkerScan.start();
                    }
                }
                else {
                    if (null == mGLSurfaceView) {
                        nativeBluetoothDenied();
                    }
                    else {
                        mGLSurfaceView.queueEvent(new Runnable(){
                            @Override
                            public void run() {
                                nativeBluetoothDenied();
                            }

                        });
                    }
                }
            }
            else if (N2BluetoothManager.REQUEST_DISCOVERABLE == requestCode && resultCode <= 0) {

                // A result code of zero or less on the discoverable request stops both halves and
                // reports the denial to native code.
                if (null != mWorkerAdvertising) {
                    mWorkerAdvertising.stop();
                }

                if (null != mWorkerScan) {
                    mWorkerScan.stop();
                }

                if (null == mGLSurfaceView) {
                    nativeBluetoothDenied();
                }
                else {
                    mGLSurfaceView.queueEvent(new Runnable(){
                        @Override
                        public void run() {
                            nativeBluetoothDenied();
                        }
                    });
                }

            }
            else {

                // In the combined mode each worker gets the result in turn; otherwise the single
                // worker, which may be null, is passed.
                if (MODE_ADVERTISE_AND_SCAN == mMode) {
                    if (null != mWorkerAdvertising) {
                        mN2BluetoothManager.onActivityResult(requestCode, resultCode, data, mWorkerAdvertising);
                    }

                    if (null != mWorkerScan) {
                        mN2BluetoothManager.onActivityResult(requestCode, resultCode, data, mWorkerScan);
                    }
                }
                else {
                    mN2BluetoothManager.onActivityResult(requestCode, resultCode, data, mWorker);
                }

            }
        }
    }

    /**
     * Routes permission answers the same way as the other activity results, and does nothing when
     * Bluetooth was not set up in init.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){

        if (null != mN2BluetoothManager) {

            if (MODE_ADVERTISE_AND_SCAN == mMode) {
                if (null != mWorkerAdvertising) {
                    mN2BluetoothManager.onRequestPermissionsResult(requestCode, permissions, grantResults, mWorkerAdvertising);
                }

                if (null != mWorkerScan) {
                    mN2BluetoothManager.onRequestPermissionsResult(requestCode, permissions, grantResults, mWorkerScan);
                }
            }
            else {
                mN2BluetoothManager.onRequestPermissionsResult(requestCode, permissions, grantResults, mWorker);
            }
        }

    }


}
