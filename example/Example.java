/*
 * Shows a caller's path through the library. It stores two protocol buffer payloads in the offline
 * signal database, reads them back and updates the request statistics. It then chains a future,
 * maps an ad unit id through JSON rules, and squares an element of the field modulo 2^255 - 19 and
 * prints its encoding.
 */
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.offline.DirectExecutor;
import app.offline.OfflineSignal;
import app.offline.OfflineSignalDatabase;
import app.offline.SignalUtils;

/**
 * What a caller does with the library, under Robolectric: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    @Test
    public void run()
            throws Exception
    {
        OfflineSignalDatabase database = new OfflineSignalDatabase(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = database.getWritableDatabase();
        // Both payloads are well-formed messages: 0x08 0x2a is field 1 as varint 42, and 0x12 0x02
        // 'o' 'k' is field 2 holding the two bytes ok.
        SignalUtils.upsertOfflineSignal(db, 1000, new byte[]{ 0x08, 0x2a });
        SignalUtils.upsertOfflineSignal(db, 2000, new byte[]{ 0x12, 0x02, 'o', 'k' });
        for(Object signal : SignalUtils.readAllSignals(db))
        {
            System.out.println("stored signal: " + Arrays.toString(((OfflineSignal) signal).data));
        }
        SignalUtils.updateRequestStatistics(db, true, false);
        System.out.println("total_requests: " + SignalUtils.getStatisticValue(db, 1));
        database.close();

        // The lambda adds one to the immediate value 20, so this prints 21.
        Object sum = SignalUtils.transformFuture(SignalUtils.immediateFuture(20),
                value -> (Integer) value + 1, DirectExecutor.INSTANCE).get();
        System.out.println("transformed future: " + sum);

        JSONObject config = new JSONObject(
                "{\"rules\": [{\"including\": [\"banner-\"], \"effective_ad_unit_id\": \"unit-7\"}]}");
        // Prints unit-7, since the rule's including pattern banner- occurs in banner-home.
        System.out.println("effective ad unit for banner-home: "
                + SignalUtils.findEffectiveAdUnitId(config, "banner-home", "rules"));

        // p - 1 in ten limbs, where p = 2^255 - 19; its square is 1 modulo p.
        long[] minusOne = { 0x3ffffec, 0x1ffffff, 0x3ffffff, 0x1ffffff, 0x3ffffff,
                0x1ffffff, 0x3ffffff, 0x1ffffff, 0x3ffffff, 0x1ffffff };
        long[] square = new long[10];
        SignalUtils.squareField(square, minusOne);
        StringBuilder hex = new StringBuilder();
        // encodeField gives 32 little-endian bytes, so the square 1 prints as 01 followed by 62
        // zeros.
        for(byte b : SignalUtils.encodeField(square))
        {
            hex.append(String.format("%02x", b));
        }
        System.out.println("(p - 1)^2 encoded: " + hex);
    }
}
