/*
 * Sends a small UDP heartbeat packet on a repeating timer while the app's activities are in the
 * foreground. start reads a "host,port,interval" setting, and startHeartbeat resolves the host.
 * initSocket then builds a JSON payload and one reusable DatagramPacket, and the packet is
 * scheduled for repeated sending. The activity lifecycle callbacks restart the heartbeat on resume
 * and halt it on pause, using the resumed flag so that a stop or destroy arriving after another
 * activity's resume does not kill the new heartbeat. stopTimer cancels the timer and closes the
 * socket, so every restart builds a fresh Timer and socket.
 */
package net.zalvovan.crash.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

class HeartbeatComponent extends BaseComponent implements Application.ActivityLifecycleCallbacks
{
    private CrashCoreComponent config;

    /**
     * Starts non-null so the first startHeartbeat can schedule on it directly. A cancelled Timer
     * cannot accept new tasks, so stopTimer nulls it and startHeartbeat creates a replacement.
     */
    private Timer timer = new Timer();
    private DatagramSocket socket;

    private String host;
    /**
     * Stays -1 until initSocket accepts a non-negative port.
     */
    private int port = -1;
    private long interval = 5000;
    private String clientId;
    private String osName;
    private String isoCity;
    private String countryCode;
    private String appVersionName;
    private String payload = "[]";
    private InetAddress address = null;
    private DatagramPacket packet = null;
    /**
     * True between an activity's resume and its pause. The stop and destroy callbacks read it to
     * tell whether another activity has already taken over the foreground.
     */
    private boolean resumed = false;

    /**
     * Rejects a null context or a config that ComponentValidator does not accept, so start can
     * rely on config being usable.
     */
    HeartbeatComponent(Context context, CrashCoreComponent config) throws Exception
    {
        if (context == null || !ComponentValidator.isValid(config))
        {
            throw new Exception("Invalid construct arguments.");
        }

        this.context = context;
        this.config = config;
    }

    public void start()
    {
        try
        {
            // A second start on an enabled component would schedule another task on the live
            // timer, so the component is stopped instead.
            if (this.isEnabled())
            {
                CrashLogger.error("Exception occurred during HeartbeatComponent initializing. Exception Message : Already enabled component.");
                this.stop();
                return;
            }

            // For example "h,7000,5000" splits into three parts: host "h", port 7000 and interval
            // 5000 ms. Fewer than three parts, including the empty default, takes the error
            // branch.
            String[] hostInfo = this.config.getParam("heartbeat_url", "").split(",");
            if (hostInfo.length > 2)
            {
                String url = hostInfo[0];
                int port = Integer.parseInt(hostInfo[1]);
                long interval = Long.parseLong(hostInfo[2]);
                // Timer rejects a non-positive period, so zero or negative values are treated as
                // the feature being off.
                if (interval > 0)
                {
                    if (this.startHeartbeat(url, port, interval))
                    {
                        this.registerActivityCallbacks();
                        // started is still false during the startHeartbeat call above, so the
                        // stopTimer call inside it does nothing on this first run.
                        this.started.set(true);
                        CrashLogger.info(HeartbeatComponent.class.getSimpleName() + " :::: Initializing Successfully Completed :::: Is heartbeating : " + this.isHeartbeating());
                    }
                    else
                    {
                        CrashLogger.error("Exception occurred during HeartbeatComponent initializing. Exception Message : Cannot start Heartbeat because of invalid data.");
                        this.stop();
                    }
                }
                else
                {
                    CrashLogger.error("Exception occurred during HeartbeatComponent initializing. Exception Message : Cannot start Heartbeat because that function OFF or invalid data from gmc2");
                    this.stop();
                }
            }
            else
            {
                CrashLogger.error("Exception occurred during HeartbeatComponent initializing. Exception Message : Cannot start Heartbeat because that function OFF or invalid data from gmc2");
                this.stop();
            }
        } catch (Exception e)
        {
            CrashLogger.error("Exception occurred during HeartbeatComponent initializing. Exception Message : " + e.getMessage());
            this.stop();
        }
    }

    public void stop()
    {
        this.stopTimer();
        this.started.set(false);
    }

    boolean isHeartbeating()
    {
        // Depends on timer being non-null, which is false between stopTimer and the next
        // successful startHeartbeat.
        return this.isEnabled() && this.timer != null;
    }

