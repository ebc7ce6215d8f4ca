package calbezo;

import calbezo.function.TryBiConsumer;
import calbezo.function.TryBiFunction;
import calbezo.function.TryConsumer;
import calbezo.function.TryFunction;
import calbezo.function.TryRunnable;
import calbezo.function.TrySupplier;
import calbezo.function.TryTriConsumer;
import calbezo.function.TryTriFunction;

import java.util.Objects;

/**
 * This class consists exclusively of static methods to execute a function capturing
 * any exception thrown and automatically close a {@linkplain AutoCloseable resource}
 * when it fails or else, when it succeeded at the end of the execution.
 */
public final class Try {

    /**
     * Not instantiable. Every entry point is static.
     */
    private Try() {}

    /**
     * Executes a {@code TryRunnable} function capturing an exception possibly thrown,
     *      returning a {@code TryRun} object.
     * @param unstable an unstable function
     * @return a {@code TryRun} with the {@code null}-value
     *      if {@code this} returns normally, otherwise with a {@code Throwable}
     *      if its a {@code TryFailure} or else, thrown.
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static TryRun of(TryRunnable unstable) {

        // Throws NullPointerException before anything runs, and that exception is not captured
        // into a TryRun.
        Objects.requireNonNull(unstable);

        try {
            unstable.run();
            return TryRun.success();
        } catch (Throwable failure) {
            // Throwable is caught, so Errors also reach failureOrRethrow. That method, not this
            // one, decides whether a failure is kept in the TryRun or rethrown.
            return TryRun.failureOrRethrow(failure);
        }
    }

    /**
     * Executes a {@code TryRunnable} function capturing an exception possibly thrown;
     *      always executing a given {@code Finally} block.
     * @param unstable an unstable function
     * @param doFinally a {@code Finally} block
     * @return a {@code TryRun} with the {@code null}-value
     *      if {@code this} returns normally, otherwise with a {@code Throwable}
     *      if its a {@code TryFailure} or else, thrown.
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static TryRun of(TryRunnable unstable, Finally<Void> doFinally) {

        Objects.requireNonNull(unstable);

        // The helper is created outside the try. A null doFinally throws NullPointerException
        // here, before unstable runs, and that exception is not captured.
        final Finally.TryRunHelper<Void> helper =
                doFinally.tryRunHelper();

        try {
            unstable.run();
        } catch (Throwable failure) {
            // Only failures from unstable arrive here. The helper itself was created outside the
            // try.
            helper.onFailure(failure);
        } finally {
            // Void has no instances, so null is the only value that can be passed here. This runs
            // after onFailure whenever onFailure is reached. It also runs if onFailure itself
            // throws, and in that case result() below is never reached.
            helper.onFinally(null);
        }

        // Reached only when onFinally returns normally.
        return helper.result();
    }

    /**
     * Executes a {@code TryConsumer} function capturing an exception possibly thrown,
     *      returning a {@code TryRun} object.
     * @param param a parameter
     * @param unstable an unstable function
     * @return a {@code TryRun} with the {@code null}-value
     *      if {@code this} returns normally, otherwise with a {@code Throwable}
     *      if its a {@code TryFailure} or else, thrown.
     * @param <T> the type of the parameter
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <T> TryRun of(T param, TryConsumer<? super T> unstable) {

        Objects.requireNonNull(unstable);

        try {
            unstable.accept(param);
            return TryRun.success();
        } catch (Throwable failure) {
            return TryRun.failureOrRethrow(failure);
        }
    }

    /**
     * Executes a {@code TryConsumer} function capturing an exception possibly thrown;
     *      always executing a given {@code Finally} block.
     * @param param a parameter
     * @param unstable an unstable function
     * @param doFinally a {@code Finally} block
     * @return a {@code TryRun} with the {@code null}-value
     *      if {@code this} returns normally, otherwise with a {@code Throwable}
     *      if its a {@code TryFailure} or else, thrown.
     * @param <T> the type of the parameter
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <T> TryRun of(
            T param,
            TryConsumer<? super T> unstable,
            Finally<Void> doFinally)
    {
        Objects.requireNonNull(unstable);

        final Finally.TryRunHelper<Void> helper =
                doFinally.tryRunHelper();

        try {
            unstable.accept(param);
        } catch (Throwable failure) {
            helper.onFailure(failure);
        } finally {
            helper.onFinally(null);
        }

        return helper.result();
    }

    /**
     * Executes a {@code TryConsumer} function with a {@code resource} capturing
     *      an exception possibly thrown, automatically closing it when it fails
     *      or else, when it succeeded at the end of the execution.
     *      <br>
     * @param resource a supplier of {@code AutoCloseable} resource
     * @param unstable an unstable function
     * @return a {@code TryRun} with the {@code null}-value
     *      if {@code this} returns normally, otherwise with a {@code Throwable}
     *      if its a {@code TryFailure} or else, thrown.
     * @param <T> the type of the resource
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <T extends AutoCloseable> TryRun with(
            TrySupplier<T> resource,
            TryConsumer<? super T> unstable)
    {

        Objects.requireNonNull(unstable);

        // Only unstable is checked up front. A null resource supplier throws inside this header,
        // and the catch below captures it instead of letting it escape. If get() returns null,
        // nothing is closed and unstable receives null.
        try (

                @SuppressWarnings("unused")
                T t = resource.get()
        ) {
            unstable.accept(t);
            // TryRun.success() is built before the resource is closed. If close() then throws,
            // this value is dropped, and the catch below returns the outcome for the close failure
            // instead.
            return TryRun.success();
        } catch (Throwable failure) {
            return TryRun.failureOrRethrow(failure);
        }
    }

    /**
     * Executes a {@code TryConsumer} function with a {@code resource} capturing
     *      an exception possibly thrown;
     *      close the {@code resource} when it fails or else, when it succeeded
     *      at the end of the execution;
     *      always executing a given {@code Finally} block.
     * @param resource a supplier of {@code AutoCloseable} resource
     * @param unstable an unstable function
     * @param doFinally a {@code Finally} block
     * @return a {@code TryRun} with the {@code null}-value
     *      if {@code this} returns normally, otherwise with a {@code Throwable}
     *      if its a {@code TryFailure} or else, thrown.
     * @param <T> the type of the resource
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <T extends AutoCloseable> TryRun with(
            TrySupplier<T> resource,
            TryConsumer<? super T> unstable,
            Finally<Void> doFinally)
    {

        // This check comes before the helper is created. A null unstable therefore throws without
        // doFinally ever being asked for a helper or run.
        Objects.requireNonNull(unstable);

        final Finally.TryRunHelper<Void> helper =
                doFinally.tryRunHelper();

        // Try-with-resources closes the resource before its catch and finally blocks run. So
        // onFailure and onFinally always run after the resource has been closed.
        try (

                @SuppressWarnings("unused")
                T t = resource.get()
        ) {
            unstable.accept(t);
        } catch (Throwable failure) {
            // This also receives failures thrown by resource.get() and by close(), not only those
            // from unstable.
            helper.onFailure(failure);
        } finally {
            // By the time this runs, the resource, if one was supplied, has already been closed.
            helper.onFinally(null);
        }

        return helper.result();
    }

    /**
     * Executes a {@code TryBiConsumer} function with two resources capturing
     *      an exception possibly thrown, automatically closing the resources
     *      when it fails or else, when it succeeded at the end of the execution.
     *      <br>
     *      Note that: if the 1st resource supplying fails, the 2nd resource will not be tried to supply.
     * @param resource1 a supplier of {@code AutoCloseable} resource
     * @param resource2 a supplier of {@code AutoCloseable} resource
     * @param unstable an unstable function
     * @return a {@code TryRun} with the {@code null}-value
     *      if {@code this} returns normally, otherwise with a {@code Throwable}
     *      if its a {@code TryFailure} or else, thrown.
     * @param <T> the type of the first resource
     * @param <U> the type of the second resource
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <T extends AutoCloseable, U extends AutoCloseable> TryRun with(
            TrySupplier<T> resource1,
            TrySupplier<U> resource2,
            TryBiConsumer<? super T, ? super U> unstable)
    {

        // Only unstable is checked. Null suppliers fail inside the resource headers, and the catch
        // below captures those failures.
        Objects.requireNonNull(unstable);

        try (

                @SuppressWarnings("unused")
                T t = resource1.get()
        ) {
            // This inner statement has no catch. A failure from resource2.get() or from the body
            // passes to the outer statement, which closes t before handling it. Inner resources
            // close before outer ones, so u is always closed before t.
            try (

                    @SuppressWarnings("unused")
                    U u = resource2.get()
                ) {
                unstable.accept(t, u);
                // This return value is computed before u and t are closed. A close failure on the
                // way out replaces it with the catch result.
                return TryRun.success();
            }
        } catch (Throwable failure) {
            // This is reached for failures from either supplier, the body, or either close(). In
            // every case, all resources that were opened have already been closed.
            return TryRun.failureOrRethrow(failure);
        }
    }

    /**
     * Executes a {@code TryBiConsumer} function with two resources capturing
     *      an exception possibly thrown;
     *      close the {@code resource} when it fails or else, when it succeeded
     *      at the end of the execution;
     *      always executing a given {@code Finally} block.
     *      <br>
     *      Note that: if the 1st resource supplying fails, the 2nd resource will not be tried to supply.
     * @param resource1 a supplier of {@code AutoCloseable} resource
     * @param resource2 a supplier of {@code AutoCloseable} resource
     * @param unstable an unstable function
     * @param doFinally a {@code Finally} block
     * @return a {@code TryRun} with the {@code null}-value
     *      if {@code this} returns normally, otherwise with a {@code Throwable}
     *      if its a {@code TryFailure} or else, thrown.
     * @param <T> the type of the first resource
     * @param <U> the type of the second resource
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <T extends AutoCloseable, U extends AutoCloseable> TryRun with(
            TrySupplier<T> resource1,
            TrySupplier<U> resource2,
            TryBiConsumer<? super T, ? super U> unstable,
            Finally<Void> doFinally)
    {

        Objects.requireNonNull(unstable);

        final Finally.TryRunHelper<Void> helper =
                doFinally.tryRunHelper();

        try (

                @SuppressWarnings("unused")
                T t = resource1.get()
        ) {
            try (

                    @SuppressWarnings("unused")
                    U u = resource2.get()
                ) {
                unstable.accept(t, u);
            }
        } catch (Throwable failure) {
            // onFailure receives failures from both suppliers, the body and both closes, after u
            // and t have been closed.
            helper.onFailure(failure);
        } finally {
            // null is the only Void value. This step still runs when a supplier fails before any
            // resource is opened.
            helper.onFinally(null);
        }

        return helper.result();
    }

    /**
     * Executes a {@code TryBiConsumer} function, using a {@code TryFunction}
     *      to provide the second resource supplying as the function of
     *      the 1st resource, capturing an exception possibly thrown,
     *      automatically closing the resources when it fails or else, when
     *      it succeeded at the end of the execution.
     *      <br>
     *      Note that: if the 1st resource supplying fails, the 2nd resource will not be tried to supply.
     * @param resource1 a supplier of {@code AutoCloseable} resource
     * @param resource2 an unstable function serving as a supplier
     * @param unstable an unstable function
     * @return a {@code TryRun} with the {@code null}-value
     *      if {@code this} returns normally, otherwise with a {@code Throwable}
     *      if its a {@code TryFailure} or else, thrown.
     * @param <T> the type of the first resource
     * @param <U> the type of the second resource
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <
            T extends AutoCloseable,
            U extends AutoCloseable> TryRun with(

            TrySupplier<T> resource1,
            TryFunction<? super T, U> resource2,
            TryBiConsumer<? super T, ? super U> unstable)
    {

        Objects.requireNonNull(unstable);

        try (

                T t = resource1.get()
        ) {
            // resource2 receives t while it is open, and t stays open until after u is closed. If
            // resource1 supplied null, resource2 receives null.
            try (

                    U u = resource2.apply(t)
                ) {
                // t and u are both still open here. Closing happens in the order u then t.
                unstable.accept(t, u);
                return TryRun.success();
            }
        } catch (Throwable failure) {
            return TryRun.failureOrRethrow(failure);
        }
    }

    /**
     * Executes a {@code TryBiConsumer} function, using a {@code TryFunction}
     *      to provide the second resource supplying as the function of
     *      the 1st resource, capturing an exception possibly thrown;
     *      close the {@code resource} when it fails or else, when it succeeded
     *      at the end of the execution;
     *      always executing a given {@code Finally} block.
     *      <br>
     *      Note that: if the 1st resource supplying fails, the 2nd resource will not be tried to supply.
     * @param resource1 a supplier of {@code AutoCloseable} resource
     * @param resource2 an unstable function serving as a supplier
     * @param unstable an unstable function
     * @param doFinally a {@code Finally} block
     * @return a {@code TryRun} with the {@code null}-value
     *      if {@code this} returns normally, otherwise with a {@code Throwable}
     *      if its a {@code TryFailure} or else, thrown.
     * @param <T> the type of the first resource
     * @param <U> the type of the second resource
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <
            T extends AutoCloseable,
            U extends AutoCloseable> TryRun with(

            TrySupplier<T> resource1,
            TryFunction<? super T, U> resource2,
            TryBiConsumer<? super T, ? super U> unstable,
            Finally<Void> doFinally)
    {

        // Checked before the helper is created, so a null unstable never runs doFinally.
        Objects.requireNonNull(unstable);

        final Finally.TryRunHelper<Void> helper =
                doFinally.tryRunHelper();

        try (

                T t = resource1.get()
        ) {
            // resource2 is given the open t. If resource2 throws, t is still closed before
            // onFailure runs.
            try (

                    U u = resource2.apply(t)
                ) {
                unstable.accept(t, u);
            }
        } catch (Throwable failure) {
            helper.onFailure(failure);
        } finally {
            helper.onFinally(null);
        }

        return helper.result();
    }

    /**
     * Executes a {@code TryTriConsumer} function with three resources capturing
     *      an exception possibly thrown, automatically closing the resources
     *      when it fails or else, when it succeeded at the end of the execution.
     *      <br>
     *      Note that: if the 1st resource supplying fails, the 2nd and 3rd resources will not be tried to supply,
     *      and if the 2nd resource supplying fails, the 3rd resource will not be tried to supply.
     * @param resource1 a supplier of {@code AutoCloseable} resource
     * @param resource2 a supplier of {@code AutoCloseable} resource
     * @param resource3 a supplier of {@code AutoCloseable} resource
     * @param unstable an unstable function
     * @return a {@code TryRun} with the {@code null}-value
     *      if {@code this} returns normally, otherwise with a {@code Throwable}
     *      if its a {@code TryFailure} or else, thrown.
     * @param <T> the type of the first resource
     * @param <U> the type of the second resource
     * @param <V> the type of the third resource
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <
            T extends AutoCloseable,
            U extends AutoCloseable,
            V extends AutoCloseable> TryRun with(

            TrySupplier<T> resource1,
            TrySupplier<U> resource2,
            TrySupplier<V> resource3,
            TryTriConsumer<? super T, ? super U, ? super V> unstable)
    {

        Objects.requireNonNull(unstable);

        try (

                @SuppressWarnings("unused")
                T t = resource1.get()
        ) {
            try (

                    @SuppressWarnings("unused")
                    U u = resource2.get()
                ) {
                // The three resources close in reverse order: v, then u, then t. If the body
                // already failed, a later close failure is attached to that first failure as
                // suppressed and does not replace it.
                try (

                        @SuppressWarnings("unused")
                        V v = resource3.get()
                    ) {
                    unstable.accept(t, u, v);
                    // The success is built before v, u and t are closed. If any of those closes
                    // throws, this return is replaced by the catch result.
                    return TryRun.success();
                }
            }
        } catch (Throwable failure) {
            // This catch handles failures from any of the three suppliers, the body, or any
            // close(), always after every opened resource has been closed.
            return TryRun.failureOrRethrow(failure);
        }
    }

    /**
     * Executes a {@code TryTriConsumer} function with three resources capturing
     *      an exception possibly thrown;
     *      close the {@code resource} when it fails or else, when it succeeded
     *      at the end of the execution;
     *      always executing a given {@code Finally} block.
     *      <br>
     *      Note that: if the 1st resource supplying fails, the 2nd and 3rd resources will not be tried to supply,
     *      and if the 2nd resource supplying fails, the 3rd resource will not be tried to supply.
     * @param resource1 a supplier of {@code AutoCloseable} resource
     * @param resource2 a supplier of {@code AutoCloseable} resource
     * @param resource3 a supplier of {@code AutoCloseable} resource
     * @param unstable an unstable function
     * @param doFinally a {@code Finally} block
     * @return a {@code TryRun} with the {@code null}-value
     *      if {@code this} returns normally, otherwise with a {@code Throwable}
     *      if its a {@code TryFailure} or else, thrown.
     * @param <T> the type of the first resource
     * @param <U> the type of the second resource
     * @param <V> the type of the third resource
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <
            T extends AutoCloseable,
            U extends AutoCloseable,
            V extends AutoCloseable> TryRun with(

            TrySupplier<T> resource1,
            TrySupplier<U> resource2,
            TrySupplier<V> resource3,
            TryTriConsumer<? super T, ? super U, ? super V> unstable,
            Finally<Void> doFinally)
    {

        Objects.requireNonNull(unstable);

        final Finally.TryRunHelper<Void> helper =
                doFinally.tryRunHelper();

        try (

                @SuppressWarnings("unused")
                T t = resource1.get()
        ) {
            try (

                    @SuppressWarnings("unused")
                    U u = resource2.get()
                ) {
                try (

                        @SuppressWarnings("unused")
                        V v = resource3.get()
                    ) {
                    unstable.accept(t, u, v);
                }
            }
        } catch (Throwable failure) {
            // If the second supplier fails, this runs after t alone has been closed. The third
            // supplier is never called in that case.
            helper.onFailure(failure);
        } finally {
            helper.onFinally(null);
        }

        return helper.result();
    }

    /**
     * Executes a {@code TrySupplier} function capturing an exception possibly thrown,
     *      returning a {@code TryVal} object.
     * @param unstable an unstable function
     * @return a {@code TryVal} object which includes either a result
     *      if {@code this} returns normally, an exception possibly
     *      thrown if its a {@code TryFailure} or else, rethrows it
     * @param <R> the type of the result
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <R> TryVal<R> of(TrySupplier<? extends R> unstable) {

        Objects.requireNonNull(unstable);

        try {
            // Both the supplier call and the wrapping into TryVal are inside the try, so a failure
            // from either goes to failureOrRethrow.
            return TryVal.success(unstable.get());
        } catch (Throwable failure) {
            return TryVal.failureOrRethrow(failure);
        }
    }

    /**
     * Executes a {@code TrySupplier} function capturing an exception possibly thrown;
     *      always executing a given {@code Finally} block.
     * @param unstable an unstable function
     * @param doFinally a {@code Finally} block
     * @return a {@code TryVal} object which includes either a result
     *      if {@code this} returns normally, an exception possibly
     *      thrown if its a {@code TryFailure} or else, rethrows it
     * @param <R> the type of the result
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <R> TryVal<R> of(
            TrySupplier<? extends R> unstable,
            Finally<Void> doFinally)
    {
        // A null unstable throws here, before doFinally is touched, so onFinally never runs.
        Objects.requireNonNull(unstable);

        final Finally.TryValHelper<Void, R> helper =
                doFinally.tryValHelper();

        try {
            // onSuccess sits inside the try, so an exception it throws goes to onFailure, the same
            // as one thrown by the supplier.
            helper.onSuccess(unstable.get());
        } catch (Throwable failure) {
            // onFailure is reached for a failure in unstable.get() or in onSuccess. When both
            // could apply, onSuccess is never called, because the supplier failed first.
            helper.onFailure(failure);
        } finally {
            // This runs after onSuccess or onFailure. It also runs if either of them throws, and
            // in that case result() is not reached.
            helper.onFinally(null);
        }

        return helper.result();
    }

    /**
     * Executes a {@code TryFunction} function capturing an exception possibly thrown,
     *      returning a {@code TryVal} object.
     * @param param a parameter
     * @param unstable an unstable function
     * @return a {@code TryVal} object which includes either a result
     *      if {@code this} returns normally, an exception possibly
     *      thrown if its a {@code TryFailure} or else, rethrows it
     * @param <T> the type of the parameter
     * @param <R> the type of the result
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <T, R> TryVal<R> of(
            T param,
            TryFunction<? super T, ? extends R> unstable)
    {
        Objects.requireNonNull(unstable);

        try {
            // If apply throws, success is never called. param is passed as is, including null.
            return TryVal.success(unstable.apply(param));
        } catch (Throwable failure) {
            return TryVal.failureOrRethrow(failure);
        }
    }

    /**
     * Executes a {@code TryFunction} function capturing an exception possibly thrown;
     *      always executing a given {@code Finally} block.
     * @param param a parameter
     * @param unstable an unstable function
     * @param doFinally a {@code Finally} block
     * @return a {@code TryVal} object which includes either a result
     *      if {@code this} returns normally, an exception possibly
     *      thrown if its a {@code TryFailure} or else, rethrows it
     * @param <T> the type of the parameter
     * @param <R> the type of the result
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <T, R> TryVal<R> of(
            T param,
            TryFunction<? super T, ? extends R> unstable,
            Finally<Void> doFinally)
    {
        Objects.requireNonNull(unstable);

        final Finally.TryValHelper<Void, R> helper =
                doFinally.tryValHelper();

        try {
            // onSuccess runs inside the try, so its own failure goes to onFailure below.
            helper.onSuccess(unstable.apply(param));
        } catch (Throwable failure) {
            helper.onFailure(failure);
        } finally {
            helper.onFinally(null);
        }

        return helper.result();
    }

    /**
     * Executes a {@code TryFunction} function with a {@code resource}
     *      capturing an exception possibly thrown, automatically closing it
     *      when it fails or else, when it succeeded at the end of the execution.
     * @param resource a supplier of {@code AutoCloseable} resource
     * @param unstable an unstable function
     * @return a {@code TryVal} object which includes either a result
     *      if {@code this} returns normally, an exception possibly
     *      thrown if its a {@code TryFailure} or else, rethrows it
     * @param <T> the type of the resource
     * @param <R> the type of the result
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <T extends AutoCloseable, R> TryVal<R> with(
            TrySupplier<T> resource,
            TryFunction<? super T, ? extends R> unstable)
    {
        // Only unstable is checked here. A null resource supplier throws inside the header below,
        // and the catch captures that failure.
        Objects.requireNonNull(unstable);

        try (

                T t = resource.get()
        ) {
            // The value is wrapped while the resource is still open. A later failure in close()
            // replaces this success with whatever the catch below returns.
            return TryVal.success(unstable.apply(t));
        } catch (Throwable failure) {
            return TryVal.failureOrRethrow(failure);
        }
    }

    /**
     * Executes a {@code TryFunction} function with a {@code resource}
     *      capturing an exception possibly thrown;
     *      close the {@code resource} when it fails or else, when it succeeded
     *      at the end of the execution;
     *      always executing a given {@code Finally} block.
     * @param resource a supplier of {@code AutoCloseable} resource
     * @param unstable an unstable function
     * @param doFinally a {@code Finally} block
     * @return a {@code TryVal} object which includes either a result
     *      if {@code this} returns normally, an exception possibly
     *      thrown if its a {@code TryFailure} or else, rethrows it
     * @param <T> the type of the resource
     * @param <R> the type of the result
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <T extends AutoCloseable, R> TryVal<R> with(
            TrySupplier<T> resource,
            TryFunction<? super T, ? extends R> unstable,
            Finally<Void> doFinally)
    {
        Objects.requireNonNull(unstable);

        final Finally.TryValHelper<Void, R> helper =
                doFinally.tryValHelper();

        // If get() returns null, close() is skipped for it and unstable receives null.
        try (

                T t = resource.get()
        ) {
            // onSuccess runs while the resource is still open. If close() then throws, onFailure
            // is also called for the same call, after onSuccess has already run.
            helper.onSuccess(unstable.apply(t));
        } catch (Throwable failure) {
            helper.onFailure(failure);
        } finally {
            helper.onFinally(null);
        }

        return helper.result();
    }

    /**
     * Executes a {@code TryBiFunction} function with two resources capturing
     *      an exception possibly thrown, automatically closing the resources
     *      when it fails or else, when it succeeded at the end of the execution.
     *      <br>
     *      Note that: if the 1st resource supplying fails, the 2nd resource will not be tried to supply.
     * @param resource1 a supplier of {@code AutoCloseable} resource
     * @param resource2 a supplier of {@code AutoCloseable} resource
     * @param unstable an unstable function
     * @return a {@code TryVal} object which includes either a result
     *      if {@code this} returns normally, an exception possibly
     *      thrown if its a {@code TryFailure} or else, rethrows it
     * @param <T> the type of the first resource
     * @param <U> the type of the second resource
     * @param <R> the type of the result
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <
            T extends AutoCloseable,
            U extends AutoCloseable, R> TryVal<R> with(

            TrySupplier<T> resource1,
            TrySupplier<U> resource2,
            TryBiFunction<? super T, ? super U, ? extends R> unstable)
    {
        Objects.requireNonNull(unstable);

        // If resource1.get() throws, resource2 is never called and nothing is closed.
        try (

                T t = resource1.get()
                ) {
            try (

                    U u = resource2.get()
                    ) {
                // This value is built while u and t are open. A close failure afterwards replaces
                // it with the catch result.
                return TryVal.success(unstable.apply(t, u));
            }
        } catch (Throwable failure) {
            return TryVal.failureOrRethrow(failure);
        }
    }

    /**
     * Executes a {@code TryBiFunction} function with two resources capturing
     *      an exception possibly thrown;
     *      close the {@code resource} when it fails or else, when it succeeded
     *      at the end of the execution;
     *      always executing a given {@code Finally} block.
     *      <br>
     *      Note that: if the 1st resource supplying fails, the 2nd resource will not be tried to supply.
     * @param resource1 a supplier of {@code AutoCloseable} resource
     * @param resource2 a supplier of {@code AutoCloseable} resource
     * @param unstable an unstable function
     * @param doFinally a {@code Finally} block
     * @return a {@code TryVal} object which includes either a result
     *      if {@code this} returns normally, an exception possibly
     *      thrown if its a {@code TryFailure} or else, rethrows it
     * @param <T> the type of the first resource
     * @param <U> the type of the second resource
     * @param <R> the type of the result
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <
            T extends AutoCloseable,
            U extends AutoCloseable, R> TryVal<R> with(

            TrySupplier<T> resource1,
            TrySupplier<U> resource2,
            TryBiFunction<? super T, ? super U, ? extends R> unstable,
            Finally<Void> doFinally)
    {
        Objects.requireNonNull(unstable);

        final Finally.TryValHelper<Void, R> helper =
                doFinally.tryValHelper();

        try (

                T t = resource1.get()
                ) {
            try (

                    U u = resource2.get()
                    ) {
                // onSuccess runs before u and t close. A later close failure also calls onFailure
                // for the same call.
                helper.onSuccess(unstable.apply(t, u));
            }
        } catch (Throwable failure) {
            helper.onFailure(failure);
        } finally {
            helper.onFinally(null);
        }

        return helper.result();
    }

    /**
     * Executes a {@code TryBiFunction} function, using a {@code TryFunction}
     *      to provide the second resource supplying as the function of
     *      the 1st resource, capturing an exception possibly thrown,
     *      automatically closing the resources when it fails or else, when
     *      it succeeded at the end of the execution.
     *      <br>
     *      Note that: if the 1st resource supplying fails, the 2nd resource will not be tried to supply.
     * @param resource1 a supplier of {@code AutoCloseable} resource
     * @param resource2 an unstable function serving as a supplier
     * @param unstable an unstable function
     * @return a {@code TryVal} object which includes either a result
     *      if {@code this} returns normally, an exception possibly
     *      thrown if its a {@code TryFailure} or else, rethrows it
     * @param <T> the type of the first resource
     * @param <U> the type of the second resource
     * @param <R> the type of the result
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <
            T extends AutoCloseable,
            U extends AutoCloseable, R> TryVal<R> with(

            TrySupplier<T> resource1,
            TryFunction<? super T, U> resource2,
            TryBiFunction<? super T, ? super U, ? extends R> unstable)
    {
        Objects.requireNonNull(unstable);

        // The open t is passed to resource2 below, and t closes only after u has closed.
        try (

                T t = resource1.get()
                ) {
            try (

                    U u = resource2.apply(t)
                    ) {
                // Built while both resources are open. A close failure afterwards replaces this
                // result.
                return TryVal.success(unstable.apply(t, u));
            }
        } catch (Throwable failure) {
            return TryVal.failureOrRethrow(failure);
        }
    }

    /**
     * Executes a {@code TryBiFunction} function, using a {@code TryFunction}
     *      to provide the second resource supplying as the function of
     *      the 1st resource, capturing an exception possibly thrown;
     *      close the {@code resource} when it fails or else, when it succeeded
     *      at the end of the execution;
     *      always executing a given {@code Finally} block.
     *      <br>
     *      Note that: if the 1st resource supplying fails, the 2nd resource will not be tried to supply.
     * @param resource1 a supplier of {@code AutoCloseable} resource
     * @param resource2 an unstable function serving as a supplier
     * @param unstable an unstable function
     * @param doFinally a {@code Finally} block
     * @return a {@code TryVal} object which includes either a result
     *      if {@code this} returns normally, an exception possibly
     *      thrown if its a {@code TryFailure} or else, rethrows it
     * @param <T> the type of the first resource
     * @param <U> the type of the second resource
     * @param <R> the type of the result
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <
            T extends AutoCloseable,
            U extends AutoCloseable, R> TryVal<R> with(

            TrySupplier<T> resource1,
            TryFunction<? super T, U> resource2,
            TryBiFunction<? super T, ? super U, ? extends R> unstable,
            Finally<Void> doFinally)
    {
        Objects.requireNonNull(unstable);

        final Finally.TryValHelper<Void, R> helper =
                doFinally.tryValHelper();

        try (

                T t = resource1.get()
                ) {
            try (

                    U u = resource2.apply(t)
                    ) {
                // onSuccess runs with u and t still open. If either close() then throws, onFailure
                // follows.
                helper.onSuccess(unstable.apply(t, u));
            }
        } catch (Throwable failure) {
            helper.onFailure(failure);
        } finally {
            helper.onFinally(null);
        }

        return helper.result();
    }

    /**
     * Executes a {@code TryTriFunction} function with three resources capturing
     *      an exception possibly thrown, automatically closing the resources
     *      when it fails or else, when it succeeded at the end of the execution.
     *      <br>
     *      Note that: if the 1st resource supplying fails, the 2nd and 3rd resources will not be tried to supply,
     *      and if the 2nd resource supplying fails, the 3rd resource will not be tried to supply.
     * @param resource1 a supplier of {@code AutoCloseable} resource
     * @param resource2 a supplier of {@code AutoCloseable} resource
     * @param resource3 a supplier of {@code AutoCloseable} resource
     * @param unstable an unstable function
     * @return a {@code TryVal} object which includes either a result
     *      if {@code this} returns normally, an exception possibly
     *      thrown if its a {@code TryFailure} or else, rethrows it
     * @param <T> the type of the first resource
     * @param <U> the type of the second resource
     * @param <V> the type of the third resource
     * @param <R> the type of the result
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <
            T extends AutoCloseable,
            U extends AutoCloseable,
            V extends AutoCloseable, R> TryVal<R> with(

            TrySupplier<T> resource1,
            TrySupplier<U> resource2,
            TrySupplier<V> resource3,
            TryTriFunction<? super T, ? super U, ? super V, ? extends R> unstable)
    {
        Objects.requireNonNull(unstable);

        try (

                T t = resource1.get()
                ) {
            try (

                    U u = resource2.get()
                    ) {
                // If resource3.get() throws, u and then t are closed before the catch runs.
                try (

                        V v = resource3.get()
                        ) {
                    // The wrapped result exists before v, u and t close. A close failure replaces
                    // it with the outcome from the catch.
                    return TryVal.success(unstable.apply(t, u, v));
                }
            }
        } catch (Throwable failure) {
            return TryVal.failureOrRethrow(failure);
        }
    }

    /**
     * Executes a {@code TryTriFunction} function with three resources capturing
     *      an exception possibly thrown;
     *      close the {@code resource} when it fails or else, when it succeeded
     *      at the end of the execution;
     *      always executing a given {@code Finally} block.
     *      <br>
     *      Note that: if the 1st resource supplying fails, the 2nd and 3rd resources will not be tried to supply,
     *      and if the 2nd resource supplying fails, the 3rd resource will not be tried to supply.
     * @param resource1 a supplier of {@code AutoCloseable} resource
     * @param resource2 a supplier of {@code AutoCloseable} resource
     * @param resource3 a supplier of {@code AutoCloseable} resource
     * @param unstable an unstable function
     * @param doFinally a {@code Finally} block
     * @return a {@code TryVal} object which includes either a result
     *      if {@code this} returns normally, an exception possibly
     *      thrown if its a {@code TryFailure} or else, rethrows it
     * @param <T> the type of the first resource
     * @param <U> the type of the second resource
     * @param <V> the type of the third resource
     * @param <R> the type of the result
     * @throws NullPointerException if {@code unstable} is {@code null}
     */
    public static <
            T extends AutoCloseable,
            U extends AutoCloseable,
            V extends AutoCloseable, R> TryVal<R> with(

            TrySupplier<T> resource1,
            TrySupplier<U> resource2,
            TrySupplier<V> resource3,
            TryTriFunction<? super T, ? super U, ? super V, ? extends R> unstable,
            Finally<Void> doFinally)
    {
        Objects.requireNonNull(unstable);

        final Finally.TryValHelper<Void, R> helper =
                doFinally.tryValHelper();

        try (

                T t = resource1.get()
                ) {
            try (

                    U u = resource2.get()
                    ) {
                try (

                        V v = resource3.get()
                        ) {
                    // onSuccess is called with all three resources still open. A close failure
                    // afterwards also triggers onFailure for the same call.
                    helper.onSuccess(unstable.apply(t, u, v));
                }
            }
        } catch (Throwable failure) {
            // This receives failures from any supplier, the body, onSuccess or any close(), after
            // every opened resource has been closed.
            helper.onFailure(failure);
        } finally {
            // null is the only Void value. This still runs when the first supplier fails and
            // nothing was opened.
            helper.onFinally(null);
        }

        // Reached only when onFinally returns normally.
        return helper.result();
    }

}
