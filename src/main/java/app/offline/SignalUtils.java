/*
 * Collects unrelated static helpers, plus small interface implementations reached through shared
 * instances. The SQLite helpers store offline signal blobs in offline_signal_contents, keyed by
 * timestamp, and counters in offline_signal_statistics. A counter row must first be created by
 * insertStatistic, because the UPDATE statements in updateRequestStatistics change nothing when no
 * row matches. The field helpers hold an integer modulo 2^255 − 19 as ten long limbs that
 * alternate between 26 and 25 bits: multiplyField and squareField build nineteen raw limbs,
 * reduceHighFields folds them, carryPropagate normalises them, and encodeField emits 32 canonical
 * bytes. The future helpers each wrap an input future in a derived future and register that future
 * as the input's listener.
 */
package app.offline;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import com.google.common.util.concurrent.Uninterruptibles;
import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.json.JSONArray;
import org.json.JSONObject;

import client.AdClient;
import client.DispatchRunnable;
import client.Releasable;
import futures.ExecutorUtils;
import internal.SdkServices;
import text.TextFormatter;
import util.DebugLog;
import util.ListenerRunnable;

public final class SignalUtils
        implements ResultCallback,
                CryptoEngineSource,
                SimpleAction,
                ExtractorLoader,
                JsonStreamConverter,
                ResourceConsumer,
                TimeConverter
{

    public static final int[] sampleRates = { 48000, 44100, 32000 };
    public static final int[] channelCounts = { 2, 1, 2, 3, 3, 4, 4, 5 };
    
    /**
     * SignalUtils has no instance fields, so this instance and the other shared instances behave
     * identically and serve only where one of the implemented interfaces is expected.
     */
    public static final SignalUtils cacheHitCallback = new SignalUtils();
    
    public static final BufferPool bufferPool2 = new BufferPool(2);

    public static final SignalUtils signatureFactory = new SignalUtils();
    
    public static final BufferPool bufferPool3 = new BufferPool(3);
    
    public static final ObjectPool pool3 = new ObjectPool(3);
    
    public static final ResourcePool pool4 = new ResourcePool(3);
    
    public static final HandlePool pool1 = new HandlePool(1);
    
    /**
     * Byte index in the 32-byte encoding where each limb starts. Together with bitShifts, limb i
     * lands at bit 8*bitOffsets[i] + bitShifts[i]: limb 1 at 3*8+2 = 26, limb 2 at 6*8+3 = 51, and
     * limb 5 at 16*8+0 = 128.
     */
    public static final int[] bitOffsets = { 0, 3, 6, 9, 12, 16, 19, 22, 25, 28 };
    public static final int[] bitShifts = { 0, 2, 3, 5, 6, 0, 1, 3, 4, 6 };
    /**
     * Indexed by limb parity: even limbs are 26 bits wide, odd limbs 25, which gives 255 bits over
     * ten limbs.
     */
    public static final int[] bitMasks = { 0x3ffffff, 0x1ffffff };
    public static final int[] maskBits = { 26, 25 };
    
    public static final SignalUtils nullInstance = new SignalUtils();
    
    /**
     * Keeps at most maxSize ShingleEntry objects. The head of the queue, as the queue's own
     * ordering decides it, is the entry that gets evicted.
     */
    public static void addToBoundedQueue(int maxSize, long hash, String text, int position, PriorityQueue queue)
    {
        ShingleEntry entry = new ShingleEntry(hash, text, position);
        // Once the queue is full, a candidate is dropped when the head has a larger position or a
        // larger hash. Only otherwise does it compete for a slot.
        if(queue.size() == maxSize && (((ShingleEntry) queue.peek()).position > position || ((ShingleEntry) queue.peek()).hash > hash))
        {
            return;
        }
        if(queue.contains(entry))
        {
            return;
        }
        // Adding before polling means a full queue briefly holds maxSize+1 entries. The poll then
        // evicts whichever entry now sits at the head, which may be the new one.
        queue.add(entry);
        if(queue.size() > maxSize)
        {
            queue.poll();
        }   
    }
    
    /**
     * Replaces the blob stored under timestamp, or inserts a new row when the update touches none.
     * Repeated calls with the same timestamp therefore keep one row holding the latest data.
     */
    public static void upsertOfflineSignal(SQLiteDatabase db, long timestamp, byte[] data)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("timestamp", timestamp);
        contentValues.put("serialized_proto_data", data);
        
        int result = db.update("offline_signal_contents", contentValues, "timestamp = ?", new String[]{String.valueOf(timestamp)});
        if(result == 0)
        {
            db.insert("offline_signal_contents", null, contentValues);
        }
    }
    
    /**
     * Normalises ten limbs in place so even limbs fit 26 bits and odd limbs fit 25. The array
     * needs at least 11 slots, because slot 10 catches the carry out of limb 9.
     */
    public static void carryPropagate(long[] limbs)
    {
        // Slot 10 is cleared so it collects only this pass's top carry. reduceHighFields has
        // already folded its earlier contents into limb 0.
        limbs[10] = 0;
        for(int i = 0; i < 10; i += 2)
        {
            // Java division truncates toward zero, so a negative limb keeps a negative remainder
            // and passes a negative carry. For example, limb 0 = 2^26 + 5 gives carry 1, leaves 5,
            // and adds 1 to limb 1.
            long dividedValue = limbs[i] / 0x4000000;
            limbs[i] -= dividedValue << 26;
            limbs[i + 1] += dividedValue;
            
            dividedValue = limbs[i + 1] / 0x2000000;
            limbs[i + 1] -= dividedValue << 25;
            limbs[i + 2] += dividedValue;
        }
        // The carry out of limb 9 has weight 2^255, which equals 19 modulo the field prime. It is
        // added to limb 0 as 16x + 2x + x.
        limbs[0] += limbs[10] << 4;
        limbs[0] += limbs[10] << 1;
        limbs[0] += limbs[10];
        limbs[10] = 0;
        // Folding in up to 19 times the carry can push limb 0 past 26 bits again, so one more
        // carry moves into limb 1.
        long dividedValue = limbs[0] / 0x4000000;
        limbs[0] -= dividedValue << 26;
        limbs[1] += dividedValue;
    }
    
    /**
     * Polynomial hash of the first count words modulo 1073807359. Each word's TextHasher value is
     * offset by Integer.MAX_VALUE before it is reduced. For count = 2 the result is (16785407*h0
     * mod P + h1) mod P, where hi is the reduced word hash.
     */
    public static long hashShingles(String[] words, int count)
    {
        long hash = (((long) TextHasher.hash(words[0])) + Integer.MAX_VALUE) % 1073807359;
        for(int i = 1; i < count; i++)
        {
            // The running hash stays below 1073807359 (about 2^30), so multiplying it by 16785407
            // (about 2^24) stays near 2^54 and cannot overflow a long.
            hash = (((long) TextHasher.hash(words[i])) + Integer.MAX_VALUE) % 1073807359
                    + (16785407 * hash) % 1073807359;
            hash = hash % 1073807359;
        }
        return hash;
    }
    
    /**
     * Copies the iterable into a FrozenList before wrapping it, so later changes to the caller's
     * collection do not affect the combined future.
     */
    public static ObservableFuture allAsList(Iterable futures)
    {
        FrozenList list = FrozenList.copyOf((Collection) futures);
        return new ListCollectingFuture(list);
    }
    
    /**
     * The new future listens to input through ExecutorUtils.propagatingExecutor, which is given
     * both the caller's executor and the future. The fallback runs only after input completes.
     */
    public static ObservableFuture catchingTyped(ObservableFuture input, Class exceptionType, ValueFunction fallback, Executor executor)
    {
        CatchingFuture future = new CatchingFuture(input, exceptionType, fallback);
        input.addListener(future, ExecutorUtils.propagatingExecutor(executor, future));
        return future;
    }
    
    /**
     * Same wiring as catchingTyped, but the fallback produces a future of its own instead of a
     * plain value.
     */
    public static ObservableFuture catchingAsyncTyped(ObservableFuture input, Class exceptionType, AsyncValueFunction fallback, Executor executor)
    {
        AsyncCatchingFuture future = new AsyncCatchingFuture(input, exceptionType, fallback);
        input.addListener(future, ExecutorUtils.propagatingExecutor(executor, future));
        return future;
    }
    
    /**
     * Increments counters according to the request outcome. An incomplete request bumps only
     * total_requests and ignores succeeded. A completed one bumps completed_requests, and also
     * failed_requests when succeeded is false.
     */
    public static void updateRequestStatistics(SQLiteDatabase db, boolean succeeded, boolean completed)
    {
        String fieldName;
        String query;
        if(!completed)
        {
            fieldName = "total_requests";
            query = String.format("UPDATE offline_signal_statistics SET value = value+1 WHERE statistic_name = '%s'", fieldName);
            db.execSQL(query);
            return;
        }
        fieldName = "completed_requests";
        query = String.format("UPDATE offline_signal_statistics SET value = value+1 WHERE statistic_name = '%s'", fieldName);
        db.execSQL(query);
        // Failures are counted only for completed requests, so failed_requests never exceeds
        // completed_requests through this method.
        if(!succeeded)
        {
            fieldName = "failed_requests";
            query = String.format("UPDATE offline_signal_statistics SET value = value+1 WHERE statistic_name = '%s'", fieldName);
            db.execSQL(query);
        }
    }
    
    /**
     * Gives the same result as multiplyField(out, x, x), with symmetric terms merged. Each cross
     * product x[i]*x[j] appears twice, and a product of two odd limbs is doubled again; r[4]
     * therefore carries 4*x[1]*x[3]. Because the result is built in r and copied afterwards, out
     * may be the same array as x.
     */
    public static void squareField(long[] out, long[] x)
    {
        long[] r = new long[19];
        r[0] = x[0] * x[0];
        r[1] = (x[0] + x[0]) * x[1];
        r[2] = (x[0] * x[2] + x[1] * x[1]) + (x[0] * x[2] + x[1] * x[1]);
        r[3] = (x[1] * x[2] + x[0] * x[3]) + (x[1] * x[2] + x[0] * x[3]);
        r[4] = x[2] * x[2] + x[1] * 4 * x[3] + (x[0] + x[0]) * x[4];
        r[5] = (x[2] * x[3] + x[1] * x[4] + x[0] * x[5]) + (x[2] * x[3] + x[1] * x[4] + x[0] * x[5]);
        r[6] = (x[3] * x[3] + x[2] * x[4] + x[0] * x[6] + (x[1] + x[1]) * x[5]) + (x[3] * x[3] + x[2] * x[4] + x[0] * x[6] + (x[1] + x[1]) * x[5]);
        r[7] = (x[3] * x[4] + x[2] * x[5] + x[1] * x[6] + x[0] * x[7]) + (x[3] * x[4] + x[2] * x[5] + x[1] * x[6] + x[0] * x[7]);
        r[8] = x[4] * x[4] + 2 * (x[2] * x[6] + x[0] * x[8] + (x[1] * x[7] + x[3] * x[5]) + (x[1] * x[7] + x[3] * x[5]));
        r[9] = (x[4] * x[5] + x[3] * x[6] + x[2] * x[7] + x[1] * x[8]) + (x[4] * x[5] + x[3] * x[6] + x[2] * x[7] + x[1] * x[8]) + x[0] * x[9] + x[0] * x[9];
        r[10] = 2 * (x[5] * x[5] + x[4] * x[6] + x[2] * x[8] + (x[3] * x[7] + x[1] * x[9]) + (x[3] * x[7] + x[1] * x[9]));
        r[11] = (x[5] * x[6] + x[4] * x[7] + x[3] * x[8] + x[2] * x[9]) + (x[5] * x[6] + x[4] * x[7] + x[3] * x[8] + x[2] * x[9]);
        r[12] = x[6] * x[6] + 2 * (x[4] * x[8] + (x[5] * x[7] + x[3] * x[9]) + (x[5] * x[7] + x[3] * x[9]));
        r[13] = (x[6] * x[7] + x[5] * x[8] + x[4] * x[9]) + (x[6] * x[7] + x[5] * x[8] + x[4] * x[9]);
        r[14] = 2 * (x[7] * x[7] + x[6] * x[8] + (x[5] + x[5]) * x[9]);
        r[15] = (x[7] * x[8] + x[6] * x[9]) + (x[7] * x[8] + x[6] * x[9]);
        r[16] = x[8] * x[8] + x[7] * 4 * x[9];
        r[17] = (x[8] + x[8]) * x[9];
        r[18] = (x[9] + x[9]) * x[9];
        // The order matters. Folding limbs 10 to 18 first lets carryPropagate reuse slot 10 for
        // its own top carry.
        reduceHighFields(r);
        carryPropagate(r);
        System.arraycopy(r, 0, out, 0, 10);
    }
    
    /**
     * Rejects a null cause up front, so the returned future always holds a real error.
     */
    public static ObservableFuture immediateFailedFuture(Throwable error)
    {
        Objects.requireNonNull(error);
        return new FailedFuture(error);
    }
    
    public static ObservableFuture immediateFuture(Object value)
    {
        // Every null value shares the single NULL_FUTURE constant instead of getting a new future.
        if(value == null)
        {
            return ImmediateValueFuture.NULL_FUTURE;
        }
        return new ImmediateValueFuture(value);
    }
    
    /**
     * Creates a counter row starting at 0. Without it, the increments in updateRequestStatistics
     * have no row to update.
     */
    public static void insertStatistic(SQLiteDatabase db, String statisticName)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("statistic_name",statisticName);
        contentValues.put("value",0);
        db.insert("offline_signal_statistics", null, contentValues);
    }
    
    /**
     * Sets the named counter back to 0 and leaves the row in place.
     */
    public static void resetStatistic(SQLiteDatabase db, String statisticName)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("value", 0);
        db.update("offline_signal_statistics", contentValues, "statistic_name = ?", new String[]{ statisticName });
    }
    
    /**
     * Turns ten possibly negative or oversized limbs into the unique 32-byte little-endian
     * encoding of the value modulo 2^255 − 19. The input array is copied and left unchanged.
     */
    public static byte[] encodeField(long[] input)
    {
        long[] r = Arrays.copyOf(input, 10);
        for(int pass = 0; pass < 2; pass += 1)
        {
            for(int i = 0; i < 9; i += 1)
            {
                long limb = r[i];
                int mask = maskBits[i & 1];
                // When the limb is negative, limb >> 31 is all ones, so the AND keeps the limb; a
                // non-negative limb gives 0. Shifting by the width floors the division, and
                // negating it gives the number of units to borrow from the next limb, which makes
                // this limb non-negative.
                int borrow = -(int)((limb >> 31 & limb) >> mask);
                r[i] += borrow << mask;
                r[i + 1] -= borrow;
            }
            // A borrow out of limb 9 wraps to limb 0 as a multiple of 19, because 2^255 equals 19
            // modulo the prime.
            long top = r[9];
            int topBorrow = -(int)((top >> 31 & top) >> 25);
            r[9] += topBorrow << 25;
            r[0] -= topBorrow * 19;
        }
        // The wrap into limb 0 can leave it negative, so it gets one more borrow pass.
        long first = r[0];
        int firstBorrow = -(int)((first >> 31 & first) >> 26);
        r[0] += firstBorrow << 26;
        r[1] -= firstBorrow;
        // Two carry passes bring every limb into its 26 or 25 bit width. The second pass carries
        // what the first pass's wrap added to limb 0.
        for(int pass = 0; pass < 2; pass += 1)
        {
            for(int i = 0; i  < 9; i += 1)
            {
                long limb = r[i];
                int mask = maskBits[i & 1];
                int limbMask = bitMasks[i & 1];
                r[i] &= limbMask;
                r[i + 1] += (int) (limb >> mask);
            }
            long last = r[9];
            r[9] &= 0x1ffffff;
            r[0] += (int) (last >> 25) * 19;
        }
        // all ones when the value is not below the field modulus, checked in constant time
        int keepMask = ~((int) r[0] - 0x3ffffed >> 31);
        for(int i = 1; i < 10; i++)
        {
            int equal = ~((int) r[i] ^ bitMasks[i & 1]);
            equal &= equal << 16;
            equal &= equal << 8;
            equal &= equal << 4;
            equal &= equal << 2;
            keepMask &= (equal & equal + equal) >> 31;
        }
        // Subtracts the prime's limbs (2^26 − 19 in limb 0, then full 26- or 25-bit masks) only
        // when keepMask is all ones. The value is below twice the prime at this point, so one
        // subtraction makes it canonical.
        r[0] -= 0x3ffffed & keepMask;
        long	highMask = bitMasks[1] & keepMask;
        r[1] -= highMask;
        for(int i = 2; i < 10; i+= 2)
        {
            r[i] -= (0x3ffffff & keepMask);
            r[i + 1] -= highMask;
        }
        // Pre-shifts each limb so its bits line up inside the bytes starting at bitOffsets[i].
        for(int i = 0; i < 10; i += 1)
        {
            r[i] <<= bitShifts[i];
        }
        byte[] out = new byte[32];
        for(int i = 0; i < 10; i++)
        {
            long limb = r[i];
            // Adjacent limbs share boundary bytes. OR-ing them in keeps the bits the previous limb
            // already wrote.
            out[bitOffsets[i]] = (byte)(out[bitOffsets[i]] | (limb & 0x000000FF));
            out[bitOffsets[i] + 1] = (byte)(out[bitOffsets[i] + 1] 
                    | ((limb >> 8) & 0x000000FF));
            out[bitOffsets[i] + 2] = (byte)(out[bitOffsets[i] + 2] 
                    | ((limb >> 16) & 0x000000FF));
            out[bitOffsets[i] + 3] = (byte)(out[bitOffsets[i] + 3] 
                    | ((limb >> 24) & 0x000000FF));
        }
        return out;
    }
    
    /**
     * Runs the supplier's work on the given executor. The returned task is also the future, so it
     * completes when the task finishes.
     */
    public static ObservableFuture submitAsync(AsyncSupplier callable, Executor executor)
    {
        RunnableFutureTask task = new RunnableFutureTask(callable);
        executor.execute(task);
        return task;
    }
    
    public static ObservableFuture transformFuture(ObservableFuture input, ValueFunction function, Executor executor)
    {
        // Only the function is checked for null here. A null executor is left to
        // propagatingExecutor.
        Objects.requireNonNull(function);
        TransformingFuture future = new TransformingFuture(input, function);
        input.addListener(future, ExecutorUtils.propagatingExecutor(executor, future));
        return future;
    }
    
    public static ObservableFuture transformAsyncFuture(ObservableFuture input, AsyncValueFunction function, Executor executor)
    {
        // Only the executor is checked for null here; the function is passed through unchecked.
        Objects.requireNonNull(executor);
        AsyncTransformingFuture future = new AsyncTransformingFuture(input, function);
        input.addListener(future, ExecutorUtils.propagatingExecutor(executor, future));
        return future;
    }
    
    public static ObservableFuture withTimeout(ObservableFuture input, long timeout, TimeUnit unit, ScheduledExecutorService scheduler)
    {
        // A future that is already done cannot time out, so it is returned as is, with no
        // scheduled task.
        if(input.isDone())
        {
            return input;
        }
        TimeoutFuture timeoutFuture = new TimeoutFuture(input);
        DispatchRunnable fire = new DispatchRunnable(timeoutFuture, 11);
        // The same runnable is scheduled to fire after the timeout and is also attached to input's
        // completion, so whichever happens first runs it. The scheduled handle is kept in
        // timeoutTask.
        timeoutFuture.timeoutTask = scheduler.schedule(fire, timeout, unit);
        input.addListener(fire, DirectExecutor.INSTANCE);
        return timeoutFuture;
    }
    
    public static Object getDoneValue(Future future)
        throws ExecutionException
    {
        // Rejects unfinished futures first, so the blocking get that follows returns at once.
        if(!future.isDone())
        {
            throw new IllegalStateException(TextFormatter.format("Future was expected to be done: %s", future));
        }
        return Uninterruptibles.getUninterruptibly(future);
    }
    
    /**
     * Blocks until the future completes, without giving up on interrupts. A failure cause that is
     * an Error is wrapped as ExecutionErrorException; any other cause becomes
     * UncheckedExecutionFailure.
     */
    public static Object getUncheckedValue(Future future)
    {
        try
        {
            return Uninterruptibles.getUninterruptibly(future);
        }
        catch(ExecutionException e)
        {
            Throwable cause = e.getCause();
            if(cause instanceof Error)
            {
                throw new ExecutionErrorException((Error) cause);
            }
            throw new UncheckedExecutionFailure(cause);
        }
    }
    
    /**
     * Attaches a ListenerRunnable that hands the future's outcome to the callback, running on the
     * given executor.
     */
    public static void addFailureCallback(ObservableFuture future, ResultCallback callback, Executor executor)
    {
        Objects.requireNonNull(callback);
        ListenerRunnable listener = new ListenerRunnable(future, callback, 6);
        future.addListener(listener, executor);
    }
    
    /**
     * Reads a counter through queryStatistic's mapping: 0 is failed, 1 is total, and any other
     * value is completed. When no row exists the result is 0.
     */
    public static int getStatisticValue(SQLiteDatabase db, int statistic)
    {
        int value = 0;
        // Statistic 2 is the last-success timestamp, which is stored as a long and read by
        // getLastSuccessfulRequestTime. Through this int method it always reads as 0.
        if(statistic == 2)
        {
            return 0;
        }
        
        Cursor cursor = queryStatistic(db, statistic);
        if(cursor.getCount() > 0)
        {
            cursor.moveToNext();
            value = cursor.getInt(cursor.getColumnIndexOrThrow("value"));
        }
        cursor.close();
        return value;
    }
    
    /**
     * Scans the rules array named fieldName and returns the effective_ad_unit_id of the first rule
     * that unitId passes. It returns an empty string when config is null, no rule passes, or the
     * winning rule has no such key.
     */
    public static String findEffectiveAdUnitId(JSONObject config, String unitId, String fieldName)
    {
        if(config == null)
        {
            return "";
        }
        
        JSONArray rules = config.optJSONArray(fieldName);
        if(rules != null)
        {
            for(int i = 0; i < rules.length(); i++)
            {   
                JSONObject rule = rules.optJSONObject(i);
                if(rule == null)
                {
                    // Entries that are not JSON objects are skipped instead of ending the scan.
                    continue;
                }
                JSONArray including = rule.optJSONArray("including");
                JSONArray excluding = rule.optJSONArray("excluding");

                // A rule without an including array never matches, because hasMatchingRegex
                // returns false for null. A missing excluding array excludes nothing.
                if(hasMatchingRegex(including, unitId) 
                        && !hasMatchingRegex(excluding, unitId))
                {
                    return rule.optString("effective_ad_unit_id", "");
                }
            }
        }
        
        return "";
    }
    
    /**
     * Decodes a four-byte UTF-8 sequence into a surrogate pair at out[index] and out[index + 1].
     * For example, F0 9F 98 80 gives code point 0x1F600, so the high char is 0x7D + 0xD7C0 =
     * 0xD83D and the low char is 0x200 + 0xDC00 = 0xDE00.
     */
    public static void decode4ByteUtf8(byte byte1, byte byte2, byte byte3, byte byte4, char[] out, int index)
            throws ProtoFormatException
    {
        // The shifted-sum test rejects lead and second-byte combinations whose code point would
        // fall outside U+10000..U+10FFFF. The other tests require each trailing byte to be in
        // 0x80..0xBF.
        if(isNotContinuationByte(byte2)
                || (byte1 << 28) + (byte2 + 112) >> 30 != 0
                || isNotContinuationByte(byte3)
                || isNotContinuationByte(byte4))
        {
            throw ProtoFormatException.invalidUtf8();
        }
        int codePoint = ((byte1 & 0x07) << 18) | ((byte2 & 0x3F) << 12) | ((byte3 & 0x3F) << 6) |
                (byte4 & 0x3F);
        // 0xD7C0 is 0xD800 minus (0x10000 >> 10), so subtracting 0x10000 from the code point and
        // adding the high-surrogate base happen in one step.
        out[index] = (char) ((codePoint >>> 10) + 0xD7C0);
        out[index + 1] = (char) ((codePoint & 0x3FF) + 0xDC00);
    }
    
    /**
     * Schoolbook product into nineteen limbs, then the same fold and carry as squareField. Because
     * of the scratch array, out may be a or b.
     */
    public static void multiplyField(long[] out, long[] a, long[] b)
    {
        long[] r = new long[19];
        multiplyRawField(r, a, b);
        reduceHighFields(r);
        carryPropagate(r);
        System.arraycopy(r, 0, out, 0, 10);
    }
    
    /**
     * In mode 1 the result is true only when FIPS-only operation is off. In any other mode the
     * result is true unless FIPS-only is on and Conscrypt cannot confirm a FIPS BoringSSL build.
     */
    public static boolean isFipsCompliant(int mode)
    {
        if(mode != 1)
        {
            if(FipsMode.useOnlyFips())
            {
                Boolean fipsBuild;
                try
                {
                    // Reflection lets this run without Conscrypt on the classpath.
                    // isBoringSslFIPSBuild is called as a static method.
                    fipsBuild = (Boolean) Class.forName("org.conscrypt.Conscrypt")
                            .getMethod("isBoringSslFIPSBuild").invoke(null);
                }
                catch(Exception e)
                {
                    // Any reflective failure is logged at INFO and treated as not being a FIPS
                    // build.
                    FipsMode.logger.logp(Level.INFO, "com.google.crypto.tink.config.internal.TinkFipsUtil", 
                            "checkConscryptIsAvailableAndUsesFipsBoringSsl", 
                            "Conscrypt is not available or does not support checking for FIPS build.");
                    fipsBuild = Boolean.FALSE;
                }
                if(!fipsBuild)
                {
                    return false;
                }
            }
            return true;
        }
        return !FipsMode.useOnlyFips();
    }
    
    /**
     * Reads the stored value as a long, returning 0 when the row is missing.
     */
    public static long getLastSuccessfulRequestTime(SQLiteDatabase db)
    {
        Cursor cursor = queryStatistic(db, 2);
        long value = 0;
        if(cursor.getCount() > 0)
        {
            cursor.moveToNext();
            value = cursor.getLong(cursor.getColumnIndexOrThrow("value"));
        }
        cursor.close();
        return value;
    }
    
    /**
     * Joins words[start] through words[start + length − 1] with single spaces. For example, words
     * {a, b, c, d} with start 1 and length 2 gives end 3 and returns "b c".
     */
    public static String buildShingle(String[] words, int start, int length)
    {
        int end = start + length;
        // A window running past the array is reported and gives an empty string, not an exception.
        if(words.length < end)
        {
            SdkLog.report("Unable to construct shingle");
            return "";
        }
        StringBuilder sb = new StringBuilder();
        while(true)
        {
            int last = end - 1;
            // The last word is appended without a trailing space, which ends the loop.
            if(start >= last)
            {
                return sb.append(words[last]).toString();
            }
            sb.append(words[start]);
            sb.append(' ');
            start++;
        }
    }
    
    /**
     * Decodes a three-byte sequence into one char. A 0xE0 lead needs a second byte of at least
     * 0xA0, which rejects overlong forms. A 0xED lead needs a second byte below 0xA0, which
     * rejects surrogate code points.
     */
    public static void decode3ByteUtf8(byte byte1, byte byte2, byte byte3, char[] out, int index)
            throws ProtoFormatException
    {
        if(!isNotContinuationByte(byte2) && ((byte1 != -32 || byte2 >= -96) 
                && (byte1 != -19 || byte2 < -96)) && !isNotContinuationByte(byte3))
        {
            out[index] = (char) (((byte1 & 15) << 12) | ((byte2 & 63) << 6) | (byte3 & 63));
            return;
        }
        throw ProtoFormatException.invalidUtf8();
    }
    
    /**
     * Reports whether any pattern in the array matches text. A null array or null text gives
     * false.
     */
    public static boolean hasMatchingRegex(JSONArray patterns, String text)
    {
        if(patterns != null && text != null)
        {
            for(int i = 0; i < patterns.length(); i++)
            {
                // The case-insensitivity flag is read again for each pattern, and each pattern is
                // compiled on every call.
                String pattern = patterns.optString(i);
                try
                {
                    // lookingAt anchors at the start of text but not at the end, so a match on a
                    // prefix of text is enough.
                    if(((Boolean) AdClient.instance.flagStore.read(ConfigFlags.REGEX_CASE_INSENSITIVE)).booleanValue()
                            ? Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(text).lookingAt()
                            : Pattern.compile(pattern).matcher(text).lookingAt())
                    {
                        return true;
                    }
                }
                catch(PatternSyntaxException e)
                {
                    // A malformed pattern is reported and skipped, so the patterns after it are
                    // still tried.
                    SdkServices.INSTANCE.errorReporter.report(e, "RtbAdapterMap.hasAtleastOneRegexMatch");
                }
            }
        }
        return false;
    }
    
    /**
     * Parses every stored blob into an OfflineSignal. Rows that fail to parse are logged and left
     * out, so the list can be shorter than the table.
     */
    public static ArrayList readAllSignals(SQLiteDatabase db)
    {
        ArrayList signals = new ArrayList();
        Cursor cursor = db.query("offline_signal_contents",  
                new String[]{ "serialized_proto_data" }, null, null, null, null, null);
        while(cursor.moveToNext())
        {
            byte[] blob = cursor.getBlob(cursor.getColumnIndexOrThrow("serialized_proto_data"));
            try
            {
                OfflineSignal signal = OfflineSignal.parseFrom(blob);
                signals.add(signal);
            }
            catch(ProtoFormatException e)
            {
                SdkLog.report("Unable to deserialize proto from offline signals database:");
                SdkLog.report(e.getMessage());
            }
        }
                
        cursor.close();
        return signals;
    }
    
    /**
     * Unlike allAsList, this rejects a null iterable before copying it into a FrozenList.
     */
    public static FutureCombination allAsListStrict(Iterable futures)
    {
        Objects.requireNonNull(futures);
        FrozenList list = FrozenList.copyOf((Collection) futures);
        return new FutureCombination(true, list);
    }
    
    /**
     * Decodes a two-byte sequence into one char. Lead bytes below 0xC2 are rejected because they
     * could only encode an overlong form. For example, C3 A9 gives (3 << 6) | 0x29 = 0xE9.
     */
    public static void decode2ByteUtf8(byte byte1, byte byte2, char[] out, int index)
            throws ProtoFormatException
    {
        if(byte1 < -62 || isNotContinuationByte(byte2))
        {
            throw ProtoFormatException.invalidUtf8();
        }
        
        out[index] = (char) ((byte1 & 0x1F) << 6 | (byte2 & 0x3F));
    }
    
    /**
     * Peeks the first length bytes into buffer at offset 0, leaving the read position as peekFully
     * leaves it.
     */
    public static boolean readFullyOrEof(MediaInput input, byte[] buffer, int length, boolean allowEndOfInput)
            throws EOFException
    {
        try
        {
            return input.peekFully(buffer, 0, length, allowEndOfInput);
        }
        catch(EOFException e)
        {
            // End of input becomes a false result only when the caller allows it; otherwise the
            // EOFException is rethrown.
            if(allowEndOfInput)
            {
                return false;
            }
            throw e;
        }
    }
    
    /**
     * Only logs; the result is ignored.
     */
    @Override
    public void onCacheHitSuccess(@NullableDecl Object result)
    {
        DebugLog.info("Notification of cache hit successful.");
    }
    
    /**
     * With no provider, the default JCA provider lookup chooses the implementation.
     */
    @Override
    public Object getSignatureInstance(String algorithm, Provider provider)
            throws NoSuchAlgorithmException
    {
        if(provider == null)
        {
            return Signature.getInstance(algorithm);
        }
        return Signature.getInstance(algorithm, provider);
    }
    
    @Override
    public Constructor newFlacConstructor()
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {
        // Checks availability reflectively so the FLAC classes are never loaded when the library
        // is absent. The method returns null when the library reports that it is unavailable.
        if(Boolean.TRUE.equals(Class.forName("androidx.media3.decoder.flac.FlacLibrary")
            .getMethod("isAvailable").invoke(null)))
        {
            // Returns the extractor's constructor that takes one int argument. A missing class or
            // constructor is thrown to the caller.
            return Class.forName("androidx.media3.decoder.flac.FlacExtractor")
                .asSubclass(ContainerExtractor.class)
                    .getConstructor(Integer.TYPE);
        }
        return null;
    }
    
    /**
     * The argument is ignored; this builds the same stateless object as the no-argument
     * constructor.
     */
    public SignalUtils(Object ignored)
    {
        
    }
    
    /**
     * Folds limbs 10 to 18 into limbs 0 to 8 by multiplying each by 19 (16 + 2 + 1), because limb
     * i+10 has 2^255 times the weight of limb i. The sums need carryPropagate before the limbs fit
     * their widths again.
     */
    public static void reduceHighFields(long[] r)
    {
        r[8] += r[18] << 4;
        r[8] += r[18] << 1;
        r[8] += r[18];
        r[7] += r[17] << 4;
        r[7] += r[17] << 1;
        r[7] += r[17];
        r[6] += r[16] << 4;
        r[6] += r[16] << 1;
        r[6] += r[16];
        r[5] += r[15] << 4;
        r[5] += r[15] << 1;
        r[5] += r[15];
        r[4] += r[14] << 4;
        r[4] += r[14] << 1;
        r[4] += r[14];
        r[3] += r[13] << 4;
        r[3] += r[13] << 1;
        r[3] += r[13];
        r[2] += r[12] << 4;
        r[2] += r[12] << 1;
        r[2] += r[12];
        r[1] += r[11] << 4;
        r[1] += r[11] << 1;
        r[1] += r[11];
        r[0] += r[10] << 4;
        r[0] += r[10] << 1;
        r[0] += r[10];
    }
    
    /**
     * Returns true when the byte lies outside 0x80..0xBF, meaning it cannot be a continuation
     * byte.
     */
    public static boolean isNotContinuationByte(byte value)
    {
        return value > -65;
    }
    
    /**
     * Maps a statistic code to its row name: 0 is failed_requests, 1 total_requests, 2
     * last_successful_request_time, and any other code completed_requests. The caller must close
     * the returned cursor.
     */
    public static Cursor queryStatistic(SQLiteDatabase db, int statistic)
    {
        String[] columns = new String[]{ "value" };
        String[] selectionArgs = new String[1];
        
        switch(statistic)
        {
            case 0:
                selectionArgs[0] = "failed_requests";
                break;
            case 1:
                selectionArgs[0] = "total_requests";
                break;
            case 2:
                selectionArgs[0] = "last_successful_request_time";
                break;
            default:
                selectionArgs[0] = "completed_requests";
                break;    
        }
        
        return db.query("offline_signal_statistics", columns,
                "statistic_name = ?", selectionArgs, null, null, null);
    }
    
    /**
     * Limb-wise difference with no borrow, so limbs may go negative until carryPropagate or
     * encodeField normalises them. Each index is read before it is written, so out may alias a or
     * b.
     */
    public static void subtractField(long[] out, long[] a, long[] b)
    {
        for(int i = 0; i < 10; i++)
        {
            out[i] = a[i] - b[i];
        }
    }
    
    /**
     * Limb-wise sum with no carry, so limbs may grow past their widths until they are normalised.
     * out may alias either input.
     */
    public static void addField(long[] out, long[] a, long[] b)
    {
        for(int i = 0; i < 10; i++)
        {
            out[i] = a[i] + b[i];
        }
    }
    
    /**
     * Throws when narrowing changes the value. For example, 2^31 casts to Integer.MIN_VALUE, which
     * differs from the original.
     */
    public static int toIntExact(long value)
    {
        int i = (int) value;
        if(i != value)
        {
            throw new IllegalArgumentException(TextFormatter.format("Out of range: %s", value));
        }
        return i;
    }
    
    /**
     * Computes base^exponent modulo 1073807359 by repeated squaring. For exponent 5 it returns
     * modPow(b², 2)·b, and modPow(b², 2) returns b⁴. The recursion stops only at exponent 1, so
     * exponent must be at least 1.
     */
    public static long modPow(long base, int exponent)
    {
        if(exponent == 1)
        {
            return base;
        }
        if((exponent & 1) == 0)
        {
            return modPow(base * base % 1073807359, exponent >> 1) % 1073807359;
        }
        return (modPow(base * base % 1073807359, exponent >> 1) % 1073807359) * base % 1073807359;
    }
    
    /**
     * Ids 3 to 6 name DHKEM suites, id 2 gives KEM_UNKNOWN, and any other id gives UNRECOGNIZED.
     */
    public static String kemAlgorithmName(int kemId)
    {
        if(kemId != 2)
        {
            if(kemId != 3)
            {
                if(kemId != 4)
                {
                    if(kemId != 5)
                    {
                        if(kemId != 6)
                        {
                            return "UNRECOGNIZED";
                        }
                        return "DHKEM_P521_HKDF_SHA512";
                    }
                    return "DHKEM_P384_HKDF_SHA384";
                }
                return "DHKEM_P256_HKDF_SHA256";
            }
            return "DHKEM_X25519_HKDF_SHA256";
        }
        return "KEM_UNKNOWN";
    }
    
    /**
     * Sets the reference only if it is still null, and returns whether this call installed value.
     */
    public static boolean trySetOnce(AtomicReference reference, Object value)
    {
        // The loop retries only while the reference still reads null. Once any other value is
        // present, it returns false instead of overwriting.
        while(!reference.compareAndSet(null, value))
        {
            if(reference.get() != null)
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Throws MalformedDataException with the given message and no cause when the condition is
     * false.
     */
    public static void checkCondition(boolean condition, String message)
        throws MalformedDataException
    {
        if(!condition)
        {
            throw MalformedDataException.create(message, null);
        }
    }
    
    /**
     * Writes nineteen unreduced product limbs into r, which must hold at least 19 slots. A product
     * of two odd limbs is doubled because 2^25 + 2^25 exceeds the even slot's weight by one bit.
     * For example, a[1]*b[1] has weight 2^52, which is twice the 2^51 weight of limb 2.
     */
    public static void multiplyRawField(long[] r, long[] a, long[] b)
    {
        r[0] = a[0] * b[0];
        r[1] = a[0] * b[1] + a[1] * b[0];
        r[2] = a[0] * b[2] + (a[1] + a[1]) * b[1] + a[2] * b[0];
        r[3] = a[0] * b[3] + a[1] * b[2] + a[2] * b[1] + a[3] * b[0];
        r[4] = a[0] * b[4] + (a[1] + a[1]) * b[3] + a[2] * b[2] + 
                (a[3] + a[3]) * b[1] + a[4] * b[0];
        r[5] = a[0] * b[5] + a[1] * b[4] + a[2] * b[3] + a[3] * b[2] + 
                a[4] * b[1] + a[5] * b[0];
        r[6] = a[0] * b[6] + (a[1] + a[1]) * b[5] + a[2] * b[4] + 
                (a[3] + a[3]) * b[3] + a[4] * b[2] + (a[5] + a[5]) * b[1] + a[6] * b[0];
        r[7] = a[0] * b[7] + a[1] * b[6] + a[2] * b[5] + a[3] * b[4] + 
                a[4] * b[3] + a[5] * b[2] + a[6] * b[1] + a[7] * b[0];
        r[8] = a[0] * b[8] + (a[1] + a[1]) * b[7] + a[2] * b[6] + (a[3] + a[3]) * b[5] +
                a[4] * b[4] + (a[5] + a[5]) * b[3] + a[6] * b[2] +
                    (a[7] + a[7]) * b[1] + a[8] * b[0];
        r[9] = a[0] * b[9] + a[1] * b[8] + a[2] * b[7] + a[3] * b[6] + 
                a[4] * b[5] + a[5] * b[4] + a[6] * b[3] + 
                a[7] * b[2] + a[8] * b[1] + a[9] * b[0];
        r[10] = (a[1] + a[1]) * b[9] + a[2] * b[8] + (a[3] + a[3]) * b[7] + a[4] * b[6] +
                (a[5] + a[5]) * b[5] + a[6] * b[4] + (a[7] + a[7]) * b[3] + 
                a[8] * b[2] + (a[9] + a[9]) * b[1];
        r[11] = a[2] * b[9] + a[3] * b[8] + a[4] * b[7] + a[5] * b[6] + a[6] * b[5] + 
                a[7] * b[4] + a[8] * b[3] + a[9] * b[2];
        r[12] = (a[3] + a[3]) * b[9] + a[4] * b[8] + (a[5] + a[5]) * b[7] + a[6] * b[6] +
                (a[7] + a[7]) * b[5] + a[8] * b[4] + (a[9] + a[9]) * b[3];
        r[13] = a[4] * b[9] + a[5] * b[8] + a[6] * b[7] + a[7] * b[6] + a[8] * b[5] + 
                a[9] * b[4];
        r[14] = (a[5] + a[5]) * b[9] + a[6] * b[8] + (a[7] + a[7]) * b[7] + a[8] * b[6] + 
                (a[9] + a[9]) * b[5];
        r[15] = a[6] * b[9] + a[7] * b[8] + a[8] * b[7] + a[9] * b[6];
        r[16] = (a[7] + a[7]) * b[9] + a[8] * b[8] + (a[9] + a[9]) * b[7];
        r[17] = a[8] * b[9] + a[9] * b[8];
        r[18] = (a[9] + a[9]) * b[9];
    }
    
    /**
     * Clamps to the int range instead of wrapping, so 2^40 gives Integer.MAX_VALUE.
     */
    public static int saturatedToInt(long value)
    {
        if(value > Integer.MAX_VALUE)
        {
            return Integer.MAX_VALUE;
        }
        if(value < Integer.MIN_VALUE)
        {
            return Integer.MIN_VALUE;
        }
        return (int) value;
    }
    
    /**
     * The resource must be a Releasable; any other type fails the cast.
     */
    @Override
    public void releaseValue(Object resource)
    {
        ((Releasable) resource).release();
    }
    
    /**
     * Serialises the JSON object with StreamCharsets.DEFAULT and wraps the bytes in an in-memory
     * stream.
     */
    @Override
    public Object toInputStream(JSONObject json)
    {
        return new ByteArrayInputStream(
                json.toString().getBytes(StreamCharsets.DEFAULT));
    }
    
    /**
     * Returns the value unchanged.
     */
    @Override
    public long identityLong(long value)
    {   
        return value;
    }
    
    public SignalUtils()
    {
        
    }
    
    /**
     * Only logs; the error is ignored.
     */
    @Override
    public void onCacheHitFailure(Throwable error)
    {
        DebugLog.info("Notification of cache hit failed.");
    }
    
    /**
     * Does nothing.
     */
    @Override
    public void noop()
    {
        
    }
}
