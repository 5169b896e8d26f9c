/*
 * Tests the offline signal store on a Robolectric SQLite database, opened and closed around each
 * test. It covers keyed upserts and reads, rejection of malformed messages, request counters, and
 * the UTF-8 decoders.
 */
package app.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignalStoreTest
{
    OfflineSignalDatabase helper;
    SQLiteDatabase db;

    @Before
    public void openDatabase()
    {
        helper = new OfflineSignalDatabase(RuntimeEnvironment.getApplication());
        // Each test gets a writable handle, and the helper is closed after it.
        db = helper.getWritableDatabase();
    }

    @After
    public void closeDatabase()
    {
        helper.close();
    }

    @Test
    public void signalsAreStoredOverwrittenAndBadRowsSkipped()
    {
        byte[] first = { 0x08, (byte) 0x96, 0x01 };
        byte[] second = { 0x12, 0x02, 'h', 'i' };
        byte[] replacement = { 0x0d, 1, 2, 3, 4, 0x11, 1, 2, 3, 4, 5, 6, 7, 8 };
        SignalUtils.upsertOfflineSignal(db, 100, first);
        SignalUtils.upsertOfflineSignal(db, 200, second);
        ArrayList signals = SignalUtils.readAllSignals(db);
        assertEquals(2, signals.size());
        assertArrayEquals(first, ((OfflineSignal) signals.get(0)).data);
        assertArrayEquals(second, ((OfflineSignal) signals.get(1)).data);

        // Writing to key 100 again replaces its row instead of adding one.
        SignalUtils.upsertOfflineSignal(db, 100, replacement);
        SignalUtils.upsertOfflineSignal(db, 300, new byte[]{ 0x0a, 0x05, 'x' });
        // The count stays at two, so the read drops the row stored under 300 instead of failing,
        // and key 100 still comes first.
        signals = SignalUtils.readAllSignals(db);
        assertEquals(2, signals.size());
        assertArrayEquals(replacement, ((OfflineSignal) signals.get(0)).data);
    }

    @Test
    public void malformedMessagesAreRejected()
    {
        byte[][] malformed = {
            { 0x08, (byte) 0x80 },
            { 0x0b },
            { 0x00, 0x01 },
            { 0x12, 0x03, 'a' },
            { 0x09, 1, 2, 3 },
            { 0x08, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0x01 }
        };
        // parseFrom must throw ProtoFormatException for every array in the table.
        for(byte[] data : malformed)
        {
            assertThrows(ProtoFormatException.class, () -> OfflineSignal.parseFrom(data));
        }
    }

    @Test
    public void requestStatisticsAreCounted()
    {
        SignalUtils.updateRequestStatistics(db, false, true);
        SignalUtils.updateRequestStatistics(db, true, true);
        SignalUtils.updateRequestStatistics(db, true, false);
        assertEquals(1, SignalUtils.getStatisticValue(db, 0));
        assertEquals(1, SignalUtils.getStatisticValue(db, 1));
        assertEquals(2, SignalUtils.getStatisticValue(db, 3));

        // The counter reset by this name is the one read as index 3, and it drops from 2 to 0.
        SignalUtils.resetStatistic(db, "completed_requests");
        assertEquals(0, SignalUtils.getStatisticValue(db, 3));

        ContentValues values = new ContentValues();
        values.put("value", 1765000000000L);
        // Writes the row directly, bypassing the helpers, to check that
        // getLastSuccessfulRequestTime reads the stored long unchanged.
        db.update("offline_signal_statistics", values, "statistic_name = ?", new String[]{ "last_successful_request_time" });
        assertEquals(1765000000000L, SignalUtils.getLastSuccessfulRequestTime(db));
        // Writing the time row leaves index 2 at zero, so that row is not the one read as index 2.
        assertEquals(0, SignalUtils.getStatisticValue(db, 2));
    }

    @Test
    public void utf8SequencesDecode()
            throws Exception
    {
        char[] out = new char[2];
        SignalUtils.decode2ByteUtf8((byte) 0xc3, (byte) 0xa9, out, 0);
        assertEquals('\u00e9', out[0]);
        SignalUtils.decode3ByteUtf8((byte) 0xe2, (byte) 0x82, (byte) 0xac, out, 0);
        assertEquals('\u20ac', out[0]);
        // A four-byte sequence fills both slots of out, a high surrogate then a low one, so out
        // needs room for two chars from the given offset.
        SignalUtils.decode4ByteUtf8((byte) 0xf0, (byte) 0x9f, (byte) 0x98, (byte) 0x80, out, 0);
        assertArrayEquals(new char[]{ '\ud83d', '\ude00' }, out);
    }

    @Test
    public void invalidUtf8Throws()
    {
        char[] out = new char[2];
        // Each sequence breaks a UTF-8 rule the decoders must reject with ProtoFormatException
        // rather than emit a char.
        assertThrows(ProtoFormatException.class, () -> SignalUtils.decode2ByteUtf8((byte) 0xc0, (byte) 0x80, out, 0));
        assertThrows(ProtoFormatException.class, () -> SignalUtils.decode2ByteUtf8((byte) 0xc3, (byte) 0x41, out, 0));
        assertThrows(ProtoFormatException.class, () -> SignalUtils.decode3ByteUtf8((byte) 0xe0, (byte) 0x80, (byte) 0x80, out, 0));
        assertThrows(ProtoFormatException.class, () -> SignalUtils.decode3ByteUtf8((byte) 0xed, (byte) 0xa0, (byte) 0x80, out, 0));
        assertThrows(ProtoFormatException.class, () -> SignalUtils.decode4ByteUtf8((byte) 0xf0, (byte) 0x8f, (byte) 0x80, (byte) 0x80, out, 0));
        assertThrows(ProtoFormatException.class, () -> SignalUtils.decode4ByteUtf8((byte) 0xf4, (byte) 0x90, (byte) 0x80, (byte) 0x80, out, 0));
    }
}
