/*
 * Checks how TryUtil sorts throwables into fatal and non-fatal. It also checks the helpers built
 * on that split: requireNonFatal returns a non-fatal and refuses a fatal one, and rethrowFatal and
 * throwUndeclared throw the very instance they are given.
 */
package calbezo.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class TryUtilTest {

    @Test
    public void errorsAndInterruptsAreFatalExceptionsAreNot() {
        // InterruptedException counts as fatal although it is an Exception. A plain Error and
        // null, checked below, count as non-fatal.
        for (Throwable fatal : new Throwable[] {new OutOfMemoryError(), new StackOverflowError(), new ThreadDeath(),
                new InterruptedException(), new NoClassDefFoundError(), new AssertionError()}) {
            assertTrue(fatal.toString(), TryUtil.isFatal(fatal));
            assertFalse(TryUtil.nonFatal(fatal));
        }
        for (Throwable nonFatal : new Throwable[] {new IOException(), new RuntimeException(), new Error(), null}) {
            assertFalse(String.valueOf(nonFatal), TryUtil.isFatal(nonFatal));
            assertTrue(TryUtil.nonFatal(nonFatal));
        }
    }

    @Test
    public void requireNonFatalReturnsANonFatalAndRefusesAFatal() {
        IOException io = new IOException();
        assertSame(io, TryUtil.requireNonFatal(io));
        assertSame(io, TryUtil.requireNonFatal(io, "message"));
        // The message supplier is not called for a non-fatal, since it would throw.
        assertSame(io, TryUtil.requireNonFatal(io, () -> {
            throw new IllegalStateException("the supplier is not asked for a non-fatal");
        }));
        InterruptedException fatal = new InterruptedException();
        try {
            // The form without a message throws IllegalArgumentException with neither message nor
            // cause.
            TryUtil.requireNonFatal(fatal);
            fail();
        } catch (IllegalArgumentException expected) {
            assertNull(expected.getMessage());
            assertNull(expected.getCause());
        }
        try {
            TryUtil.requireNonFatal(fatal, "fixed");
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("fixed", expected.getMessage());
        }
        try {
            TryUtil.requireNonFatal(fatal, () -> "supplied");
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("supplied", expected.getMessage());
        }
    }

    @Test
    public void rethrowFatalAndThrowUndeclaredThrowTheThrowableItself() {
        IOException io = new IOException();
        // rethrowFatal returns a non-fatal instead of throwing it.
        assertSame(io, TryUtil.rethrowFatal(io));
        OutOfMemoryError fatal = new OutOfMemoryError();
        try {
            TryUtil.rethrowFatal(fatal);
            fail();
        } catch (OutOfMemoryError expected) {
            assertSame(fatal, expected);
        }
        try {
            // The checked IOException is thrown as itself, which is why the catch is for
            // Exception.
            TryUtil.throwUndeclared(io);
            fail();
        } catch (Exception expected) {
            assertSame(io, expected);
        }
    }

}
