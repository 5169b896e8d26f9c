/*
 * Tests the future helpers: mapping and recovery, list joins, executor submission, timeouts,
 * done-value reads, callbacks and a set-once reference. Most cases run callbacks on the inline
 * executor, so a result can be checked right after its input completes.
 */
package app.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuturesTest
{
    /**
     * Runs each task on the calling thread, so completing an input settles any derived future
     * before the next assertion.
     */
    static final Executor DIRECT = DirectExecutor.INSTANCE;

    /**
     * get blocks until the future is done, so a pending future waits; the timeout case relies on
     * this to wait for the scheduled failure.
     */
    static Throwable failureOf(ObservableFuture future)
    {
        return assertThrows(ExecutionException.class, () -> future.get()).getCause();
    }

    @Test
    public void transformAndCatching()
            throws Exception
    {
        FutureBase pending = new FutureBase();
        // The mapping is registered before the input completes; the input is still pending, so the
        // mapped future must not be done yet.
        ObservableFuture doubled = SignalUtils.transformFuture(pending, value -> (Integer) value * 2, DIRECT);
        assertFalse(doubled.isDone());
        pending.complete(21);
        assertEquals(42, doubled.get());
        assertEquals("21!", SignalUtils.transformAsyncFuture(pending, value -> SignalUtils.immediateFuture(value + "!"), DIRECT).get());

        IOException io = new IOException();
        ObservableFuture failed = SignalUtils.immediateFailedFuture(io);
        assertSame(io, failureOf(SignalUtils.transformFuture(failed, value -> value, DIRECT)));
        assertEquals("fallback", SignalUtils.catchingTyped(failed, IOException.class, e -> "fallback", DIRECT).get());
        assertEquals("async", SignalUtils.catchingAsyncTyped(failed, Exception.class, e -> SignalUtils.immediateFuture("async"), DIRECT).get());
        // The handler's type does not match IOException, so the original failure passes through
        // unchanged.
        assertSame(io, failureOf(SignalUtils.catchingTyped(failed, IllegalStateException.class, e -> "no", DIRECT)));
        // A successful input skips the handler and keeps its own value, 21.
        assertEquals(21, SignalUtils.catchingTyped(pending, Exception.class, e -> "no", DIRECT).get());

        Executor rejecting = task ->
        {
            throw new RejectedExecutionException();
        };
        // The input is already complete here, so dispatch happens at once; the executor's
        // rejection must fail the derived future rather than reach the caller.
        assertTrue(failureOf(SignalUtils.transformFuture(pending, value -> value, rejecting)) instanceof RejectedExecutionException);
    }

    @Test
    public void allAsListKeepsInputOrderAndFailsOnFirstFailure()
            throws Exception
    {
        FutureBase first = new FutureBase();
        // The second input is already done, but the joined future still waits for the first and
        // keeps the input order, not the completion order.
        ObservableFuture all = SignalUtils.allAsList(Arrays.asList(first, SignalUtils.immediateFuture("b")));
        assertFalse(all.isDone());
        first.complete("a");
        assertEquals(Arrays.asList("a", "b"), all.get());

        IOException io = new IOException();
        // The first input never completes, so this passes only if the strict join fails as soon as
        // any input fails.
        ObservableFuture failing = SignalUtils.allAsListStrict(Arrays.asList(new FutureBase(), SignalUtils.immediateFailedFuture(io)));
        assertSame(io, failureOf(failing));
    }

    @Test
    public void submitAsyncRunsOnTheExecutor()
            throws Exception
    {
        List tasks = new ArrayList();
        // tasks::add only records the Runnable, so nothing runs and the future stays pending until
        // the test runs the task by hand.
        ObservableFuture future = SignalUtils.submitAsync(() -> SignalUtils.immediateFuture("done"), tasks::add);
        assertFalse(future.isDone());
        ((Runnable) tasks.get(0)).run();
        assertEquals("done", future.get());

        IOException io = new IOException();
        // An exception thrown by the callable becomes the future's failure instead of escaping
        // submitAsync.
        assertSame(io, failureOf(SignalUtils.submitAsync(() ->
        {
            throw io;
        }, DIRECT)));
    }

    @Test
    public void withTimeoutTakesTheValueOrTimesOut()
            throws Exception
    {
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        try
        {
            ObservableFuture done = SignalUtils.immediateFuture("x");
            // An input that is already done is returned as the same instance, with no timer.
            assertSame(done, SignalUtils.withTimeout(done, 1, TimeUnit.SECONDS, scheduler));

            FutureBase inTime = new FutureBase();
            TimeoutFuture timed = (TimeoutFuture) SignalUtils.withTimeout(inTime, 1, TimeUnit.MINUTES, scheduler);
            inTime.complete("v");
            assertEquals("v", timed.get());
            // Completing the input in time must cancel the scheduled timeout task.
            assertTrue(timed.timeoutTask.isCancelled());

            FutureBase late = new FutureBase();
            ObservableFuture timedOut = SignalUtils.withTimeout(late, 10, TimeUnit.MILLISECONDS, scheduler);
            // After 10 ms the wrapper fails with a TimeoutException and cancels the input it
            // wraps.
            assertTrue(failureOf(timedOut) instanceof TimeoutException);
            assertTrue(late.isCancelled());
        }
        finally
        {
            // Runs even when an assertion fails, so the scheduler thread does not outlive the
            // test.
            scheduler.shutdownNow();
        }
    }

    @Test
    public void doneAndUncheckedValues()
            throws Exception
    {
        // A pending future makes getDoneValue throw instead of blocking.
        assertThrows(IllegalStateException.class, () -> SignalUtils.getDoneValue(new FutureBase()));
        assertEquals("v", SignalUtils.getDoneValue(SignalUtils.immediateFuture("v")));

        AssertionError error = new AssertionError();
        // An Error cause is wrapped in ExecutionErrorException, while the IOException below is
        // wrapped in UncheckedExecutionFailure.
        assertSame(error, assertThrows(ExecutionErrorException.class,
                () -> SignalUtils.getUncheckedValue(SignalUtils.immediateFailedFuture(error))).getCause());
        IOException io = new IOException();
        assertSame(io, assertThrows(UncheckedExecutionFailure.class,
                () -> SignalUtils.getUncheckedValue(SignalUtils.immediateFailedFuture(io))).getCause());
    }

    @Test
    public void failureCallbackAndTrySetOnce()
    {
        List seen = new ArrayList();
        ResultCallback callback = new ResultCallback()
        {
            @Override
            public void onCacheHitSuccess(Object result)
            {
                seen.add(result);
            }

            @Override
            public void onCacheHitFailure(Throwable error)
            {
                seen.add(error);
            }
        };
        IOException io = new IOException();
        // The callback receives the success as well as the failure; with the inline executor they
        // arrive in registration order.
        SignalUtils.addFailureCallback(SignalUtils.immediateFuture("v"), callback, DIRECT);
        SignalUtils.addFailureCallback(SignalUtils.immediateFailedFuture(io), callback, DIRECT);
        assertEquals(Arrays.asList("v", io), seen);

        AtomicReference reference = new AtomicReference();
        assertTrue(SignalUtils.trySetOnce(reference, "first"));
        // Only the first set succeeds; a later call returns false and leaves the value alone.
        assertFalse(SignalUtils.trySetOnce(reference, "second"));
        assertEquals("first", reference.get());
    }
}
