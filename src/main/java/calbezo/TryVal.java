package calbezo;

import calbezo.function.TryConsumer;
import calbezo.function.TryFunction;
import calbezo.function.TrySupplier;
import calbezo.internal.TryUtil;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * <p>An instance of <code>TryVal</code> represents the result of a computation that <i>either</i> completed
 * successfully with a (possibly <code>null</code>) value <i>or</i> as a failure with a (non-<code>null</code>)
 * {@link Throwable}.</p>
 *
 */
public abstract class TryVal<T> {

    /**
     * The private constructor means only the nested Success and Failure can extend TryVal. Every
     * instance is exactly one of the two, and isSuccess and isFailure are always opposites.
     */
    private TryVal() {
        // hide
    }

    /**
     * <p>Returns a <code>TryVal</code> of success with the given value.</p>
     *
     * @param value The value to be returned by the <code>TryVal</code> of success.
     * @return <code>TryVal</code> of success with the given value.
     */
    public static <T> TryVal<T> success(T value) {
        // There is no null check: a success may hold null and it stays a success.
        return new Success<>(value);
    }

    /**
     *  <p>Returns a <code>TryVal</code> of failure with the given non-<code>null</code> {@link Throwable}.</p>
     *  <p>If the wrapped <code>Throwable</code> is fatal, it is rejected according to {@link TryUtil#requireNonFatal}.</p>
     *
     * @see #failureOrRethrow(Throwable)
     * @param failure Throwable to be returned by the <code>TryVal</code> of failure.
     * @return <code>TryVal</code> of failure with the given <code>Throwable</code>.
     */
    public static <T> TryVal<T> failure(Throwable failure) {
        // Null is checked before the fatal test, so requireNonFatal never sees null.
        Objects.requireNonNull(failure);
        // A fatal throwable is refused here rather than wrapped. failureOrRethrow is the variant
        // that rethrows it instead.
        TryUtil.requireNonFatal(failure, "failure type may not be wrapped");
        return new Failure<>(failure);
    }

    /**
     * <p>Like {@link #failure(Throwable)} but additionally rethrows certain types of {@link Throwable}. If the
     * <code>Throwable</code> is fatal, the throwable is rethrown undeclared according to {@link TryUtil#rethrowFatal(Throwable)}.</p>
     * <p>If the given {@link Throwable} is non-fatal, this method behaves like {@link #failure(Throwable)}.</p>
     *
     * @see #failure(Throwable)
     * @param failure Throwable to be returned by the <code>TryVal</code> of failure.
     * @return <code>TryVal</code> of failure with the given <code>Throwable</code>.
     */
    public static <T> TryVal<T> failureOrRethrow(Throwable failure) {
        Objects.requireNonNull(failure);
        // A fatal throwable is rethrown here and the Failure is not built. A non-fatal one falls
        // through and is wrapped exactly as in failure.
        TryUtil.rethrowFatal(failure);
        return new Failure<>(failure);
    }

    // methods of TryVal

    /**
     * <p>Retrieves the success value without any check of success state.</p>
     * <p>If this <code>TryVal</code> covers success, its value (which may be <code>null</code>) is returned. In case
     * of failure, its wrapped <code>Throwable</code> is rethrown - without declaration, according to {@link TryUtil#throwUndeclared}.</p>
     * <h4>Exceptions</h4>
     * <ul>
     * <li>throws <code>Throwable</code> - the wrapped <code>Throwable</code> if this <code>TryVal</code> covers failure</li>
     * </ul>
     * @see #orElse(Object)
     * @see #orElseGet(Supplier)
     * @return The wrapped success value if this <code>TryVal</code> covers success.
     */
    public abstract T get();

    /**
     * Checks if this {@link TryVal} covers success.
     * @return <code>true</code> if this <code>TryVal</code> covers success, <code>false</code> else.
     */
    public abstract boolean isSuccess();

    /**
     * Checks if this {@link TryVal} covers failure.
     * @return <code>true</code> if this <code>TryVal</code> covers failure, <code>false</code> else.
     */
    public abstract boolean isFailure();

    /**
     * <p>Turns this <code>TryVal</code> into an {@link Optional} with a value.</p>
     * <p>If this <code>TryVal</code> covers success, the (possibly <code>null</code>) value is wrapped by {@link Optional#ofNullable}. If it covers
     * failure, an {@link Optional#empty()} is returned.</p>
     *
     * @return {@link Optional} value if this <code>TryVal</code> covers success, {@link Optional#empty()} else.
     */
    public abstract Optional<T> toOptional();


    /**
     * <p>Converts this <code>TryVal</code> to a value by applying one of two {@link Function}s:
     * <code>result = success(value)</code> if this <code>TryVal</code> isSuccess(), or <code>result = failure(throwable)</code>
     * if this <code>TryVal</code> isFailure().</p>
     * <p><b>Example</b></p>
     * <pre>
     * TryVal&lt;Person&gt; service1LookupTryVal = ...
     * TryVal&lt;Person&gt; service2LookupTryVal = ...
     * TryVal&lt;Person&gt; service3LookupTryVal = ...
     * Function&lt;Throwable, Optional&lt;String&gt;&gt; convertFailureToOptional = t -&gt; Optional.empty();
     * Function&lt;Person, Optional&lt;String&gt;&gt; convertValueToOptional = person -&gt; Optional.ofNullable(person.getSurname());
     *
     * // compose fallbacks and extract values as optionals
     * Optional&lt;String&gt; result1 =
     * service1LookupTryVal
     *    .recoverGetTry(() -&gt; {
     *        return service2LookupTryVal
     *                .recoverGet(Error.class, () -&gt; {
     *                    return service3LookupTryVal.get();
     *                });
     *    })
     *    .convert(convertValueToOptional, convertFailureToOptional);
     * </pre>
     *
     * <p><code>convert()</code> generalizes {@link #toOptional()}.</p>
     *
     * @param <R> Type of the result value.
     * @param success Mapper of the (success) value <code>T</code> to a value <code>R</code>.
     * @param failure Mapper of the (failure) <code>Throwable</code> to a value <code>R</code>.
     * @return A value result <code>R</code> generated by mapping the wrapped success value
     * or the wrapped failure <code>Throwable</code> (whichever is present).
     */
    public abstract <R> R convert(Function<? super T, ? extends R> success, Function<? super Throwable, ? extends R> failure);

    /**
     * <p>Returns the wrapped success value if this <code>TryVal</code> covers success, else it returns the specified <code>other</code> parameter.</p>
     * <p>If this <code>TryVal</code> covers success, its value - (which may be <code>null</code>) is returned. In case of failure, the unmodified <code>other</code> is returned.</p>
     *
     * @see #toOptional()
     * @see #get()
     * @see #orElseGet(Supplier)
     * @param other Value to be returned in case of failure, which may be <code>null</code>.
     * @return The wrapped success value if this <code>TryVal</code> covers success, the specified <code>other</code> parameter else.
     */
    public abstract T orElse(T other);

    /**
     * <p>Returns the wrapped success value if this <code>TryVal</code> covers success, else generates the result of the specified <code>other</code>
     * supplier.</p>
     * <p>If this <code>TryVal</code> covers success, the (possibly <code>null</code>) value is returned. In case of failure, <code>other.get()</code> is returned.</p>
     *
     * @see #toOptional()
     * @see #get()
     * @see #orElse(Object)
     * @param other Supplier generating the value to be returned in case of failure.
     * @return The wrapped success value if this <code>TryVal</code> covers success, <code>other.get()</code> value else, which may be <code>null</code>.
     */
    public abstract T orElseGet(Supplier<? extends T> other);

