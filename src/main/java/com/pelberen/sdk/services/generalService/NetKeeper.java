/*
 * Periodically sends a one-byte UDP packet. A second, longer timer opens a sleep window in which
 * getIsCanUseNetwork returns false. Both timers run as Runnables on a private HandlerThread that
 * start creates and stop tears down. T1 clears the sleep flag, pings and reschedules itself every
 * netKeeperInterval seconds. T2 sets the flag, cancels everything pending, and reschedules T1
 * after the sleep time and itself after the sleep time plus the switch interval.
 */
package com.pelberen.sdk.services.generalService;

import android.os.Handler;
import android.os.HandlerThread;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.NetKeeperSetting;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

public class NetKeeper {
    private final String TAG = NetKeeper.class.getSimpleName();

    private HandlerThread handlerThread;
    private Handler handler;
    private Runnable netKeeperIntervalRunnable;
    private Runnable netSwitchIntervalRunnable;
    private DatagramPacket datagramPacket;
    /**
     * True from a T2 run until the next T1 run; getIsCanUseNetwork reads it.
     */
    private boolean isInNetSwitchSleepTime;
    /**
     * stop clears this, so a runnable that has already been dequeued returns without pinging or
     * rescheduling.
     */
    private boolean isStarted;
    private NetKeeperSetting netKeeperSetting;

    /**
     * start calls this for each enabled run, so each run gets a fresh thread and fresh runnables.
     */
    private void init() {
        handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        netKeeperIntervalRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "T1 executed");
                if (!isStarted) {
                    return;
                }
                isInNetSwitchSleepTime = false;
                pingNetwork();
                try {
                    handler.postDelayed(netKeeperIntervalRunnable, TimeUnit.SECONDS.toMillis(netKeeperSetting.getNetKeeperInterval()));
                }
                catch (Exception e) {
                    Logger.error(TAG, "Can't execute netKeeperIntervalRunnable: " + e.getMessage());
                }
            }
        };
        netSwitchIntervalRunnable = new Runnable() {
            @Override
            public void run() {

                Logger.debug(TAG, "T2 executed");
                if (!isStarted) {
                    return;
                }
                try {
                    //network use is reported as unavailable until the sleep time ends
                    isInNetSwitchSleepTime = true;
                    // Example with a 30 s interval, 100 s switch interval, 10 s sleep and 5 s
                    // start delay: T1 runs at 5, 35, 65 and 95 s. T2 at 105 s cancels the T1 due
                    // at 125 s, T1 resumes at 115 s and T2 next runs at 215 s. The network is
                    // therefore reported unusable from 105 to 115 s.
                    handler.removeCallbacksAndMessages(null);//clear pending runs before rescheduling both
                    handler.postDelayed(netKeeperIntervalRunnable, TimeUnit.SECONDS.toMillis(netKeeperSetting.getNetSwitchSleepTime()));
                    handler.postDelayed(netSwitchIntervalRunnable, TimeUnit.SECONDS.toMillis(netKeeperSetting.getNetSwitchSleepTime() + netKeeperSetting.getNetSwitchInterval()));
                }
                catch (Exception e) {
                    Logger.error(TAG, "Can't execute netSwitchIntervalRunnable: " + e.getMessage());
                }
            }
        };
    }

    private void pingNetwork() {
        Logger.debug(TAG, "pingNetwork");
        try {
            // The packet is built once and kept across stop and start. Each ping opens and closes
            // its own socket.
            if (datagramPacket == null) {
                InetAddress serverAddress = InetAddress.getByName("8.8.8.8");
                byte[] sendData = new byte[1];
                sendData[0] = 0x01;
                // One-byte packet to Google's Public DNS IPv4 address on port 88
                datagramPacket =  new DatagramPacket(sendData, 1, serverAddress, 88);
            }
            DatagramSocket socket = new DatagramSocket();
            try {
                socket.send(datagramPacket);
            } finally {
                socket.close();
            }
        } catch (Exception e) {
            // Lookup or send failures are only logged, so a failed ping does not break the T1
            // schedule.
            Logger.error(TAG, "Can't pingNetwork: " + e.getMessage());
        }
    }

    public void start(NetKeeperSetting netKeeperSetting) {
        if (netKeeperSetting == null) {
            return;
        }
        // Converts the start delay from seconds to milliseconds.
        start(netKeeperSetting, netKeeperSetting.getStartDelayInSeconds() * 1000);
    }

    public synchronized void start(NetKeeperSetting netKeeperSetting, long delayMillis) {
        if (netKeeperSetting == null) {
            return;
        }
        // Settings equal to the running ones make this a no-op. Any change restarts from scratch
        // through stop.
        if (this.netKeeperSetting != null && !this.netKeeperSetting.isSettingChanged(netKeeperSetting)) {
            return;
        }
        stop();
        this.netKeeperSetting = netKeeperSetting;
        this.netKeeperSetting.printData();
        // When the keeper is disabled, the new setting is kept but no thread or timers start, and
        // getIsCanUseNetwork returns true.
        if (this.netKeeperSetting.isNetKeeperEnabled()) {
            Logger.debug(TAG, "start");
            init();
            isStarted = true;
            handler.postDelayed(netKeeperIntervalRunnable, delayMillis);
            // T2 first fires one switch interval after T1's first run.
            handler.postDelayed(netSwitchIntervalRunnable, delayMillis + TimeUnit.SECONDS.toMillis(this.netKeeperSetting.getNetSwitchInterval()));
        }
    }

    /**
     * Cancels pending runs, quits the thread and clears the setting, so getIsCanUseNetwork returns
     * true until the next start.
     */
    public synchronized void stop() {
        Logger.debug(TAG, "stop");
        isStarted = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
        isInNetSwitchSleepTime = false;
        this.netKeeperSetting = null;
        handlerThread = null;
        handler = null;
        netKeeperIntervalRunnable = null;
        netSwitchIntervalRunnable = null;
    }

    /**
     * Returns false only while an enabled keeper is inside a sleep window.
     */
    public boolean getIsCanUseNetwork() {
        if (netKeeperSetting == null) {
            return true;
        }
        if (netKeeperSetting.isNetKeeperEnabled()) {
            return !isInNetSwitchSleepTime;
        }
        else {
            return true;
        }
    }

}
