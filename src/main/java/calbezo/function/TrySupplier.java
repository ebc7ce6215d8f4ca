package calbezo.function;

/**
 * Represents a function which must not receive an argument which must return a value.
 *
 * @param <R> the type of the returning value.
 */
@FunctionalInterface
public interface TrySupplier<R> {

    /**
     * Executes the associated operation and returns its result.
     *
     * @return the result of operation
     * @throws Throwable if a checked throwable escapes from the implementation
     */
    R get() throws Throwable;

}