    // peek methods

    /**
     * <p>Performs the action contained in the passed {@link Consumer} if this <code>TryVal</code> covers success, else
     * ignores the <code>Consumer</code>. Returns the unmodified <code>TryVal</code>.</p>
     * @param consumer Consumer of the (possibly <code>null</code>) value wrapped in case of success.
     * @return The unmodified <code>TryVal</code>.
     */
    public abstract TryVal<T> peekSuccess(Consumer<? super T> consumer);

    /**
     * <p>Performs the action contained in the passed {@link Consumer} if this <code>TryVal</code> covers failure, else
     * ignores the <code>Consumer</code>. Returns the unmodified <code>TryVal</code>.</p>
     *
     * @see #peekSuccess
     * @see #peekFailure(Class, Consumer)
     * @param consumer Consumer of the wrapped <code>Throwable</code> in case of failure.
     * @return The unmodified <code>TryVal</code>.
     */
    public abstract TryVal<T> peekFailure(Consumer<? super Throwable> consumer);

    /**
     * <p>Performs the action contained in the passed {@link Consumer} if this <code>TryVal</code> covers failure and the wrapped
     * {@link Throwable} is an instance of the specified <code>type</code>, else
     * ignores the <code>Consumer</code>. Returns the unmodified <code>TryVal</code>.</p>
     *
     * @see #peekSuccess
     * @see #peekFailure(Consumer)
     * @param <E> Type of the targeted exception.
     * @param type The type of the targeted exception.
     * @param consumer Consumer of the wrapped <code>Throwable</code> in case of a matching failure.
     * @return The unmodified <code>TryVal</code>.
     */
    public abstract <E extends Throwable> TryVal<T> peekFailure(Class<E> type, Consumer<? super E> consumer);

    // TryVal methods
    /**
     * Maps the mapper's <code>TryFunction</code> return value to a monadic <code>Try</code>.
     * @param <R> Type of the target value.
     * @param unstable Lambda/interface representing the check method <code>apply()</code> that may throw {@link Exception}s and {@link Error}s.
     * @return A monadic <code>Try</code> instance.
     */
    public abstract <R> TryVal<R> map(TryFunction<? super T, ? extends R> unstable);

    /**
     * <p>Maps the mapper's <code>TryFunction</code> return value to a monadic <code>Try</code> and <i>finally</i> performs the action
     * provided by the {@link Finally} instance, whether the <code>TryFunction</code> has finished successfully or not.</p>
     *
     * @see Try#of(TrySupplier, Finally)
     * @param <R> Type of the target value.
     * @param unstable Lambda/interface representing the check method <code>apply()</code> that may throw {@link Exception}s and {@link Error}s.
     * @param doFinally Functional interface representing the <i>finally</i> method <code>accept()</code> that may throw {@link Exception}s and {@link Error}s.
     * @return <code>TryVal</code> of the mapping.
     */
    public abstract <R> TryVal<R> map(TryFunction<? super T, ? extends R> unstable, Finally<T> doFinally);
    /**
     * Like {@link #map(TryFunction)} with a mapper that returns a <code>TryVal</code> itself.
     * @param <R> Type of the target value.
     * @param toTryMapper Mapper of the success value to a <code>TryVal</code>.
     * @return <code>TryVal</code> of the <code>TryVal</code> mapping.
     */
    public abstract <R> TryVal<R> flatMap(Function<? super T, TryVal<R>> toTryMapper);

    /**
     * <p>Drops the success value. Returns <code>TryRun.success()</code> if this <code>TryVal</code> covers success,
     * a failed <code>TryRun</code> with the wrapped <code>Throwable</code> else.</p>
     * @return A {@link TryRun} with no value.
     */
    public abstract TryRun drop();

    /**
     * <p>Calls an output <code>receiver</code> with the success value. Returns an empty <code>Try</code>, i.e. <code>TryRun.success()</code>.</p>
     * <p>If this <code>TryVal</code> covers failure, <code>receiver</code> is not called and a failed <code>TryRun</code> with the wrapped
     * <code>Throwable</code> is returned.</p>
     *
     * @param receiver Consumer of the result of type <code>T</code>.
     * @return A {@link TryRun} with no value.
     */
    public abstract TryRun drop(Consumer<? super T> receiver);

    /**
     * Performs the wrapped <code>TryConsumer</code>'s <code>accept()</code> method and returns the result
     * of the method's execution in a monadic {@link Try} instance which may contain a <code>Throwable</code>.
     *
     * @param unstable Lambda/interface representing the consumer <code>accept()</code> that may throw {@link Exception}s and {@link Error}s.
     * @return A {@link TryRun} with no value.
     */
    public abstract TryRun consume(TryConsumer<? super T> unstable);

    /**
     * <p>Performs the wrapped <code>TryConsumer</code>'s <code>accept()</code> method and returns the result
     * of the method's execution in a monadic {@link Try} instance which may contain a <code>Throwable</code>.</p>
     * <p>Runs the <code>doFinally</code> event's <code>onFailure()</code> method in case of a failure, and always runs the
     * <code>onFinally()</code> method, regardless if the consumer's <code>accept()</code> method has thrown
     * a {@link Throwable} or not.</p>
     *
     * @param unstable Lambda/interface representing the consumer <code>accept()</code> that may throw {@link Exception}s and {@link Error}s.
     * @param doFinally Functional interface representing the finalization methods that may throw {@link Exception}s and {@link Error}s.
     * @return A {@link TryRun} with no value.
     */
    public abstract TryRun consume(TryConsumer<? super T> unstable, Finally<T> doFinally);

    // recover methods

    /**
     * Restitutes a failure by turning it into a fixed <code>other</code> value. If this <code>TryVal</code> covers failure, returns <code>other</code> wrapped
     * in a successful <code>TryVal</code>. In case of success, returns this <code>TryVal</code> unmodified.
     * @param other Value to be returned in case of failure.
     * @return <code>other</code> as success value if this <code>TryVal</code> covers failure, this <code>TryVal</code> else.
     */
    public abstract TryVal<T> recover(T other);

    /**
     * Restitutes a failure by turning it into a fixed <code>other</code> <code>TryVal</code>. If this <code>TryVal</code> covers failure, returns <code>other</code>
     * <code>TryVal</code>. In case of success, returns this <code>TryVal</code> unmodified.
     * @param other The <code>TryVal</code> value to be returned in case of failure.
     * @return <code>other</code> if this <code>TryVal</code> covers failure, this <code>TryVal</code> else.
     */
    public abstract TryVal<T> recover(TryVal<T> other);

    /**
     * Restitutes a failure by mapping it to a new success value returned by <code>other.get()</code>. If this <code>TryVal</code> covers failure, returns
     * <code>other.get()</code> as <code>TryVal</code> value, else this <code>TryVal</code> unmodified.
     * @param other Supplier generating the value wrapped in a new <code>TryVal</code> in case of failure.
     * @return <code>other.get()</code> as success value if this <code>TryVal</code> covers failure, this <code>TryVal</code> else.
     */
    public abstract TryVal<T> recoverGet(Supplier<? extends T> other);

