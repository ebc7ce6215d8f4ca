/*
 * Runs each TryRun operation on a fixed success and on a fixed failure that holds `io`, checking
 * which side acts. Where assertSame is used, the operation hands back the receiver itself. The
 * `seen` list logs which callbacks ran, so a missing entry proves that a callback was skipped.
 * failureOf comes from TryTest and gives the failure, or null on success.
 */
package calbezo;

import static calbezo.TryTest.failureOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TryRunTest {

    private final IOException io = new IOException("io");
    private final TryRun failed = TryRun.failure(io);
    private final TryRun succeeded = TryRun.success();
    private final List<Object> seen = new ArrayList<>();

    @Test
    public void peekSeesOnlyItsOwnOutcome() {
        succeeded.peekSuccess(() -> seen.add("success")).peekFailure(seen::add);
        // The untyped peekFailure logs the IOException itself, as io.toString(). The
        // IllegalStateException peek does not match and is skipped. The IOException peek logs the
        // message "io".
        failed.peekSuccess(() -> seen.add("success")).peekFailure(seen::add)
                .peekFailure(IllegalStateException.class, seen::add)
                .peekFailure(IOException.class, (e) -> seen.add(e.getMessage()));
        assertEquals("[success, " + io + ", io]", seen.toString());
    }

    @Test
    public void thenTryRunsOnlyAfterSuccess() {
        // On a success thenTry runs the action and captures what it throws.
        assertSame(io, failureOf(succeeded.thenTry(() -> {
            throw io;
        })));
        // A failure comes back unchanged and the action never runs, so only the later call logs
        // "run".
        assertSame(failed, failed.thenTry(() -> seen.add("run")));
        assertTrue(succeeded.thenTry(() -> seen.add("run"), Finally.calm(() -> seen.add("finally"))).isSuccess());
        assertEquals("[run, finally]", seen.toString());
    }

    @Test
    public void enrichGivesAValueOrKeepsTheFailure() {
        // enrich gives a value only after success. A failure carries `io` over, and the supplier
        // of enrichGet is not asked.
        assertEquals("v", succeeded.enrich("v").get());
        assertSame(io, failureOf(failed.enrich("v")));
        assertEquals("t", succeeded.enrichTry(() -> "t").get());
        assertTrue(failed.enrichGet(() -> "never").isFailure());
    }

    @Test
    public void recoverTurnsOnlyMatchingFailuresIntoSuccess() {
        // The untyped recoverTry recovers any failure. The typed form runs only when the failure's
        // type matches. Unrecovered calls and calls on a success log nothing.
        assertTrue(failed.recoverTry(() -> seen.add("recovered")).isSuccess());
        assertTrue(failed.recoverTry(IOException.class, (IOException e) -> seen.add(e.getMessage())).isSuccess());
        assertSame(failed, failed.recoverTry(IllegalStateException.class, (IllegalStateException e) -> seen.add(e)));
        assertSame(succeeded, succeeded.recoverTry(() -> seen.add("never")));
        // recoverRun logs the exception itself, which adds io.toString() after "recovered" and
        // "io".
        assertTrue(failed.recoverRun(IOException.class, seen::add).isSuccess());
        // RuntimeException does not match the IOException, so the receiver comes back unchanged.
        assertSame(failed, failed.recover(RuntimeException.class, succeeded));
        assertEquals("[recovered, io, " + io + "]", seen.toString());
    }

    @Test
    public void translateReplacesTheFailureWhenTheTypeMatches() {
        // The function gets the failure, so the new exception has `io` as its cause.
        Throwable translated = failureOf(failed.translate((e) -> new IllegalStateException("wrapped", e)));
        assertSame(io, translated.getCause());
        assertSame(failed, failed.translate(IllegalStateException.class, new RuntimeException()));
        RuntimeException replacement = new RuntimeException();
        assertSame(replacement, failureOf(failed.translate(Exception.class, replacement)));
        assertSame(succeeded, succeeded.translate(replacement));
        // A fatal Throwable such as AssertionError is refused as a replacement with
        // IllegalArgumentException, not stored as the failure.
        try {
            failed.translate(new AssertionError());
            fail("a fatal replacement is refused");
        } catch (IllegalArgumentException expected) {
            assertEquals("failure type may not be wrapped", expected.getMessage());
        }
    }

    @Test
    public void abortFailsWhenChosen() {
        // abort(true) turns a success into a failure with the message "aborted". The supplier form
        // yields an IllegalStateException.
        assertEquals("aborted", failureOf(succeeded.abort(true)).getMessage());
        assertTrue(failureOf(succeeded.abort(() -> true)) instanceof IllegalStateException);
        assertSame(succeeded, succeeded.abort(false));
        // A failure stays as it is, and the replacement is not used.
        assertSame(io, failureOf(failed.abort(() -> false, new RuntimeException())));
        assertSame(io, failureOf(succeeded.abort(true, io)));
    }

    @Test
    public void rethrowThrowsTheFailureItself() {
        assertSame(succeeded, succeeded.rethrow());
        assertSame(failed, failed.rethrow(RuntimeException.class));
        try {
            // The checked IOException escapes even though the call declares nothing, hence the
            // catch of Exception.
            failed.rethrow(IOException.class);
            fail();
        } catch (Exception expected) {
            assertSame(io, expected);
        }
    }

    @Test
    public void convertAndEquals() {
        assertEquals("ok", succeeded.convert(() -> "ok", (f) -> "failed"));
        assertNull(failed.convert(() -> "ok", (f) -> null));
        // Two separate successes are equal.
        assertEquals(TryRun.success(), Try.of(() -> { }));
        assertEquals(failed, TryRun.failure(io));
        assertEquals(failed.hashCode(), TryRun.failure(io).hashCode());
        // Failures compare equal only with the same exception instance. An IOException with an
        // equal message is still a different object.
        assertNotEquals(failed, TryRun.failure(new IOException("io")));
        assertNotEquals(failed, succeeded);
    }

}
