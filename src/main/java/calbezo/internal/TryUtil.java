package calbezo.internal;

import java.util.function.Supplier;

/**
 * Utilities for deciding about fatal throwables and for throwing any kind of exception without checks.
 */
public final class TryUtil {

    /**
     * Answers if the given {@code throwable} is usually fatal, that means there is
     * no sense in recovering, expecting or using that kind of exception.
     *
     * @param throwable the one to decide about
     * @return whether or not the given {@code throwable} is fatal
     */
    public static boolean isFatal(final Throwable throwable) {
        // InterruptedException counts as fatal, so an interrupt is never treated as a recoverable
        // failure. A null argument matches none of the checks and is therefore reported as not
        // fatal.
        return throwable instanceof VirtualMachineError ||
                throwable instanceof ThreadDeath ||
                throwable instanceof InterruptedException ||
                throwable instanceof LinkageError ||
                throwable instanceof AssertionError;
    }

    /**
     * Answers if the given {@code throwable} is usually nonfatal, that means there is
     * a sense in recovering, expecting or using that kind of exception.
     *
     * @param throwable the one to decide about
     * @return whether or not the given {@code throwable} is nonfatal
     */
    public static boolean nonFatal(final Throwable throwable) {
        // This is the exact negation of isFatal, so null yields true here.
        return !isFatal(throwable);
    }

    /**
     * Throws an {@link IllegalArgumentException} if the given {@code throwable} is fatal
     * instead of returning this. See {@link #isFatal(Throwable)} for things that are
     * considered as fatal for better understanding.
     *
     * <p>Can be used to verify a {@link Throwable} at implementation sites where
     * it must be assured that there is no fatal exception applied or which will fail
     * as soon as the prerequisites passed in are broken.
     *
     * @param throwable the one which must be non fatal
     * @param <E> the desired openly thrown type
     * @throws IllegalArgumentException with no message and no cause
     * @return the given {@code throwable}
     */
    public static <E extends Throwable> E requireNonFatal(final E throwable) {
        // A null throwable passes this check and is returned as null. The IllegalArgumentException
        // carries neither the offending throwable nor a message.
        if (isFatal(throwable)) {
            throw new IllegalArgumentException();
        }
        return throwable;
    }

    /**
     * Throws an {@link IllegalArgumentException} with the given message and no cause
     * if the given {@code throwable} is fatal instead of returning this. See
     * {@link #isFatal(Throwable)} for things that are considered as fatal for better
     * understanding.
     *
     * <p>Can be used to verify a {@link Throwable} at implementation sites where
     * it must be assured that there is no fatal exception applied or which will fail
     * as soon as the prerequisites passed in are broken.
     *
     * @param throwable the one which must be non fatal
     * @param message the message to use for the {@link IllegalArgumentException}
     * @param <E> the desired openly thrown type
     * @throws IllegalArgumentException with the given message and no cause
     * @return the given {@code throwable}
     */
    public static <E extends Throwable> E requireNonFatal(final E throwable, final String message) {
        if (isFatal(throwable)) {
            throw new IllegalArgumentException(message);
        }
        return throwable;
    }

    /**
     * Throws an {@link IllegalArgumentException} with the supplied message and no cause
     * if the given {@code throwable} is fatal instead of returning this. See
     * {@link #isFatal(Throwable)} for things that are considered as fatal for better
     * understanding.
     *
     * <p>Can be used to verify a {@link Throwable} at implementation sites where
     * it must be assured that there is no fatal exception applied or which will fail
     * as soon as the prerequisites passed in are broken.
     *
     * @param throwable the one which must be non fatal
     * @param messageSupplier supplies the message to use for the {@link IllegalArgumentException}
     * @param <E> the desired openly thrown type
     * @throws IllegalArgumentException with the supplied message and no cause
     * @return the given {@code throwable}
     */
    public static <E extends Throwable> E requireNonFatal(final E throwable, final Supplier<String> messageSupplier) {
        if (isFatal(throwable)) {
            // The supplier is only called when the throwable is fatal, so building the message
            // costs nothing on the normal path.
            throw new IllegalArgumentException(messageSupplier.get());
        }
        return throwable;
    }

    /**
     * Rethrows the given {@code throwable} without checks and without exception chaining
     * if it is {@link #isFatal(Throwable) fatal}. Returns it otherwise.
     *
     * @param throwable the {@code throwable} to rethrow if fatal
     * @param <E> the desired thrown type
     * @return the given {@code throwable}
     */
    public static <E extends Throwable> E rethrowFatal(final E throwable) {
        // Non-fatal throwables come back unchanged, so the caller can still wrap or handle them
        // itself.
        if (isFatal(throwable)) {
            throwUndeclared(throwable);
        }
        return throwable;
    }

    /**
     * Throws the given {@code throwable} without checks and without exception chaining.
     *
     * <p>Normally one would disrupt the exception flow by doing "throw new
     * RuntimeException(throwable);". This way of exception chaining is bad because
     * there might be crucial {@link #isFatal(Throwable) fatal context information
     * missing}.
     *
     * <p>To throw an exception without checks one needs to cheat away the Java type
     * system with generics, exactly like in this example:
     *
     * <pre>{@code @SuppressWarnings("unchecked")
     * private static <T extends Throwable> void throwUndeclared(Throwable throwable) throws T {
     *     throw (T) throwable; // Rely on type erasure
     * }}</pre>
     *
     * <p>This is true, because the actual checks are performed by the compiler
     * on compile-time and the JVM remains oblivious to any checked/unchecked
     * information at runtime. In practice this works by combining the
     * {@code @SuppressWarnings("unchecked")} with a {@code throws T} method clause,
     * which always passes.
     *
     * @param throwable the {@code throwable} to throw without checks
     */
    public static void throwUndeclared(final Throwable throwable) {
        // The return type is void, so the compiler does not treat this call as ending the method.
        // Code after a call still has to compile, which is why rethrowFatal keeps its return.
        // Passing null makes the throw raise a NullPointerException instead.
        throwUndeclared0(throwable);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwUndeclared0(final Throwable throwable) throws T {
        // The caller declares no throws clause, so T is inferred as RuntimeException. The original
        // object is thrown as it is, with the stack trace from where it was created.
        throw (T) throwable;
    }

}