    /**
     * Restitutes a failure by mapping the wrapped <code>Throwable</code> to a new success value. If this <code>TryVal</code> covers failure, it returns
     * a new <code>TryVal</code> with a success value returned by <code>recover.apply(throwable)</code>. In case of a success, this <code>TryVal</code> is returned unmodified.
     * @param recover Mapper generating the new value result (wrapped in a <code>TryVal</code>) from the wrapped <code>Throwable</code> in case of failure.
     * @return <code>recover.apply(throwable)</code> as success value if this <code>TryVal</code> covers failure, this <code>TryVal</code> else.
     */
    public abstract TryVal<T> recoverGet(Function<? super Throwable, ? extends T> recover);

    /**
     * <p>Restitutes a failure by replacing it with the result of a <code>TrySupplier</code>.</p>
     * <p>If this <code>TryVal</code> covers failure, its checked method <code>TrySupplier.get()</code> is called and the result is returned as a <code>TryVal</code>.</p>
     * <p>In case of a success, this <code>TryVal</code> is returned unmodified.</p>
     *
     * @see #recoverTry(TryFunction)
     * @param other TrySupplier&lt;T&gt; generating the value result (wrapped in a monadic <code>Try</code>) in case of failure.
     * @return <code>TryVal</code> of <code>other.get()</code> if this <code>TryVal</code> covers failure, this <code>TryVal</code> else.
     */
    public abstract TryVal<T> recoverTry(TrySupplier<? extends T> other);

    /**
     * <p>Restitutes a failure by replacing it with the result of a <code>TrySupplier</code>.</p>
     * <p>If this <code>TryVal</code> covers failure, its checked method <code>TrySupplier.get()</code> is called together with the
     * <code>doFinally</code> handler according to {@link Try#of(TrySupplier, Finally)} and the result is returned as a <code>TryVal</code>.</p>
     * <p>In case of a success, this <code>TryVal</code> is returned unmodified.</p>
     *
     * @param other <code>TrySupplier</code>&lt;<code>T</code>&gt; generating the value result (wrapped in a monadic <code>Try</code>) in case of failure.
     * @param doFinally <code>Finally</code> event handler of the fallback action.
     * @return <code>TryVal</code> of <code>other.get()</code> if this <code>TryVal</code> covers failure, this <code>TryVal</code> else.
     */
    public abstract TryVal<T> recoverTry(TrySupplier<? extends T> other, Finally<Void> doFinally);

    /**
     * <p>Restitutes a failure by mapping the wrapped <code>Throwable</code> to a new success <code>TryVal</code>.</p>
     * <p>If this <code>TryVal</code> covers failure, its checked method <code>TryFunction.apply()</code> is called and the result is returned as a <code>TryVal</code>.</p>
     * <p>In case of a success, this <code>TryVal</code> is returned unmodified.</p>
     *
     * @see #recoverTry(TrySupplier)
     * @param other <code>TryFunction</code> generating the value result from the wrapped <code>Throwable</code> in case of failure.
     * @return <code>TryVal</code> of <code>other.apply(throwable)</code> if this <code>TryVal</code> covers failure, this <code>TryVal</code> else.
     */
    public abstract TryVal<T> recoverTry(TryFunction<? super Throwable, ? extends T> other);

    /**
     * <p>Restitutes a failure by mapping the wrapped <code>Throwable</code> to a new <code>TryVal</code> and <i>finally</i> performing the action
     * provided by the {@link Finally} instance whether the <code>TryFunction</code> has finished successfully or not.</p>
     * <p>If this <code>TryVal</code> covers failure, its checked method <code>TryFunction.apply()</code> is called and the result is returned as a <code>TryVal</code>.</p>
     * <p>In case of a success, this <code>TryVal</code> is returned unmodified.</p>
     *
     * @param other <code>TryFunction</code> generating the value result (wrapped in a monadic <code>Try</code>)
     * from the wrapped <code>Throwable</code> in case of failure.
     * @param doFinally Handler of the action to execute after finishing the retrieval of the fallback value, both in case of success and failure.
     * @return <code>TryVal</code> of <code>other.apply(throwable)</code> if this <code>TryVal</code> covers failure, this <code>TryVal</code> else.
     */
    public abstract TryVal<T> recoverTry(TryFunction<? super Throwable, ? extends T> other, Finally<Void> doFinally);

    /**
     * Restitutes a failure by mapping it to a new <code>TryVal</code>. If this <code>TryVal</code> covers failure, returns <code>other.get()</code>
     * as <code>TryVal</code> value, otherwise this <code>TryVal</code> unmodified.
     * @param other Supplier of the fallback <code>TryVal</code> in case of failure.
     * @return <code>TryVal</code> of <code>other.get()</code> if this <code>TryVal</code> covers failure, this <code>TryVal</code> else.
     */
    public abstract TryVal<T> recoverGetTry(Supplier<TryVal<T>> other);


    /**
     * Restitutes a failure by mapping the wrapped <code>Throwable</code> to a new <code>TryVal</code>. If this <code>TryVal</code> covers failure,
     * the resulting <code>TryVal</code> will be the value returned by <code>recover.apply(throwable)</code>. In case of a success, this
     * <code>TryVal</code> is returned unmodified.
     * @param recover Mapper generating the new value wrapped in a <code>TryVal</code> from unwrapped <code>Throwable</code> in case of failure.
     * @return <code>recover.apply(throwable)</code> if this <code>TryVal</code> covers failure, this <code>TryVal</code> else.
     */
    public abstract TryVal<T> recoverGetTry(Function<? super Throwable, TryVal<T>> recover);


    /**
     * Restitutes a specific failure by turning it into a fixed <code>other</code> value. If this <code>TryVal</code> covers failure and
     * the wrapped <code>Throwable</code> is an instance of the specified <code>Class&lt;E&gt;</code>, it returns the success value <code>other</code>.
     * In all other cases, this <code>TryVal</code> is returned unmodified.
     * @param type The type of the targeted exception.
     * @param other The success value that the failure should be replaced with.
     * @return The given value <code>other</code> if this <code>TryVal</code> covers failure and <code>exception</code>
     * is of the specified <code>type</code>, this <code>TryVal</code> else.
     */
    public abstract <E extends Throwable> TryVal<T> recover(Class<E> type, T other);

    /**
     * Restitutes a specific failure by turning it into a fixed <code>other</code> <code>TryVal</code>. If this <code>TryVal</code> covers failure
     * and the wrapped <code>Throwable</code> is an instance of the specified <code>Class&lt;E&gt;</code>, it returns the <code>TryVal other</code>.
     * In all other cases, this <code>TryVal</code> is returned unmodified.
     * @param type The type of the targeted exception.
     * @param other The <code>TryVal</code> value to be returned in case of failure.
     * @return The given <code>TryVal other</code> if this <code>TryVal</code> covers failure and <code>exception</code>
     * is of the specified <code>type</code>, this <code>TryVal</code> else.
     */
    public abstract <E extends Throwable> TryVal<T> recover(Class<E> type, TryVal<T> other);

    /**
     * Restitutes a specific failure by turning it into the value <code>other.get()</code>. If this <code>TryVal</code> covers failure and the wrapped <code>Throwable</code>
     * is an instance of the specified <code>Class&lt;E&gt;</code>, <code>other.get()</code> is used to create the new <code>TryVal</code> result. In all other
     * cases, this <code>TryVal</code> is returned unmodified.
     * @param type The type of the targeted exception.
     * @param other The supplier of the success value that the failure should be replaced with.
     * @return <code>other.get()</code> if this <code>TryVal</code> covers failure and <code>exception</code>
     * is of the specified <code>type</code>, this <code>TryVal</code> else.
     */
    public abstract <E extends Throwable> TryVal<T> recoverGet(Class<E> type, Supplier<? extends T> other);

