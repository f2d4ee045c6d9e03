/*
 * Prints each TrafficRecord reading once for a hand check under Robolectric, with device byte
 * totals faked through ShadowTrafficStats. The record is taken at 1,000,000 received and 200,000
 * sent bytes, updated at 3,500,000 and 450,000, and read at 3,545,600 and 456,400, so usage counts
 * from the first mark and speed from the update.
 */
package com.bellerel.usbtethering.traffic;

import static org.robolectric.shadows.ShadowTrafficStats.setTotalRxBytes;
import static org.robolectric.shadows.ShadowTrafficStats.setTotalTxBytes;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A caller's part, not a test: mvn -q test -Dtest=TrafficRecordExample */
@RunWith(RobolectricTestRunner.class)
public class TrafficRecordExample {
    @Test
    public void printEachJob() {
        Context context = RuntimeEnvironment.getApplication();
        setTotalRxBytes(1_000_000);
        setTotalTxBytes(200_000);
        TrafficRecord record = TrafficRecord.GetInstance();
        setTotalRxBytes(3_500_000);
        setTotalTxBytes(450_000);
        record.update();
        setTotalRxBytes(3_545_600);
        setTotalTxBytes(456_400);

        // By the rules TrafficRecordTest checks, 45,600 bytes since the update read as 45.6 KBps
        // down and 6,400 as 6.4 up.
        System.out.println("download: " + record.getDownloadSpeedKBps() + " = " + record.getDownloadSpeedFormattedKBps());
        System.out.println("upload: " + record.getUploadSpeedKBps() + " = " + record.getUploadSpeedFormattedKBps());
        System.out.println("received: " + record.getReceivedDataSizeFormatted(context));
        System.out.println("sent: " + record.getTransfereeDataSizeFormatted(context));
        System.out.println("total: " + record.getTotalDataSizeFormatted(context));
        System.out.println("download share: " + record.getDownloadUploadSpeedRatio() + "%");
    }
}