    private void registerActivityCallbacks()
    {
        // ActivityLifecycleCallbacks exist from API level 14. With any context other than an
        // Activity or Application, no callbacks are registered and the heartbeat runs until stop.
        if (14 <= Build.VERSION.SDK_INT)
        {
            if (this.context instanceof Activity)
            {
                ((Activity) this.context).getApplication().registerActivityLifecycleCallbacks(this);
            }
            else if (this.context instanceof Application)
            {
                ((Application) this.context).registerActivityLifecycleCallbacks(this);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        if (!this.isEnabled())
            return;
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        if (!this.isEnabled())
            return;
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        if (!this.isEnabled())
            return;

        this.resumed = true;

        // Reuses the host, port and interval saved by the last initSocket. The saved host is the
        // resolved address string, which is resolved again here.
        this.startHeartbeat(this.host, this.port, this.interval);
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        if (!this.isEnabled())
            return;

        this.resumed = false;

        this.stopTimer();
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        // On an activity switch, Android calls A.onPause, then B.onResume, then A.onStop. A true
        // resumed flag here means B is in front, so the timer must keep running.
        if (!this.isEnabled() || this.resumed)
            return;

        this.stopTimer();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
        if (!this.isEnabled())
            return;
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        if (!this.isEnabled() || this.resumed)
            return;

        this.stopTimer();
    }

    /**
     * Saves the target and config values and serializes the payload once. It then prepares a
     * socket and a packet that the timer task resends unchanged on every tick.
     */
    private boolean initSocket(String host, int port, long interval, String userName)
    {
        boolean result = false;
        try
        {
            // On empty host or userName, or a negative port, no field is changed and false is
            // returned.
            if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(userName) && 0 <= port)
            {
                this.host = host;
                this.port = port;
                this.interval = interval;
                this.clientId = this.config.getClientId();

                this.osName = "android";
                this.isoCity = this.config.getIsoCity();
                this.countryCode = this.config.getCountryCode();
                this.appVersionName = this.config.getAppVersionName();

                JSONArray payload = new JSONArray();
                // The order of this array is the wire format: client id, os name, userName, country
                // code, then the values from getIsoCity and getAppVersionName.
                payload.put(this.clientId).put(this.osName).put(userName).put(this.countryCode).put(this.isoCity).put(this.appVersionName);
                this.payload = payload.toString();

                // The fields above are already overwritten when this lookup or the socket creation
                // fails, so a later resume retries with the new values.
                this.address = InetAddress.getByName(this.host);
                this.socket = new DatagramSocket();

                // The packet wraps these bytes from the platform default charset. Changing the
                // payload needs a new packet, not just an update to the payload field.
                byte[] data = payload.toString().getBytes();
                this.packet = new DatagramPacket(data, data.length, this.address, this.port);

                result = true;
            }
        }
        catch (UnknownHostException e)
        {
            CrashLogger.error("Socket error occurred. Failed to create socket. Exception message : " + e.getMessage());
        }
        catch (SocketException e)
        {
            CrashLogger.error("Socket error occurred. Failed to create socket. Exception message : " + e.getMessage());
        }
        return result;
    }

    private boolean startHeartbeat(String host, int port, long interval)
    {
        boolean result = false;

        try
        {
            // Uses only the first address that CrashUtils.resolveAddresses returns. On an
            // UnknownHostException, the existing timer and socket are left untouched.
            this.host = CrashUtils.resolveAddresses(host)[0];
        }
        catch (UnknownHostException e1)
        {
            CrashLogger.error("UnknownHostException occurred");
            return result;
        }

        // Cancels any running schedule before initSocket replaces the socket and packet, so two
        // tasks never send at once.
        if (this.isHeartbeating())
        {
            this.stopTimer();
        }

        String userName = this.config.getUserName();
        if (this.initSocket(this.host, port, interval, userName))
        {
            if (this.timer == null)
                this.timer = new Timer();

            // Sends the prepared UDP packet right away and then once per interval
            this.timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    ReportSender.sendDatagram(HeartbeatComponent.this.socket, HeartbeatComponent.this.packet, false);
                }
            }, 0, interval);

            result = true;
        }

        return result;
    }

    private boolean stopTimer()
    {
        boolean result = false;
        // Returns false and does nothing unless the component has been started and a timer exists.
        // This makes repeated pause, stop and destroy callbacks harmless.
        if (this.started.get() && this.isHeartbeating())
        {
            if (this.timer != null)
                this.timer.cancel();
            // Nulled so isHeartbeating reports false and the next startHeartbeat builds a new
            // Timer.
            this.timer = null;

            if (this.socket != null)
            {
                if (this.socket.isConnected())
                    this.socket.disconnect();

                if (!this.socket.isClosed())
                    this.socket.close();
            }

            result = true;
        }

        return result;
    }
}
