/*
 * Runs the TryVal operations on a fixed success holding "value" and a fixed failure holding `io`.
 * The tests check that each operation acts only on its own side, and with assertSame that it hands
 * back the receiver unchanged. The `seen` list logs which callbacks ran, and failureOf from
 * TryTest extracts the failure.
 */
package calbezo;

import static calbezo.TryTest.failureOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.Test;

import calbezo.function.TryFunction;

public class TryValTest {

    private final IOException io = new IOException("io");
    private final TryVal<String> failed = TryVal.failure(io);
    private final TryVal<String> succeeded = TryVal.success("value");
    private final List<Object> seen = new ArrayList<>();

    @Test
    public void getRethrowsTheFailureUndeclared() {
        assertEquals("value", succeeded.get());
        try {
            // get rethrows the checked `io` itself without declaring it, which is why the catch is
            // for Exception.
            failed.get();
            fail();
        } catch (Exception expected) {
            assertSame(io, expected);
        }
    }

    @Test
    public void orElseToOptionalAndConvert() {
        assertEquals("value", succeeded.orElse("other"));
        assertEquals("other", failed.orElse("other"));
        // The supplier would throw if asked, so it is never called on a success.
        assertEquals("value", succeeded.orElseGet(() -> {
            throw new IllegalStateException("not asked");
        }));
        assertEquals("other", failed.orElseGet(() -> "other"));
        assertEquals(Optional.of("value"), succeeded.toOptional());
        assertEquals(Optional.empty(), failed.toOptional());
        // A success holding null gives an empty Optional, just like a failure.
        assertEquals(Optional.empty(), TryVal.success(null).toOptional());
        // convert applies the success function here, giving 5 from "value".length().
        assertEquals(Integer.valueOf(5), succeeded.convert(String::length, (f) -> -1));
        assertEquals(Integer.valueOf(-1), failed.convert(String::length, (f) -> -1));
    }

    @Test
    public void peekSeesOnlyItsOwnOutcome() {
        succeeded.peekSuccess(seen::add).peekFailure(seen::add);
        // Only the IOException peek matches, adding "io". Together with "value" from the success
        // peek, this is the whole log.
        failed.peekSuccess(seen::add).peekFailure(IllegalStateException.class, seen::add)
                .peekFailure(IOException.class, (e) -> seen.add(e.getMessage()));
        assertEquals("[value, io]", seen.toString());
    }

    @Test
    public void mapAndFlatMapWorkOnSuccessOnly() {
        assertEquals(Integer.valueOf(5), succeeded.map(String::length).get());
        assertSame(io, failureOf(succeeded.map((TryFunction<String, Integer>) (s) -> {
            throw io;
        })));
        // The function is not run on a failure; the later isEmpty check on `seen` confirms this.
        assertSame(failed, failed.map((s) -> seen.add(s)));
        assertEquals("VALUE", succeeded.flatMap((s) -> TryVal.success(s.toUpperCase())).get());
        assertSame(failed, failed.flatMap((s) -> TryVal.success(s)));
        assertTrue(seen.isEmpty());
    }

    @Test
    public void dropAndConsumeKeepTheOutcome() {
        assertTrue(succeeded.drop().isSuccess());
        assertSame(io, failureOf(failed.drop()));
        // drop with a consumer and consume each pass "value" to seen::add, which gives the two
        // entries below.
        assertTrue(succeeded.drop(seen::add).isSuccess());
        assertTrue(succeeded.consume(seen::add).isSuccess());
        assertSame(io, failureOf(succeeded.consume((s) -> {
            throw io;
        })));
        assertSame(io, failureOf(failed.consume(seen::add)));
        assertEquals("[value, value]", seen.toString());
    }

    @Test
    public void recoverAndTranslateWithATypeLeaveOtherFailuresAsTheyAre() {
        assertSame(succeeded, succeeded.recover("other"));
        assertEquals("other", failed.recover("other").get());
        // The typed recovery receives the IOException and turns its message "io" into the value.
        assertEquals("io", failed.recoverTry(IOException.class, (TryFunction<IOException, String>) Throwable::getMessage).get());
        assertSame(failed, failed.recover(IllegalStateException.class, "other"));
        assertSame(failed, failed.recoverTry(IllegalStateException.class, (TryFunction<IllegalStateException, String>) (e) -> "x"));
        // The recovery itself throws `io`, so the result stays a failure. The calm finally action
        // still logs "finally".
        assertSame(io, failureOf(failed.recoverTry(IOException.class, () -> {
            throw io;
        }, Finally.calm(() -> seen.add("finally")))));
        assertEquals("[finally]", seen.toString());

        RuntimeException replacement = new RuntimeException();
        // A typed translate replaces the failure only on a match. IllegalStateException does not
        // match `io`, so the receiver comes back unchanged.
        assertSame(replacement, failureOf(failed.translate(IOException.class, replacement)));
        assertSame(failed, failed.translate(IllegalStateException.class, replacement));
        assertSame(failed, failed.translate(IllegalStateException.class, (IllegalStateException e) -> replacement));
        assertSame(io, failureOf(failed.translate((e) -> new RuntimeException(e))).getCause());
        assertSame(succeeded, succeeded.translate(replacement));
    }

    @Test
    public void filterTurnsASuccessIntoAFailureWhenThePredicateHolds() {
        // filter fails a success only when the predicate holds. "value" is not empty, so nothing
        // changes.
        assertSame(succeeded, succeeded.filter(String::isEmpty));
        // Without a factory the failure is an IllegalStateException with the message "filtered
        // state".
        Throwable filtered = failureOf(succeeded.filter((s) -> s.startsWith("v")));
        assertTrue(filtered instanceof IllegalStateException);
        assertEquals("filtered state", filtered.getMessage());
        // The factory receives the value, so the exception message is "value".
        assertEquals("value", failureOf(succeeded.filter((s) -> true, (String s) -> new IllegalArgumentException(s))).getMessage());
        assertSame(failed, failed.filter((s) -> true));
    }

    @Test
    public void rethrowThrowsOnlyAMatchingFailure() {
        assertSame(succeeded, succeeded.rethrow());
        // Error does not match the IOException, so nothing is thrown and the receiver comes back.
        assertSame(failed, failed.rethrow(Error.class));
        try {
            failed.rethrow();
            fail();
        } catch (Exception expected) {
            assertSame(io, expected);
        }
    }

}