    /**
     * Restitutes a specific failure by turning it into the value <code>recover.apply(exception)</code>. If this <code>TryVal</code> covers failure and the wrapped
     * <code>Throwable</code> is an instance of the specified <code>Class&lt;E&gt;</code>, <code>recover.apply(throwable)</code> is used to create the new <code>TryVal</code> result.
     * In all other cases, this <code>TryVal</code> is returned unmodified.
     *
     * @param type The type of the targeted exception.
     * @param recover Mapper generating the new value wrapped in a <code>TryVal</code> from unwrapped <code>Throwable</code> in case of failure.
     * @return The value generated by mapping the <code>exception</code>
     * to a <code>TryVal</code> with <code>recover.apply()</code> if this <code>TryVal</code> covers failure, else the unmodified <code>TryVal</code>.
     */
    public abstract <E extends Throwable> TryVal<T> recoverGet(Class<E> type, Function<? super E, ? extends T> recover);

    /**
     * <p>Restitutes a specific failure by turning it into a fixed success by invoking the {@link TrySupplier}'s <code>get()</code> method.</p>
     * <p>If this <code>TryVal</code> covers failure and
     * the wrapped <code>Throwable</code> is an instance of the specified <code>Class&lt;E&gt;</code>, the result of <code>TrySupplier.get()</code>
     * replaces this <code>TryVal</code>'s content. In all other cases, this <code>TryVal</code> is returned unmodified.</p>
     *
     * @param type The type of the targeted exception.
     * @param other The supplying code which should be invoked to return a <code>TryVal</code> in case of failure.
     * @return The <code>TryVal</code> of <code>other.get()</code> if this <code>TryVal</code> covers failure and <code>exception</code>
     * is of the specified <code>type</code>, this <code>TryVal</code> else.
     */
    public abstract <E extends Throwable> TryVal<T> recoverTry(Class<E> type, TrySupplier<? extends T> other);

    /**
     * <p>Restitutes a specific failure by turning it into a fixed success by invoking the {@link TrySupplier}'s <code>get()</code> method.</p>
     * <p>If this <code>TryVal</code> covers failure and
     * the wrapped <code>Throwable</code> is an instance of the specified <code>Class&lt;E&gt;</code>, the result of <code>TrySupplier.get()</code>
     * replaces this <code>TryVal</code>'s content, with <code>doFinally</code> handled according to {@link #recoverTry(TrySupplier, Finally)}.
     * In all other cases, this <code>TryVal</code> is returned unmodified.</p>
     *
     * @param type The type of the targeted exception.
     * @param other The supplying code which should be invoked to return a <code>TryVal</code> in case of failure.
     * @param doFinally Finalization handler of the action to execute after finishing the retrieval of the fallback value, both in case of success and failure.
     * @return The <code>TryVal</code> of <code>other.get()</code> if this <code>TryVal</code> covers failure and <code>exception</code>
     * is of the specified <code>type</code>, this <code>TryVal</code> else.
     */
    public abstract <E extends Throwable> TryVal<T> recoverTry(Class<E> type, TrySupplier<? extends T> other, Finally<Void> doFinally);

    /**
     * <p>Restitutes a specific failure by turning it into the value <code>recover.apply(exception)</code> which is retrieved by a {@link TryFunction}.</p>
     * <p> If this <code>TryVal</code> covers failure and the wrapped <code>Throwable</code> is an instance of the
     * specified <code>Class&lt;E&gt;</code>, <code>recover.apply(throwable)</code> within a <code>TryFunction</code> is used to create the new
     * <code>TryVal</code> result. In all other cases, this <code>TryVal</code> is returned unmodified.</p>
     *
     * @param type The type of the targeted exception.
     * @param recover The function that should be invoked according to the {@link TryFunction}'s <code>apply()</code> method
     * to return a <code>TryVal</code> in case of failure.
     * @return The <code>TryVal</code> of <code>recover.apply()</code> if this <code>TryVal</code> covers failure and <code>exception</code>
     * is of the specified <code>type</code>, this <code>TryVal</code> else.
     */
    public abstract <E extends Throwable> TryVal<T> recoverTry(Class<E> type, TryFunction<? super E, ? extends T> recover);

    /**
     * <p>Restitutes a specific failure by turning it into the value <code>recover.apply(exception)</code> which is retrieved by a {@link TryFunction}.</p>
     * <p> If this <code>TryVal</code> covers failure and the wrapped <code>Throwable</code> is an instance of the
     * specified <code>Class&lt;E&gt;</code>, <code>recover.apply(throwable)</code> within a <code>TryFunction</code> is used to create the new
     * <code>TryVal</code> result, with <code>doFinally</code> handled according to {@link #recoverTry(TryFunction, Finally)}.
     * In all other cases, this <code>TryVal</code> is returned unmodified.</p>
     *
     * @param type The type of the targeted exception.
     * @param recover The function that should be invoked according to the {@link TryFunction}'s <code>apply()</code> method
     * to return a <code>TryVal</code> in case of failure.
     * @param doFinally Finalization handler of the action to execute after finishing the retrieval of the fallback <code>TryVal</code>, both in case of success and failure.
     * @return The <code>TryVal</code> of <code>recover.apply()</code> if this <code>TryVal</code> covers failure and <code>exception</code>
     * is of the specified <code>type</code>, this <code>TryVal</code> else.
     */
    public abstract <E extends Throwable> TryVal<T> recoverTry(Class<E> type, TryFunction<? super E, ? extends T> recover, Finally<Void> doFinally);

    /**
     * Restitutes a specific failure by turning it into the value <code>other.get()</code> which is created with a supplier returning a <code>TryVal</code>.
     * If this <code>TryVal</code> covers failure and the wrapped <code>Throwable</code> is an instance of the specified <code>Class&lt;E&gt;</code>,
     * <code>other.get()</code> is used as the new <code>TryVal</code> result. In all other cases, this <code>TryVal</code> is returned unmodified.
     * @param type The type of the targeted exception.
     * @param other The supplying code that should be invoked to return a <code>TryVal</code> in case of failure.
     * @return The <code>TryVal</code> of <code>other.get()</code> if this <code>TryVal</code> covers failure and <code>exception</code>
     * is of the specified <code>type</code>, this <code>TryVal</code> else.
     */
    public abstract <E extends Throwable> TryVal<T> recoverGetTry(Class<E> type, Supplier<TryVal<T>> other);

    /**
     * Restitutes a specific failure by turning it into the value <code>recover.apply(exception)</code> which is created with a function expecting a <code>Throwable</code>
     * and returning a <code>TryVal</code>. If this <code>TryVal</code> covers failure and the wrapped <code>Throwable</code> is an instance of the specified <code>Class&lt;E&gt;</code>,
     * <code>recover.apply(throwable)</code> is used as the new <code>TryVal</code> result. In all other cases, this <code>TryVal</code> is returned unmodified.
     * @param type The type of the targeted exception.
     * @param recover The function that should be invoked to return a <code>TryVal</code> in case of failure.
     * @return The <code>TryVal</code> of <code>recover.apply()</code> if this <code>TryVal</code> covers failure and <code>exception</code>
     * is of the specified <code>type</code>, this <code>TryVal</code> else.
     */
    public abstract <E extends Throwable> TryVal<T> recoverGetTry(Class<E> type, Function<? super E, TryVal<T>> recover);

