/*
 * Checks how each of the four Finally kinds combines the finally action's outcome with the body's
 * outcome, through Try.of, TryVal.map and TryVal.consume. Every test logs into `ran` and reuses
 * the same two exception instances. assertSame can therefore check identity, and within one test
 * the suppressed arrays of `body` and `after` build up across calls. JUnit makes a new instance
 * for each test, so each test starts with an empty log and with fresh exceptions.
 */
package calbezo;

import static calbezo.TryTest.failureOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import calbezo.function.TryRunnable;

public class FinallyTest {

    private final List<Object> ran = new ArrayList<>();
    private final IllegalStateException body = new IllegalStateException("body");
    private final IllegalArgumentException after = new IllegalArgumentException("finally");

    /**
     * Logs before throwing, so the log shows that a failing finally action still ran.
     */
    private void fails() {
        ran.add("finally");
        throw after;
    }

    /**
     * The body logs nothing and always throws `body`. The TryRunnable cast picks the runnable
     * overload of Try.of.
     */
    private TryRun failing(final Finally<Void> doFinally) {
        return Try.of((TryRunnable) () -> {
            throw body;
        }, doFinally);
    }

    @Test
    public void calmAndSilentRunOnBothPathsAndKeepTheBodysOutcome() {
        // The log trace is "body" and "calm" here, only "calm" at the next line because the
        // failing body logs nothing, then "body" and "finally", then "finally". This gives the
        // string asserted at the end.
        assertTrue(Try.of((TryRunnable) () -> ran.add("body"), Finally.calm(() -> ran.add("calm"))).isSuccess());
        assertSame(body, failureOf(failing(Finally.calm(() -> ran.add("calm")))));
        assertTrue(Try.of((TryRunnable) () -> ran.add("body"), Finally.silent(this::fails)).isSuccess());
        assertSame(body, failureOf(failing(Finally.silent(this::fails))));
        // Neither silent call attached fails' exception to `body`, so a swallowed failure leaves
        // no trace.
        assertEquals(0, body.getSuppressed().length);
        assertEquals("[body, calm, calm, body, finally, finally]", ran.toString());
    }

    @Test
    public void crucialReplacesTheBodysFailureAndSuppressesIt() {
        assertTrue(Try.of((TryRunnable) () -> ran.add("body"), Finally.crucial(() -> ran.add("crucial"))).isSuccess());
        // A crucial failure turns a successful body into a failure.
        assertSame(after, failureOf(Try.of((TryRunnable) () -> ran.add("body"), Finally.crucial(this::fails))));
        assertSame(after, failureOf(failing(Finally.crucial(this::fails))));
        // Only the call at the line above had a body failure to suppress. The call with a
        // successful body added nothing, so the array holds just one entry.
        assertArrayEquals(new Throwable[] {body}, after.getSuppressed());
        assertSame(body, failureOf(failing(Finally.crucial(() -> ran.add("crucial")))));
    }

    @Test
    public void secondaryIsSuppressedUnderTheBodysFailureOrIsTheFailure() {
        // A secondary failure keeps the body's failure and is attached to it as suppressed.
        assertSame(body, failureOf(failing(Finally.secondary(this::fails))));
        assertArrayEquals(new Throwable[] {after}, body.getSuppressed());
        assertSame(after, failureOf(Try.of((TryRunnable) () -> ran.add("body"), Finally.secondary(this::fails))));
        assertTrue(Try.of((TryRunnable) () -> ran.add("body"), Finally.secondary(() -> ran.add("secondary"))).isSuccess());
    }

    @Test
    public void mapAndConsumeHandTheInputValueToTheFinallyAction() {
        // The finally action receives the input "input", not the result 5, which is why the log
        // starts with "input".
        assertEquals(Integer.valueOf(5), TryVal.success("input").map(String::length,
                Finally.calm((String s) -> ran.add(s))).get());
        // The consumer and the silent finally action each log "used", so it appears twice.
        assertTrue(TryVal.success("used").consume(ran::add, Finally.<String>silent(ran::add)).isSuccess());
        TryVal<Integer> crucial = TryVal.success("crucial").map((s) -> {
            throw body;
        }, Finally.crucial((String s) -> {
            ran.add(s);
            throw after;
        }));
        assertSame(after, failureOf(crucial));
        assertSame(body, failureOf(TryVal.success("secondary").consume((s) -> {
            throw body;
        }, Finally.<String>secondary(ran::add))));
        assertEquals("[input, used, used, crucial, secondary]", ran.toString());
    }

}
