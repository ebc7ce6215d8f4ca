/*
 * Covers the two entry points. Try.of runs a runnable, supplier, consumer or function and captures
 * non-fatal failures, while fatal ones escape. Try.with opens one to three AutoCloseable resources
 * from suppliers, runs a body, then closes them. Resource writes its name into the shared `closed`
 * list when it is closed, so the tests can assert the close order and where the finally action
 * falls relative to the closes. The static failureOf helpers are also used by the other test
 * classes.
 */
package calbezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

import calbezo.function.TryBiConsumer;
import calbezo.function.TryBiFunction;
import calbezo.function.TryConsumer;
import calbezo.function.TryFunction;
import calbezo.function.TryRunnable;
import calbezo.function.TrySupplier;
import calbezo.function.TryTriConsumer;
import calbezo.function.TryTriFunction;

public class TryTest {

    /** A resource that logs its name when closed, and fails to close when told so. */
    static final class Resource implements AutoCloseable {
        final String name;
        final List<String> log;
        /**
         * When null, close succeeds. Otherwise close throws this exception.
         */
        final Exception closeFailure;

        Resource(final String name, final List<String> log, final Exception closeFailure) {
            this.name = name;
            this.log = log;
            this.closeFailure = closeFailure;
        }

        @Override
        public void close() throws Exception {
            // Logs before throwing, so a failing close still shows up in the log.
            log.add(name);
            if (closeFailure != null) {
                throw closeFailure;
            }
        }
    }

    private final List<String> closed = new ArrayList<>();

    private Resource resource(final String name) {
        return new Resource(name, closed, null);
    }

    /**
     * convert maps a success to null and a failure to itself, so a success yields null here.
     */
    static Throwable failureOf(final TryRun run) {
        return run.convert(() -> null, (f) -> f);
    }

    static Throwable failureOf(final TryVal<?> val) {
        return val.convert((v) -> null, (f) -> f);
    }

    @Test
    public void ofRunsEachFormAndCapturesNonFatalFailures() {
        AtomicBoolean ran = new AtomicBoolean();
        assertTrue(Try.of(() -> ran.set(true)).isSuccess());
        assertTrue(ran.get());
        assertEquals(Integer.valueOf(3), Try.of(() -> 3).get());
        assertEquals(Integer.valueOf(4), Try.of("four", (TryFunction<String, Integer>) String::length).get());
        // The consumer clears the flag, which proves it ran, since the runnable above had set it.
        assertTrue(Try.of("x", (TryConsumer<String>) (s) -> ran.set(false)).isSuccess());
        assertTrue(!ran.get());

        IOException checked = new IOException("io");
        // A checked exception is captured as the very same instance, for each of the four action
        // forms.
        assertSame(checked, failureOf(Try.of((TryRunnable) () -> {
            throw checked;
        })));
        assertSame(checked, failureOf(Try.of((TrySupplier<String>) () -> {
            throw checked;
        })));
        assertSame(checked, failureOf(Try.of(1, (TryConsumer<Integer>) (i) -> {
            throw checked;
        })));
        assertSame(checked, failureOf(Try.of(1, (TryFunction<Integer, String>) (i) -> {
            throw checked;
        })));
    }

    @Test
    public void ofRethrowsFatalFailures() {
        OutOfMemoryError fatal = new OutOfMemoryError();
        try {
            // OutOfMemoryError is fatal and propagates instead of becoming a failure.
            Try.of((TryRunnable) () -> {
                throw fatal;
            });
            fail();
        } catch (OutOfMemoryError expected) {
            assertSame(fatal, expected);
        }
        try {
            // AssertionError is fatal too, yet the calm finally action still runs before the error
            // escapes.
            Try.of((TryRunnable) () -> {
                throw new AssertionError("fatal");
            }, Finally.calm(() -> closed.add("finally")));
            fail();
        } catch (AssertionError expected) {
            assertEquals("the finally block still runs", 1, closed.size());
        }
    }

    @Test
    public void ofRejectsANullActionBeforeAnythingRuns() {
        AtomicBoolean ran = new AtomicBoolean();
        try {
            // A null action is rejected with NullPointerException before the finally action can
            // run.
            Try.of((TryRunnable) null, Finally.calm(() -> ran.set(true)));
            fail();
        } catch (NullPointerException expected) {
            assertTrue(!ran.get());
        }
        try {
            Try.of((TrySupplier<String>) null);
            fail();
        } catch (NullPointerException expected) {
            // not captured into a TryVal
        }
    }