    // translate methods

    /**
     * <p>Translates a failure by turning it into a fixed <code>other</code> failure. If this <code>TryVal</code> covers failure, returns a new
     * <code>TryVal</code> with <code>Throwable</code> <code>other</code>. In case of success, the <code>TryVal</code> is returned unmodified.</p>
     * <p>It's important to note that the translation only targets the {@link TryVal} but not the original {@link Throwable}. Once intercepted, the exception
     * will not appear as the original type anymore.</p>
     *
     * @see #translate(Class, Throwable)
     * @see #translate(Function)
     * @see #translate(Class, Function)
     * @param other Failure to be returned in case of failure.
     * @return <code>other</code> as failure if this <code>TryVal</code> covers failure, this <code>TryVal</code> per se else.
     */
    public abstract TryVal<T> translate(Throwable other);


    /**
     * <p>Translates a failure by turning it into the failure <code>other.get()</code>. If this <code>TryVal</code> covers failure, returns a new
     * <code>TryVal</code> with a <code>Throwable</code> <code>other.get()</code>. In case of success, the <code>TryVal</code> is returned unmodified.</p>
     *
     * @see #translate(Class, Throwable)
     * @see #translate(Function)
     * @see #translate(Class, Function)
     * @param other The <code>Supplier</code> for a failure to be returned in case of failure.
     * @return <code>other.get()</code> as failure if this <code>TryVal</code> covers failure, this <code>TryVal</code> per se else.
     */
    public abstract TryVal<T> translate(Supplier<? extends Throwable> other);

    /**
     * <p>Translates a failure by turning it into the failure <code>translation.apply(throwable)</code>.</p>
     * <p>If this <code>TryVal</code> covers failure, returns a new
     * <code>TryVal</code> with a new failure <code>Throwable</code> created by the <code>translation</code> function.
     * In case of success, the <code>TryVal</code> is returned unmodified.</p>
     *
     * @see #recoverTry(TryFunction)
     * @see #recoverTry(Class, TryFunction, Finally)
     * @param translation Mapper of the wrapped failure to the failure that should replace it.
     * @return the new <code>TryVal</code> with the translated failure if this <code>TryVal</code> covers failure, this <code>TryVal</code> per se else.
     */
    public abstract TryVal<T> translate(Function<? super Throwable, ? extends Throwable> translation);

    /**
     * <p>Translates a specific failure by turning it into a fixed failure. If this <code>TryVal</code> covers failure and the wrapped <code>Throwable</code>
     * is an instance of the specified <code>Class&lt;E&gt;</code>, the fallback fixed failure <code>other</code> replaces the original.
     * In all other cases, this <code>TryVal</code> is returned unmodified.</p>
     * <p>It's important to note that the translation only targets the {@link TryVal} but not the origin {@link Throwable}. Once intercepted,
     * the exception will not appear as the original type anymore.</p>
     *
     * @param <E> The type of the <code>Throwable</code> to be translated.
     * @param type The type of the targeted exception.
     * @param other The <code>Throwable</code> value that the failure should be replaced with.
     * @return The required failure if this <code>TryVal</code> covers failure and the <code>exception</code>
     * is of the specified <code>type</code>, this <code>TryVal</code> else.
     */
    public abstract <E extends Throwable> TryVal<T> translate(Class<E> type, Throwable other);

    /**
     * <p>Translates a specific failure by turning it into a fixed failure. If this <code>TryVal</code> covers failure and the wrapped <code>Throwable</code>
     * is an instance of the specified <code>Class&lt;E&gt;</code>, the fallback failure <code>other.get()</code> replaces the original failure.
     * In all other cases, this <code>TryVal</code> is returned unmodified.</p>
     * <p>It's important to note that the translation only targets the {@link TryVal} but not the origin {@link Throwable}. Once intercepted,
     * the exception will not appear as the original type anymore.</p>
     *
     * @param <E> The type of the <code>Throwable</code> to be translated.
     * @param type The type of the targeted exception.
     * @param other The <code>Throwable</code> <code>Supplier</code> for a failure to be returned in case of failure.
     * @return The required failure if this <code>TryVal</code> covers failure and <code>exception</code>
     * is of the specified <code>type</code>, this <code>TryVal</code> else.
     */
    public abstract <E extends Throwable> TryVal<T> translate(Class<E> type, Supplier<? extends Throwable> other);

    /**
     * <p>Translates a specific failure by turning it into the failure <code>translation.apply(exception)</code> which is created with a mapping function.</p>
     * <p>If this <code>TryVal</code> covers failure and
     * the wrapped <code>Throwable</code> is an instance of the specified <code>Class&lt;E&gt;</code>, <code>translation.apply(throwable)</code>
     * is used to create the new failure <code>Throwable</code>. In all other cases, this <code>TryVal</code> is returned unmodified.</p>
     *
     * @see #recoverTry(TryFunction)
     * @see #recoverTry(TryFunction, Finally)
     * @param type The type of the targeted exception.
     * @param translation The failure-generating code that should be invoked to return a new failure according to the <code>Function.apply()</code> method.
     * @return The required failure if this <code>TryVal</code> covers failure and the <code>exception</code>
     * is of the specified <code>type</code>, this <code>TryVal</code> else.
     */
    public abstract <E extends Throwable> TryVal<T> translate(Class<E> type, Function<E, ? extends Throwable> translation);

    // filter

    /**
     * <p>Filters this <code>TryVal</code> by passing its value to a predicate. If the outcome is <code>true</code>,
     * a failure with an {@link IllegalStateException} is returned. If the <code>Try</code> is a failure, that failure is always returned.</p>
     * @param predicate The predicate that - when positive - will turn this <code>TryVal</code> into a failure.
     * @return <code>TryVal</code> result of the filter.
     */
    public abstract TryVal<T> filter(Predicate<? super T> predicate);

    /**
     * <p>Works like {@link #filter(Predicate)} but replaces a predicate's positive match with a fixed failure. If the <code>TryVal's</code>
     * initial state is failure, it is always returned unmodified.</p>
     * @param predicate The predicate that - when positive - will turn this <code>TryVal</code> into a failure.
     * @param replacement Fixed failure that replaces a positive match of the predicate.
     * @return <code>TryVal</code> result of the filter.
     */
    public abstract TryVal<T> filter(Predicate<? super T> predicate, Throwable replacement);


    /**
     * <p>Works like {@link #filter(Predicate)} but replaces a predicate's positive match with a generated failure throwable
     * instead of the implicit {@link IllegalStateException}.</p>
     * <p>If the <code>TryVal's</code>
     * initial state is failure, it is always returned unmodified.</p>
     * @param predicate The predicate that - when positive - will turn this <code>TryVal</code> into a failure.
     * @param replacement Generator of a failure <code>Throwable</code> that replaces a positive match of the predicate.
     * @return <code>TryVal</code> result of the filter.
     */
    public abstract TryVal<T> filter(Predicate<? super T> predicate, Supplier<? extends Throwable> replacement);

    /**
     * <p>The most generic filter type of {@link TryVal} replaces a predicate's positive match with a generated (value dependent) failure throwable.</p>
     *  <p>If the <code>TryVal's</code>
     * initial state is failure, it is always returned unmodified.</p>
     * @param predicate The predicate that - when positive - will turn this <code>TryVal</code> into a failure.
     * @param translation Generator of a failure <code>Throwable</code> that replaces a positive match of the predicate.
     * @return <code>TryVal</code> result of the filter.
     */
    public abstract TryVal<T> filter(Predicate<? super T> predicate, Function<? super T, ? extends Throwable> translation);

