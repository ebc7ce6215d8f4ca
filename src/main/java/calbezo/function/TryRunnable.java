package calbezo.function;

/**
 * Represents an operation which must not pass a value as argument and which must not return a value.
 */
@FunctionalInterface
public interface TryRunnable {

    /**
     * Performs the operation.
     *
     * @throws Throwable if a checked throwable escapes from the implementation
     */
    void run() throws Throwable;

}