    @Test
    public void withClosesResourcesInReverseOrderOnSuccess() {
        List<String> used = new ArrayList<>();
        // Trace of the close order: "a" alone; then b and c opened and closed c before b; then d,
        // e, f closed as f, e, d. The BiFunction result is 1 + 1 = 2 from the names "b" and "c".
        assertTrue(Try.with(() -> resource("a"), (TryConsumer<Resource>) (a) -> used.add(a.name)).isSuccess());
        assertEquals(Integer.valueOf(2), Try.with(() -> resource("b"), () -> resource("c"),
                (TryBiFunction<Resource, Resource, Integer>) (b, c) -> b.name.length() + c.name.length()).get());
        assertTrue(Try.with(() -> resource("d"), () -> resource("e"), () -> resource("f"),
                (TryTriConsumer<Resource, Resource, Resource>) (d, e, f) -> used.add(d.name + e.name + f.name)).isSuccess());
        assertArrayEquals(new String[] {"a", "c", "b", "f", "e", "d"}, closed.toArray());
        assertEquals("[a, def]", used.toString());
    }

    @Test
    public void withClosesResourcesOnFailureToo() {
        IllegalStateException body = new IllegalStateException("body");
        // Both resources close, b then a, before the finally action logs "finally". The second
        // call has no finally action and closes e, d, c.
        TryRun run = Try.with(() -> resource("a"), () -> resource("b"), (TryBiConsumer<Resource, Resource>) (a, b) -> {
            throw body;
        }, Finally.calm(() -> closed.add("finally")));
        assertSame(body, failureOf(run));
        TryVal<String> val = Try.with(() -> resource("c"), () -> resource("d"), () -> resource("e"),
                (TryTriFunction<Resource, Resource, Resource, String>) (c, d, e) -> {
                    throw body;
                });
        assertSame(body, failureOf(val));
        assertArrayEquals(new String[] {"b", "a", "finally", "e", "d", "c"}, closed.toArray());
    }

    @Test
    public void aCloseFailureFailsASuccessAndIsSuppressedUnderABodyFailure() {
        Exception closing = new Exception("close");
        // The body succeeds, but the close failure becomes the result.
        TryVal<String> val = Try.with(() -> new Resource("a", closed, closing), (TryFunction<Resource, String>) (a) -> "value");
        assertSame(closing, failureOf(val));

        IllegalStateException body = new IllegalStateException("body");
        // Here the body's failure wins, and the close failure is attached to it as suppressed.
        TryRun run = Try.with(() -> new Resource("b", closed, closing), (TryConsumer<Resource>) (b) -> {
            throw body;
        });
        assertSame(body, failureOf(run));
        assertArrayEquals(new Throwable[] {closing}, body.getSuppressed());
    }

    @Test
    public void whenTheSecondSupplierFailsTheThirdIsNeverAskedAndTheFirstIsClosed() {
        IOException opening = new IOException("open");
        AtomicBoolean asked = new AtomicBoolean();
        TrySupplier<Resource> fails = () -> {
            throw opening;
        };
        // The second supplier throws, so the third is never asked and the body never runs. Only
        // "a" is open and gets closed, and then the finally action runs.
        TryRun run = Try.with(() -> resource("a"), fails, () -> {
            asked.set(true);
            return resource("c");
        }, (TryTriConsumer<Resource, Resource, Resource>) (a, b, c) -> closed.add("body"), Finally.calm(() -> closed.add("finally")));
        assertSame(opening, failureOf(run));
        assertTrue(!asked.get());
        assertArrayEquals(new String[] {"a", "finally"}, closed.toArray());
    }

    @Test
    public void theSecondResourceIsMadeFromTheOpenFirst() {
        // The second resource is made by a function of the already open first one. The closes run
        // as "a-b" then "a", then "finally". In the second call the body logs "body" before "c-d"
        // and "c" are closed.
        TryVal<String> val = Try.with(() -> resource("a"), (a) -> resource(a.name + "-b"),
                (TryBiFunction<Resource, Resource, String>) (a, b) -> b.name, Finally.calm(() -> closed.add("finally")));
        assertEquals("a-b", val.get());
        assertTrue(Try.with(() -> resource("c"), (c) -> resource(c.name + "-d"), (TryBiConsumer<Resource, Resource>) (c, d) -> closed.add("body")).isSuccess());
        assertArrayEquals(new String[] {"a-b", "a", "finally", "body", "c-d", "c"}, closed.toArray());
    }

}