    /**
     * <p>Rethrows the original exception of a failure by calling <code>TryUtil.throwUndeclared()</code>.</p>
     * <h4>Exceptions</h4>
     * <ul>
     * <li>throws <code>Throwable</code> - the wrapped <code>Throwable</code> unmodified</li>
     * </ul>
     *
     * @see TryUtil#throwUndeclared(Throwable)
     */
    public abstract TryVal<T> rethrow();

    /**
     * <p>Rethrows the original exception of certain type of failure by calling <code>throwUndeclared()</code>.</p>
     *
     * <h4>Exceptions</h4>
     * <ul>
     *     <li>throws <code>Throwable</code> : the wrapped <code>Throwable</code> if it is an instance of <code>type</code>.</li>
     * </ul>
     *
     * @see #rethrow()
     * @param type The type of failure that should be rethrown, while all others remain silent.
     */
    public abstract TryVal<T> rethrow(Class<? extends Throwable> type);

    // implementations

    private static final class Success<T> extends TryVal<T> {

        /**
         * May be null; a success holding null is still distinct from a failure.
         */
        private final T value;

        private Success(T value) {
            super();
            this.value = value;
        }

        @Override
        public boolean isSuccess() {
            return true;
        }

        @Override
        public boolean isFailure() {
            return false;
        }

        @Override
        public T get() {
            return value;
        }

        @Override
        public T orElse(T other) {
            // Java evaluates other before the call, so an expensive default is computed even for a
            // success. orElseGet defers that work.
            return value;
        }

        @Override
        public T orElseGet(Supplier<? extends T> other) {
            return value;
        }

        @Override
        public TryVal<T> peekSuccess(Consumer<? super T> consumer) {
            // The consumer may receive null. Its exceptions propagate, and the same instance is
            // returned otherwise.
            consumer.accept(value);
            return this;
        }

        @Override
        public TryVal<T> peekFailure(Consumer<? super Throwable> consumer) {
            // The consumer is not called, so a null consumer is not detected on a success.
            return this;
        }

        @Override
        public <E extends Throwable> TryVal<T> peekFailure(Class<E> type, Consumer<? super E> consumer) {
            return this;
        }

        @Override
        public <R> TryVal<R> map(TryFunction<? super T, ? extends R> unstable) {
            // Applying unstable and wrapping its outcome are left to Try.of; value may be null.
            return Try.of(value, unstable);
        }

        @Override
        public <R> TryVal<R> map(TryFunction<? super T, ? extends R> unstable, Finally<T> doFinally) {
            // This check is outside the try, so a null mapper throws directly rather than being
            // wrapped as a failure.
            Objects.requireNonNull(unstable);
            // The helper is obtained before the try block. A null doFinally therefore throws a
            // NullPointerException here instead of being recorded as a failure, just as a null
            // unstable does one line above.
            Finally.TryValHelper<T, R> helper = doFinally.tryValHelper();
            try {
                // helper.onSuccess sits inside the try, so anything it throws is caught below and
                // handed to helper.onFailure as well.
                helper.onSuccess(unstable.apply(value));
            }
            catch (Throwable failure) {
                helper.onFailure(failure);
            }
            finally {
                // onFinally receives the input value, not the mapped result, and runs on both
                // paths. The result is read only after it has run.
                helper.onFinally(value);
            }
            return helper.result();
        }

        @Override
        public <R> TryVal<R> flatMap(Function<? super T, TryVal<R>> toTryMapper) {
            // The mapper runs outside any try, so its exceptions propagate rather than becoming a
            // failure as in map. Its TryVal, or null, is returned unchanged.
            return toTryMapper.apply(value);
        }

        @Override
        public TryRun drop() {
            return TryRun.success();
        }

        @Override
        public TryRun drop(Consumer<? super T> receiver) {
            // receiver is called directly, so its exceptions propagate instead of producing a
            // failed TryRun.
            receiver.accept(value);
            return TryRun.success();
        }

        @Override
        public TryRun consume(TryConsumer<? super T> unstable) {
            return Try.of(value, unstable);
        }

        @Override
        public TryRun consume(TryConsumer<? super T> unstable, Finally<T> doFinally) {
            Objects.requireNonNull(unstable);
            // Unlike map, nothing is reported to the helper when accept completes normally. Only a
            // thrown Throwable reaches onFailure, and onFinally always gets the input value.
            Finally.TryRunHelper<? super T> helper = doFinally.tryRunHelper();
            try {
                // value may be null; accept receives it as stored.
                unstable.accept(value);
            }
            catch (Throwable failure) {
                helper.onFailure(failure);
            }
            finally {
                helper.onFinally(value);
            }
            return helper.result();
        }

        /**
         * Every recover and translate overload on a success returns this without touching its
         * arguments. Null arguments are therefore not detected here.
         */
        @Override
        public TryVal<T> recover(T other) {
            return this;
        }

        @Override
        public TryVal<T> recover(TryVal<T> other) {
            return this;
        }

        @Override
        public TryVal<T> recoverGet(Supplier<? extends T> other) {
            return this;
        }

        @Override
        public TryVal<T> recoverGet(Function<? super Throwable, ? extends T> recover) {
            return this;
        }

        @Override
        public TryVal<T> recoverTry(TrySupplier<? extends T> other) {
            return this;
        }

        @Override
        public TryVal<T> recoverTry(TrySupplier<? extends T> other, Finally<Void> doFinally) {
            return this;
        }

        @Override
        public TryVal<T> recoverTry(TryFunction<? super Throwable, ? extends T> other) {
            return this;
        }

        @Override
        public TryVal<T> recoverTry(TryFunction<? super Throwable, ? extends T> other, Finally<Void> doFinally) {
            return this;
        }

        @Override
        public TryVal<T> recoverGetTry(Supplier<TryVal<T>> other) {
            return this;
        }

        @Override
        public TryVal<T> recoverGetTry(Function<? super Throwable, TryVal<T>> recover) {
            return this;
        }

        @Override
        public <E extends Throwable> TryVal<T> recover(Class<E> type, T other) {
            return this;
        }

        @Override
        public <E extends Throwable> TryVal<T> recover(Class<E> type, TryVal<T> other) {
            return this;
        }

        @Override
        public <E extends Throwable> TryVal<T> recoverGet(Class<E> type, Supplier<? extends T> other) {
            return this;
        }

        @Override
        public <E extends Throwable> TryVal<T> recoverGet(Class<E> type, Function<? super E, ? extends T> recover) {
            return this;
        }

        @Override
        public <E extends Throwable> TryVal<T> recoverTry(Class<E> type, TrySupplier<? extends T> other) {
            return this;
        }

        @Override
        public <E extends Throwable> TryVal<T> recoverTry(Class<E> type, TrySupplier<? extends T> other, Finally<Void> doFinally) {
            return this;
        }

        @Override
        public <E extends Throwable> TryVal<T> recoverTry(Class<E> type, TryFunction<? super E, ? extends T> recover) {
            return this;
        }

        @Override
        public <E extends Throwable> TryVal<T> recoverTry(Class<E> type, TryFunction<? super E, ? extends T> recover, Finally<Void> doFinally) {
            return this;
        }

