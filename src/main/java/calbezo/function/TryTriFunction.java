package calbezo.function;

/**
 * Represents a function that accepts three arguments and produces a result.
 * This is the three-arity specialization of {@link TryFunction}.
 *
 * <p>This is a functional interface
 * whose functional method is {@link #apply(Object, Object, Object)}.
 *
 * @param <T> the type of the first argument to the function
 * @param <U> the type of the second argument to the function
 * @param <V> the type of the third argument to the function
 * @param <R> the type of the result of the function
 *
 * @see TryFunction
 */
@FunctionalInterface
public interface TryTriFunction<T, U, V, R> {

    /**
     * Applies this function to the given arguments.
     *
     * @param t the first function argument
     * @param u the second function argument
     * @param v the third function argument
     * @return the function result
     * @throws Throwable if a checked throwable escapes from the invocation
     */
    R apply(T t, U u, V v) throws Throwable;

}
