/*
 * Checks TrafficRecord against device byte totals faked through ShadowTrafficStats. Each test sets
 * the totals, takes a new shared record through freshRecord, moves the totals and compares
 * readings, with sizes and speeds in 1000-based units.
 */
package com.bellerel.usbtethering.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class TrafficRecordTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The totals stay faked until the next call, and later tests read them too.
     */
    private static void counters(int rx, int tx) {
        ShadowTrafficStats.setTotalRxBytes(rx);
        ShadowTrafficStats.setTotalTxBytes(tx);
    }

    /** A fresh shared record, marked at the given counters. */
    private static TrafficRecord freshRecord(int rx, int tx) {
        // Set before the record exists, so its start mark takes these values.
        counters(rx, tx);
        // Without this, GetInstance would return the record an earlier test left behind.
        TrafficRecord.ClearInstance();
        return TrafficRecord.GetInstance();
    }

    @Test
    public void startAndRestartCounting() {
        TrafficRecord record = freshRecord(1000, 0);
        assertSame(record, TrafficRecord.GetInstance());
        counters(4000, 0);
        // 4000 - 1000 = 3000 bytes, shown as "3.00 kB".
        assertEquals("3.00 kB", record.getReceivedDataSizeFormatted(context));
        record.reset();
        counters(6000, 0);
        TrafficRecord.ClearInstance();
        counters(7000, 0);
        // reset marked the old reference at 4000, so 7000 - 4000 = 3000 bytes.
        assertEquals("3.00 kB", record.getReceivedDataSizeFormatted(context));
        // The next instance is expected to count from the 6000 reading taken at ClearInstance, so
        // it shows 1000 bytes.
        assertEquals("1.00 kB", TrafficRecord.GetInstance().getReceivedDataSizeFormatted(context));
    }

    @Test
    public void currentSpeedCountsFromLastUpdate() {
        TrafficRecord record = freshRecord(0, 0);
        counters(5000, 2500);
        record.update();
        counters(17345, 3000);
        // Speed counts bytes since update: 17345 - 5000 = 12345 bytes gives 12.345, and 3000 -
        // 2500 = 500 gives 0.5.
        assertEquals(12.345, record.getDownloadSpeedKBps(), 1e-9);
        assertEquals(0.5, record.getUploadSpeedKBps(), 1e-9);
    }

    @Test
    public void dataUsedSinceStartMark() {
        TrafficRecord record = freshRecord(1000, 2000);
        counters(1_501_000, 502_000);
        // 1,500,000 bytes reads "1.50 MB", 500,000 reads "500 kB" with no decimals, and their sum
        // is "2.00 MB".
        assertEquals("1.50 MB", record.getReceivedDataSizeFormatted(context));
        assertEquals("500 kB", record.getTransfereeDataSizeFormatted(context));
        assertEquals("2.00 MB", record.getTotalDataSizeFormatted(context));
    }

    @Test
    public void downloadShareOfCurrentTraffic() {
        TrafficRecord record = freshRecord(0, 0);
        // With no traffic the split is even; then 300 / (300 + 100) = 75.
        assertEquals(50, record.getDownloadUploadSpeedRatio());
        counters(300, 100);
        assertEquals(75, record.getDownloadUploadSpeedRatio());
        counters(300, 0);
        assertEquals(100, record.getDownloadUploadSpeedRatio());
        counters(0, 100);
        assertEquals(0, record.getDownloadUploadSpeedRatio());
    }

    @Test
    public void speedFormatFollowsMagnitude() {
        // Under 10 KBps shows two decimals, 10 up to 100 one, and 100 or more none: 12.345 gives
        // "12.3", 250.4 gives "250".
        int[] bytes = {500, 1000, 2500, 12345, 10_000, 250_400};
        String[] expected = {"0.50", "1.00", "2.50", "12.3", "10.0", "250"};
        for (int i = 0; i < bytes.length; i++) {
            TrafficRecord record = freshRecord(0, 0);
            counters(bytes[i], bytes[i]);
            assertEquals(expected[i] + " KBps", record.getDownloadSpeedFormattedKBps());
            assertEquals(expected[i] + " KBps", record.getUploadSpeedFormattedKBps());
        }
    }

    @Test
    public void counterBelowStartMarkGivesNegativeOnceThenCountsFromNewMark() {
        TrafficRecord record = freshRecord(5000, 3000);
        counters(4000, 2000);
        // Totals below the start mark give 2000 bytes less, so "-2.00 kB".
        assertEquals("-2.00 kB", record.getTotalDataSizeFormatted(context));
        counters(4500, 2250);
        // The mark moved to 4000 and 2000, so 500 + 250 = 750 bytes.
        assertEquals("750 B", record.getTotalDataSizeFormatted(context));
    }
}