        @Override
        public <E extends Throwable> TryVal<T> recoverGetTry(Class<E> type, Supplier<TryVal<T>> other) {
            return this;
        }

        @Override
        public <E extends Throwable> TryVal<T> recoverGetTry(Class<E> type, Function<? super E, TryVal<T>> recover) {
            return this;
        }

        @Override
        public TryVal<T> translate(Throwable other) {
            return this;
        }

        @Override
        public TryVal<T> translate(Supplier<? extends Throwable> other) {
            return this;
        }

        @Override
        public TryVal<T> translate(Function<? super Throwable, ? extends Throwable> translation) {
            return this;
        }

        @Override
        public <E extends Throwable> TryVal<T> translate(Class<E> type, Throwable other) {
            return this;
        }

        @Override
        public <E extends Throwable> TryVal<T> translate(Class<E> type, Supplier<? extends Throwable> other) {
            return this;
        }

        @Override
        public <E extends Throwable> TryVal<T> translate(Class<E> type, Function<E, ? extends Throwable> translation) {
            return this;
        }

        // filter

        @Override
        public TryVal<T> filter(Predicate<? super T> predicate) {
            // The supplier defers building the IllegalStateException, so one is allocated only
            // when the predicate matches. Its message is "filtered state".
            return filter(predicate, () -> new IllegalStateException("filtered state"));
        }

        @Override
        public TryVal<T> filter(Predicate<? super T> predicate, Throwable replacement) {
            // A predicate that returns true turns the success into a failure, the reverse of
            // Stream.filter. The replacement goes through TryVal.failure, so a null replacement
            // throws a NullPointerException and a fatal one is refused by requireNonFatal rather
            // than wrapped.
            if (predicate.test(value))
                return TryVal.failure(replacement);
            return this;
        }

        @Override
        public TryVal<T> filter(Predicate<? super T> predicate, Supplier<? extends Throwable> replacement) {
            // replacement.get() runs only on a match. A null it returns fails in TryVal.failure as
            // above.
            if (predicate.test(value))
                return TryVal.failure(replacement.get());
            return this;
        }

        @Override
        public TryVal<T> filter(Predicate<? super T> predicate, Function<? super T, ? extends Throwable> translation) {
            // translation receives the same value the predicate tested, which may be null.
            if (predicate.test(value))
                return TryVal.failure(translation.apply(value));
            return this;
        }

        // rethrow

        @Override
        public TryVal<T> rethrow() {
            return this;
        }

        @Override
        public TryVal<T> rethrow(Class<? extends Throwable> type) {
            return this;
        }

        @Override
        public Optional<T> toOptional() {
            // A success holding null becomes Optional.empty(), the same as any failure. toOptional
            // therefore cannot tell the two apart; isSuccess can.
            return Optional.ofNullable(value);
        }

        @Override
        public <R> R convert(Function<? super T, ? extends R> success, Function<? super Throwable, ? extends R> failure) {
            return success.apply(value);
        }

        @Override
        public int hashCode() {
            // Objects.hashCode maps a null value to 0, matching Objects.equals in equals.
            return Objects.hashCode(value);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // The type argument is erased, so Success<String> and Success<Object> holding equal
            // values are equal. A Success never equals a Failure.
            if (!(obj instanceof Success))
                return false;
            Success<?> other = (Success<?>) obj;
            return Objects.equals(value, other.value);
        }

        @Override
        public String toString() {
            // A null value prints as TryValSuccess[null].
            return String.format("TryValSuccess[%s]", value);
        }

    }

    private static class Failure<T> extends TryVal<T> {

        private final Throwable failure;

