/*
 * Tracks device-wide network traffic from Android's TrafficStats totals and turns it into speeds,
 * cumulative sizes and a download share for display. A single shared instance holds three
 * baselines per direction. The start baseline is set on creation, reset or ClearInstance; the last
 * baseline moves on update; the current value is the latest reading. Speeds are the bytes counted
 * since the most recent update(), so callers must call update() between readings to get
 * per-interval rates. Totals are measured from the start baseline.
 */
package com.bellerel.usbtethering.traffic;

import android.content.Context;
import android.net.TrafficStats;
import android.text.format.Formatter;

import java.text.DecimalFormat;

public class TrafficRecord {
    /**
     * Lazily created shared instance; ClearInstance replaces it with one baselined at the current
     * counters.
     */
    private static TrafficRecord Instance;
    /**
     * Decimal divisor, so 1500 bytes become 1.5 KBps.
     */
    private static double KILO = 1000;

    private long txStart = 0;
    private long rxStart = 0;

    private long rxLast = 0;
    private long txLast = 0;

    private long txCurrent = 0;
    private long rxCurrent = 0;

    private TrafficRecord() {
        txStart = TrafficStats.getTotalTxBytes();
        rxStart = TrafficStats.getTotalRxBytes();
        rxLast = rxStart;
        txLast = txStart;
        rxCurrent = rxStart;
        txCurrent = txStart;
    }


    public static TrafficRecord GetInstance()
    {
        if (Instance == null) {
            Instance = new TrafficRecord();
        }
        return Instance;
    }

    public static void ClearInstance()
    {
        Instance = new TrafficRecord();
    }

    public void reset()
    {
        txStart = TrafficStats.getTotalTxBytes();
        rxStart = TrafficStats.getTotalRxBytes();
        rxLast = rxStart;
        txLast = txStart;
        rxCurrent = rxStart;
        txCurrent = txStart;
    }

    /**
     * Moves the speed baseline to the current counters, so the next speed reading covers only
     * bytes counted after this call.
     */
    public void update() {
        rxLast = TrafficStats.getTotalRxBytes();
        txLast = TrafficStats.getTotalTxBytes();
    }

    private long getDownloadSpeedBps() {
        rxCurrent  = TrafficStats.getTotalRxBytes();

        // Bytes since update(), not divided by elapsed time.
        return rxCurrent - rxLast ;
    }

    public double getDownloadSpeedKBps() {
        return getDownloadSpeedBps() / KILO;
    }

    public String getDownloadSpeedFormattedKBps() {

        double downloadSpeed = getDownloadSpeedKBps();

        DecimalFormat df;
        // Picks decimals by size: 0.5 gives "0.50", 45.27 gives "45.3" and 150.6 gives "151".
        if (downloadSpeed < 1)
            df=new DecimalFormat("0.00");
        else if(downloadSpeed < 10)
            df=new DecimalFormat("0.00");
        else if(downloadSpeed < 100)
            df=new DecimalFormat("00.0");
        else
            df=new DecimalFormat("#");

        return df.format(downloadSpeed) + " KBps";
    }


    private long getUploadSpeedBps() {
        txCurrent = TrafficStats.getTotalTxBytes();
        return txCurrent - txLast;
    }

    public double getUploadSpeedKBps() {
        return getUploadSpeedBps() / KILO;
    }

    public String getUploadSpeedFormattedKBps() {

        double uploadSpeed = getUploadSpeedKBps();

        DecimalFormat df;
        if (uploadSpeed < 1)
            df=new DecimalFormat("0.00");
        else if(uploadSpeed < 10)
            df=new DecimalFormat("0.00");
        else if(uploadSpeed < 100)
            df=new DecimalFormat("00.0");
        else
            df=new DecimalFormat("#");

        return df.format(uploadSpeed) + " KBps";
    }

    private long getReceivedBytes() {
        long bytes = TrafficStats.getTotalRxBytes() - rxStart;

        // A counter below the baseline, such as after the system counters are reset, re-baselines
        // to the current total, but this call still returns the negative difference.
        if (bytes < 0)
        {
            rxStart = TrafficStats.getTotalRxBytes();
        }

        return bytes;
    }

    private long getTransmittedBytes() {
        long bytes = TrafficStats.getTotalTxBytes() - txStart;

        if (bytes < 0)
        {
            txStart = TrafficStats.getTotalTxBytes();
        }

        return bytes;
    }

    public String getTransfereeDataSizeFormatted(Context context) {
        return Formatter.formatFileSize(context, getTransmittedBytes());
    }

    public String getReceivedDataSizeFormatted(Context context) {
        return Formatter.formatFileSize(context, getReceivedBytes());
    }

    public String getTotalDataSizeFormatted(Context context)
    {
        return Formatter.formatFileSize(context, getReceivedBytes() + getTransmittedBytes());
    }

    public int getDownloadUploadSpeedRatio()
    {
        long upload = getUploadSpeedBps();
        long download = getDownloadSpeedBps();

        // Download share as a percentage: download 900 and upload 300 give 900/1200*100 = 75, and
        // no traffic in either direction gives an even 50.
        if (upload == 0 && download == 0)
            return 50;
        else if (upload <= 0)
            return 100;
        else if (download <= 0)
            return 0;
        else
            return (int)(download * 1.0d / (upload + download) * 100);
    }
}