        private Failure(Throwable failure) {
            super();
            // Only the two factory methods call this constructor, and both reject null first, so
            // failure is never null.
            this.failure = failure;
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public boolean isFailure() {
            return true;
        }

        @Override
        public T get() {
            // The wrapped throwable itself is thrown, not a wrapper, so checked exceptions reach
            // the caller undeclared.
            TryUtil.throwUndeclared(failure);
            // make compiler happy
            return null;
        }

        @Override
        public T orElse(T other) {
            // other is returned untouched and may be null.
            return other;
        }

        @Override
        public T orElseGet(Supplier<? extends T> other) {
            // The supplier is called only for a failure, so a null supplier goes unnoticed on a
            // success. Its result may be null.
            return other.get();
        }

        @Override
        public TryVal<T> peekSuccess(Consumer<? super T> consumer) {
            return this;
        }

        @Override
        public TryVal<T> peekFailure(Consumer<? super Throwable> consumer) {
            // The consumer receives the wrapped throwable itself; its exceptions propagate.
            consumer.accept(failure);
            return this;
        }

        @SuppressWarnings({ "rawtypes", "unchecked" })
        @Override
        public <E extends Throwable> TryVal<T> peekFailure(Class<E> type, Consumer<? super E> consumer) {
            // The raw cast is needed because a Consumer<? super E> cannot statically take a
            // Throwable. The isInstanceOf check just before guarantees the failure is an E.
            if (isInstanceOf(type))
                ((Consumer) consumer).accept(failure);
            return this;
        }

        @Override
        public <R> TryVal<R> map(TryFunction<? super T, ? extends R> unstable) {
            // Failure holds no T, so the same instance serves for any R. The cast is unchecked at
            // runtime and no new object is allocated.
            return (TryVal<R>) this;
        }

        @Override
        public <R> TryVal<R> map(TryFunction<? super T, ? extends R> unstable, Finally<T> doFinally) {
            // For a failure neither unstable nor doFinally is invoked. The same instance is
            // returned, so no finally action runs for a failed input.
            return (TryVal<R>) this;
        }

        @Override
        public <R> TryVal<R> flatMap(Function<? super T, TryVal<R>> toTryMapper) {
            return (TryVal<R>) this;
        }

        @Override
        public TryRun drop() {
            // drop keeps the same throwable instance in the TryRun.
            return TryRun.failure(failure);
        }

        @Override
        public TryRun drop(Consumer<? super T> receiver) {
            return TryRun.failure(failure);
        }

        @Override
        public TryRun consume(TryConsumer<? super T> unstable) {
            return TryRun.failure(failure);
        }

        @Override
        public TryRun consume(TryConsumer<? super T> unstable, Finally<T> doFinally) {
            // As with map, doFinally is not invoked when this covers failure. The wrapped
            // throwable passes into the TryRun unchanged.
            return TryRun.failure(failure);
        }

        @Override
        public TryVal<T> recover(T other) {
            // other may be null; the result is then a success holding null.
            return TryVal.success(other);
        }

        @Override
        public TryVal<T> recover(TryVal<T> other) {
            // The given instance is returned itself, not copied or checked.
            return other;
        }

        @Override
        public TryVal<T> recoverGet(Supplier<? extends T> other) {
            // The supplier runs only for a failure and outside any try. An exception it throws
            // propagates from recoverGet instead of becoming a new failure. Its result may be
            // null, which success accepts.
            return TryVal.success(other.get());
        }

        @Override
        public TryVal<T> recoverGet(Function<? super Throwable, ? extends T> recover) {
            // recover sees the original throwable. Exceptions from it propagate, as with the
            // supplier variant.
            return TryVal.success(recover.apply(failure));
        }

        @Override
        public TryVal<T> recoverTry(TrySupplier<? extends T> other) {
            // The original throwable is discarded; the result depends only on the supplier, run
            // through Try.of.
            return Try.of(other);
        }

        @Override
        public TryVal<T> recoverTry(TrySupplier<? extends T> other, Finally<Void> doFinally) {
            return Try.of(other, doFinally);
        }

        @Override
        public TryVal<T> recoverTry(TryFunction<? super Throwable, ? extends T> other) {
            // The wrapped throwable is passed as the function's input, so the fallback can depend
            // on what failed.
            return Try.of(failure, other);
        }

        @Override
        public TryVal<T> recoverTry(TryFunction<? super Throwable, ? extends T> other, Finally<Void> doFinally) {
            return Try.of(failure, other, doFinally);
        }

        @Override
        public TryVal<T> recoverGetTry(Supplier<TryVal<T>> other) {
            // The supplier's TryVal is returned as is. It may itself be a failure, and if the
            // supplier returns null, so does this method.
            return other.get();
        }

        @Override
        public TryVal<T> recoverGetTry(Function<? super Throwable, TryVal<T>> recover) {
            // As with the supplier variant, whatever recover returns is passed through unchanged,
            // including another failure or null.
            return recover.apply(failure);
        }

        @Override
        public <E extends Throwable> TryVal<T> recover(Class<E> type, T other) {
            // isInstanceOf uses Class.isInstance, which also matches subclasses. Type
            // RuntimeException.class recovers an IllegalStateException, and Throwable.class
            // matches every failure. A non-matching failure is returned as the same instance.
            return isInstanceOf(type) ? recover(other) : this;
        }

        @Override
        public <E extends Throwable> TryVal<T> recover(Class<E> type, TryVal<T> other) {
            return isInstanceOf(type) ? recover(other) : this;
        }

        @Override
        public <E extends Throwable> TryVal<T> recoverGet(Class<E> type, Supplier<? extends T> other) {
            return isInstanceOf(type) ? recoverGet(other) : this;
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public <E extends Throwable> TryVal<T> recoverGet(Class<E> type, Function<? super E, ? extends T> recover) {
            // Same raw-cast pattern as peekFailure. The function is typed on E, and the
            // isInstanceOf test ensures the throwable it receives is one.
            return isInstanceOf(type) ? TryVal.success((T) ((Function) recover).apply(failure)) : this;
        }

        @Override
        public <E extends Throwable> TryVal<T> recoverTry(Class<E> type, TrySupplier<? extends T> other) {
            return isInstanceOf(type) ? recoverTry(other) : this;
        }

        @Override
        public <E extends Throwable> TryVal<T> recoverTry(Class<E> type, TrySupplier<? extends T> other, Finally<Void> doFinally) {
            return isInstanceOf(type) ? recoverTry(other, doFinally) : this;
        }

        @Override
        public <E extends Throwable> TryVal<T> recoverTry(Class<E> type, TryFunction<? super E, ? extends T> recover) {
            return isInstanceOf(type) ? Try.of((E) failure, recover) : this;
        }

        @Override
        public <E extends Throwable> TryVal<T> recoverTry(Class<E> type, TryFunction<? super E, ? extends T> recover, Finally<Void> doFinally) {
            return isInstanceOf(type) ? Try.of((E) failure, recover, doFinally) : this;
        }

        @Override
        public <E extends Throwable> TryVal<T> recoverGetTry(Class<E> type, Supplier<TryVal<T>> other) {
            return isInstanceOf(type) ? recoverGetTry(other) : this;
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public <E extends Throwable> TryVal<T> recoverGetTry(Class<E> type, Function<? super E, TryVal<T>> recover) {
            // Raw cast as in recoverGet. The TryVal returned by recover is passed through
            // unchanged, including null.
            return isInstanceOf(type) ? (TryVal<T>) ((Function) recover).apply(failure) : this;
        }

        // translate

        @Override
        public TryVal<T> translate(Throwable other) {
            // The new throwable replaces the old one entirely and the original is not attached as
            // a cause. The replacement faces the same null and fatal checks as any failure.
            return TryVal.failure(other);
        }

        @Override
        public TryVal<T> translate(Supplier<? extends Throwable> other) {
            return TryVal.failure(other.get());
        }

        @Override
        public TryVal<T> translate(Function<? super Throwable, ? extends Throwable> translation) {
            // translation sees the original throwable, so it can keep it, for example as the cause
            // of the new one.
            return TryVal.failure(translation.apply(failure));
        }

        @Override
        public <E extends Throwable> TryVal<T> translate(Class<E> type, Throwable other) {
            return isInstanceOf(type) ? TryVal.failure(other) : this;
        }

        @Override
        public <E extends Throwable> TryVal<T> translate(Class<E> type, Supplier<? extends Throwable> other) {
            // The supplier is called only when the type matches; a non-matching failure keeps its
            // original throwable.
            return isInstanceOf(type) ? TryVal.failure(other.get()) : this;
        }

        @SuppressWarnings({ "rawtypes", "unchecked" })
        @Override
        public <E extends Throwable> TryVal<T> translate(Class<E> type, Function<E, ? extends Throwable> translation) {
            // The raw apply returns Object, hence the cast to Throwable before TryVal.failure
            // validates it.
            return isInstanceOf(type) ? TryVal.failure((Throwable) ((Function) translation).apply(failure)) : this;
        }

        // filter

        @Override
        public TryVal<T> filter(Predicate<? super T> predicate) {
            // A failure passes through every filter unchanged; neither the predicate nor the
            // replacement is called.
            return this;
        }

        @Override
        public TryVal<T> filter(Predicate<? super T> predicate, Throwable replacement) {
            return this;
        }

        @Override
        public TryVal<T> filter(Predicate<? super T> predicate, Supplier<? extends Throwable> replacement) {
            return this;
        }

        @Override
        public TryVal<T> filter(Predicate<? super T> predicate, Function<? super T, ? extends Throwable> translation) {
            return this;
        }

        // rethrow

        @Override
        public TryVal<T> rethrow() {
            TryUtil.throwUndeclared(failure);
            return this;
        }

        @Override
        public TryVal<T> rethrow(Class<? extends Throwable> type) {
            // Only a matching type is thrown. Any other failure returns this so a chain can
            // continue; for example, rethrow(Error.class) passes exceptions on.
            if (isInstanceOf(type)) TryUtil.throwUndeclared(failure);
            return this;
        }

        @Override
        public Optional<T> toOptional() {
            return Optional.empty();
        }

        @Override
        public <R> R convert(Function<? super T, ? extends R> success, Function<? super Throwable, ? extends R> failure) {
            // this.failure is required because the parameter named failure shadows the field.
            return failure.apply(this.failure);
        }

        // helper methods

        private boolean isInstanceOf(Class<?> type) {
            // A null type throws a NullPointerException here, but only when this covers failure.
            // Success never looks at the type.
            return type.isInstance(failure);
        }

        @Override
        public int hashCode() {
            // Throwable does not override hashCode, so this is an identity hash. That keeps it
            // consistent with the == test in equals.
            return Objects.hashCode(failure);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof Failure))
                return false;
            Failure<?> other = (Failure<?>) obj;
            // Equality is identity of the wrapped Throwable, not its type or message. Two failures
            // built from separate new IllegalStateException("x") instances are unequal, while two
            // wrappers of the same instance are equal.
            return failure == other.failure;
        }

        @Override
        public String toString() {
            // %s uses Throwable.toString, that is the class name and, if present, the message.
            return String.format("TryValFailure[%s]", failure);
        }
    }
}
