package calbezo;

import calbezo.function.TryConsumer;
import calbezo.function.TryRunnable;
import calbezo.function.TrySupplier;
import calbezo.internal.TryUtil;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Result of an action without a value: either a success or a failure holding a throwable.
 *
 */
public final class TryRun {

	/**
	 * Null means success and any non-null value means failure; isSuccess and isFailure read only
	 * this field, so it must never be set to null for a failure.
	 */
	private final Throwable failure;

	/**
	 * Shared by every success; success, recoverRun and the null field make all successes equal.
	 */
	private static final TryRun SUCCESS = new TryRun(null);

	private TryRun(Throwable failure) {
		this.failure = failure;
	}

	/**
	 * Always returns a singleton object
	 *
	 */
	public static TryRun success() {
		return SUCCESS;
	}

	/**
	 * Rejects null with NullPointerException, then applies the TryUtil.requireNonFatal check;
	 * translate and abort all build their result through here, so a null replacement fails the
	 * same way.
	 */
	public static TryRun failure(Throwable failure) {
		Objects.requireNonNull(failure);
		TryUtil.requireNonFatal(failure, "failure type may not be wrapped");
		return new TryRun(failure);
	}

	/**
	 * Differs from failure only in calling TryUtil.rethrowFatal instead of
	 * TryUtil.requireNonFatal.
	 */
	public static TryRun failureOrRethrow(Throwable failure) {
		Objects.requireNonNull(failure);
		TryUtil.rethrowFatal(failure);
		return new TryRun(failure);
	}

	public boolean isSuccess() {
		return failure == null;
	}

	public boolean isFailure() {
		return failure != null;
	}

	/**
	 * If success, call the given action.
	 * In any case, returns this object.
	 *
	 */
	public TryRun peekSuccess(Runnable runnable) {
		if (isSuccess())
			runnable.run();
		return this;
	}

	/**
	 * If failed, call the given action with the failure.
	 * In any case, returns this object.
	 *
	 */
	public TryRun peekFailure(Consumer<? super Throwable> consumer) {
		if (isFailure())
			consumer.accept(failure);
		return this;
	}

	/**
	 * If failed with the given type of failure, call the given action with the failure.
	 * In any case, returns this object.
	 *
	 */
	public <E extends Throwable> TryRun peekFailure(Class<E> type, Consumer<? super E> consumer) {
		// The unchecked cast holds because isFailureInstanceOf has already tested type.isInstance
		// on this failure.
		if (isFailureInstanceOf(type))
			consumer.accept((E)failure);
		return this;
	}

	/**
	 * If success, execute the given action and returns the result.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun thenTry(TryRunnable unstable) {
		return isSuccess() ? Try.of(unstable) : this;
	}

	/**
	 * If success, execute the given action, and then also execute the given finalizing action,
	 * and returns the result of the unstable action.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun thenTry(TryRunnable unstable, Finally<Void> doFinally) {
		return isSuccess() ? Try.of(unstable, doFinally) : this;
	}

	/**
	 * If success, returns a success with the given value.
	 * Otherwise, returns a failure with this failure.
	 *
	 */
	public <T> TryVal<T> enrich(T value) {
		return isSuccess() ? TryVal.success(value) : TryVal.failure(failure);
	}

	/**
	 * If success, returns the given object.
	 * Otherwise, returns a failure with this failure.
	 *
	 */
	public <T> TryVal<T> enrich(TryVal<T> other) {
		// On success, other is returned unchanged, so the result may still be a failure if other
		// is one.
		return isSuccess() ? other : TryVal.failure(failure);
	}

	/**
	 * If success, call the given action and returns a success with its result.
	 * Otherwise, returns a failure with this failure.
	 *
	 */
	public <T> TryVal<T> enrichGet(Supplier<? extends T> value) {
		// The supplier runs only on success, and anything it throws propagates to the caller
		// rather than becoming a failure.
		return isSuccess() ? TryVal.success(value.get()) : TryVal.failure(failure);
	}

	/**
	 * If success, execute the given action, and returns an object wrapping the result like TryVal.
	 * Otherwise, returns a failure with this failure.
	 *
	 */
	public <T> TryVal<T> enrichTry(TrySupplier<? extends T> unstable) {
		return isSuccess() ? Try.of(unstable) : TryVal.failure(failure);
	}

	/**
	 * If success, execute the given action, and then also execute the given finalizing action,
	 * and returns the result of the unstable action.
	 * Otherwise, returns a failure with this failure.
	 *
	 */
	public <T> TryVal<T> enrichTry(TrySupplier<? extends T> unstable, Finally<Void> doFinally) {
		return isSuccess() ? Try.of(unstable, doFinally) : TryVal.failure(failure);
	}

	/**
	 * If success, call the given action and returns the result.
	 * Otherwise, returns a failure with this failure.
	 *
	 */
	public <T> TryVal<T> enrichGetTry(Supplier<TryVal<T>> other) {
		return isSuccess() ? other.get() : TryVal.failure(failure);
	}

	/**
	 * If failure, then returns the given value.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun recover(TryRun replacement) {
		// The replacement is returned as given and may itself be a failure.
		return isFailure() ? replacement : this;
	}

	/**
	 * If failed, call the given action, and then returns success object.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun recoverRun(Runnable runnable) {
		// The runnable is called directly, so anything it throws leaves this method instead of
		// becoming a failure result; recoverTry is the variant that goes through Try.of.
		if (isFailure()) {
			runnable.run();
			return success();
		}
		return this;
	}

	/**
	 * If failed, call the given action with the failure, and then returns a success object.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun recoverRun(Consumer<? super Throwable> consumer) {
		if (isFailure()) {
			consumer.accept(failure);
			return success();
		}
		return this;
	}

	/**
	 * If failed, execute the given action and returns the result.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun recoverTry(TryRunnable unstable) {
		return isFailure() ? Try.of(unstable) : this;
	}

	/**
	 * If failed, execute the given action, and then also execute the given finalizing action.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun recoverTry(TryRunnable unstable, Finally<Void> doFinally) {
		return isFailure() ? Try.of(unstable, doFinally) : this;
	}

	/**
	 * If failed, execute the given action with the failure and returns the result.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun recoverTry(TryConsumer<? super Throwable> unstable) {
		return isFailure() ? Try.of(failure, unstable) : this;
	}

	/**
	 * If failed, execute the given action with the failure, and then also execute the given finalizing action.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun recoverTry(TryConsumer<? super Throwable> unstable, Finally<Void> doFinally) {
		return isFailure() ? Try.of(failure, unstable, doFinally) : this;
	}

	/**
	 * If failed, call the given action and returns the result.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun recoverGetTry(Supplier<TryRun> other) {
		return isFailure() ? other.get() : this;
	}

	/**
	 * If failed, call the given action with the failure and returns the result.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun recoverGetTry(Function<? super Throwable, TryRun> other) {
		return isFailure() ? other.apply(failure) : this;
	}

	/**
	 * If failure with the given type of throwable, returns the given value.
	 * Otherwise, returns this object.
	 *
	 */
	public <E extends Throwable> TryRun recover(Class<E> type, TryRun replacement) {
		return isFailureInstanceOf(type) ? replacement : this;
	}

	/**
	 * If failure with the given type of throwable, call the given action, and then returns success object.
	 * Otherwise, returns this object.
	 *
	 */
	public <E extends Throwable> TryRun recoverRun(Class<E> type, Runnable runnable) {
		if (isFailureInstanceOf(type)) {
			runnable.run();
			return success();
		}
		return this;
	}

	/**
	 * If failed with the given type of failure, call the given action with the failure, and then returns a success object.
	 * Otherwise, returns this object.
	 *
	 */
	public <E extends Throwable> TryRun recoverRun(Class<E> type, Consumer<? super E> consumer) {
		if (isFailureInstanceOf(type)) {
			consumer.accept((E)failure);
			return success();
		}
		return this;
	}

	/**
	 * If failed with the given type of failure, execute the given action and returns the result.
	 * Otherwise, returns this object.
	 *
	 */
	public <E extends Throwable> TryRun recoverTry(Class<E> type, TryRunnable unstable) {
		return isFailureInstanceOf(type) ? Try.of(unstable) : this;
	}

	/**
	 * If failed with the given type of failure, execute the given action, and then also execute the given finalizing action.
	 * Otherwise, returns this object.
	 *
	 */
	public <E extends Throwable> TryRun recoverTry(Class<E> type, TryRunnable unstable, Finally<Void> doFinally) {
		return isFailureInstanceOf(type) ? Try.of(unstable, doFinally) : this;
	}

	/**
	 * If failed with the given type of failure, execute the given action with the failure and returns the result.
	 * Otherwise, returns this object.
	 *
	 */
	public <E extends Throwable> TryRun recoverTry(Class<E> type, TryConsumer<? super E> unstable) {
		return isFailureInstanceOf(type) ? Try.of((E) failure, unstable) : this;
	}

	/**
	 * If failed with the given type of failure, execute the given action with the failure, and then also execute the given finalizing action.
	 * Otherwise, returns this object.
	 *
	 */
	public <E extends Throwable> TryRun recoverTry(Class<E> type, TryConsumer<? super E> unstable, Finally<Void> doFinally) {
		return isFailureInstanceOf(type) ? Try.of((E) failure, unstable, doFinally) : this;
	}

	/**
	 * If failed with the given type of failure, call the given action and returns the result.
	 * Otherwise, returns this object.
	 *
	 */
	public <E extends Throwable> TryRun recoverGetTry(Class<E> type, Supplier<TryRun> other) {
		return isFailureInstanceOf(type) ? other.get() : this;
	}

	/**
	 * If failed with the given type of failure, call the given action with the failure and returns the result.
	 * Otherwise, returns this object.
	 *
	 */
	public <E extends Throwable> TryRun recoverGetTry(Class<E> type, Function<? super E, TryRun> other) {
		return isFailureInstanceOf(type) ? other.apply((E)failure) : this;
	}

	/**
	 * If failed, replace the failure with the given one.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun translate(Throwable replacement) {
		// The current failure is dropped, not attached to the replacement.
		return isFailure() ? failure(replacement) : this;
	}

	/**
	 * If failed, call the given action and replace the failure with the result.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun translate(Supplier<? extends Throwable> replacement) {
		return isFailure() ? failure(replacement.get()) : this;
	}

	/**
	 * If failed, call the given action with the failure, and replace the failure with the result.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun translate(Function<? super Throwable, ? extends Throwable> translation) {
		return isFailure() ? failure(translation.apply(failure)) : this;
	}

	/**
	 * If failed with the given type of failure, replace the failure with the given one.
	 * Otherwise, returns this object.
	 *
	 */
	public <E extends Throwable> TryRun translate(Class<E> type, Throwable replacement) {
		return isFailureInstanceOf(type) ? failure(replacement) : this;
	}

	/**
	 * If failed with the given type of failure, call the given action and replace the failure with the result.
	 * Otherwise, returns this object.
	 *
	 */
	public <E extends Throwable> TryRun translate(Class<E> type, Supplier<? extends Throwable> replacement) {
		return isFailureInstanceOf(type) ? failure(replacement.get()) : this;
	}

	/**
	 * If failed with the given type of failure, call the given action with the failure and replace the failure with the result.
	 * Otherwise, returns this object.
	 *
	 */
	public <E extends Throwable> TryRun translate(Class<E> type, Function<E, ? extends Throwable> translation) {
		return isFailureInstanceOf(type) ? failure(translation.apply((E)failure)) : this;
	}

	/**
	 * If <code>choice</code> is true, returns a failure object with the {@code IllegalStateException("aborted")}.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun abort(boolean choice) {
		// The lambda defers creating the exception, so nothing is allocated unless choice is true.
		return abort(choice, () -> new IllegalStateException("aborted"));
	}

	/**
	 * If <code>choice</code> is true, returns a failure object with the given throwable.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun abort(boolean choice, Throwable replacement) {
		// This ignores the current state: a failure is replaced when choice is true, and an
		// existing failure is kept when it is false.
		return choice ? failure(replacement) : this;
	}

	/**
	 * If <code>choice</code> is true, call the given action, and then returns a failure object with the result.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun abort(boolean choice, Supplier<? extends Throwable> replacement) {
		return choice ? failure(replacement.get()) : this;
	}

	/**
	 * If predicate call returns true, returns a failure object with a new {@code IllegalStateException}.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun abort(Supplier<Boolean> choice) {
		// Unlike abort(boolean), this uses an IllegalStateException with no message.
		return abort(choice, IllegalStateException::new);
	}

	/**
	 * If predicate call returns true, returns a failure object with the given throwable.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun abort(Supplier<Boolean> choice, Throwable replacement) {
		// Unboxing the supplied Boolean throws NullPointerException if the supplier returns null.
		return choice.get() ? failure(replacement) : this;
	}

	/**
	 * If predicate call returns true, call the given action, and then returns a failure object with the result.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun abort(Supplier<Boolean> choice, Supplier<? extends Throwable> replacement) {
		return choice.get() ? failure(replacement.get()) : this;
	}

	/**
	 * If contains a failure, throw it as an undeclared checked exception.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun rethrow() {
		// The failure is passed on as is, with no wrapping.
		if (isFailure())
			TryUtil.throwUndeclared(failure);
		return this;
	}

	/**
	 * If contains a failure of the given type, throw it as an undeclared checked exception.
	 * Otherwise, returns this object.
	 *
	 */
	public TryRun rethrow(Class<? extends Throwable> type) {
		if (isFailureInstanceOf(type))
			TryUtil.throwUndeclared(failure);
		return this;
	}

	/**
	 * Process either value depending on whether it is success or failure.
	 * In any case, returns the result.
	 *
	 */
	public <R> R convert(Supplier<? extends R> success, Function<? super Throwable, ? extends R> failure) {
		// The parameter named failure shadows the field, so the field must be read as this.failure
		// here; dropping the qualifier would pass the function to itself.
		return isSuccess() ? success.get() : failure.apply(this.failure);
	}

	/**
	 * On success this returns false without touching type, so a null type only throws when there
	 * is a failure to test.
	 */
	private boolean isFailureInstanceOf(Class<?> type) {
		if (isSuccess()) {
			return false;
		}
		return type.isInstance(failure);
	}

	@Override
	public int hashCode() {
		// Consistent with the identity check in equals, since the same throwable always gives the
		// same hash; a success hashes to 0.
		return Objects.hashCode(failure);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TryRun)) {
			return false;
		}
		TryRun other = (TryRun) obj;
		// Failures are compared by identity, so two instances wrapping equal but distinct
		// throwables are not equal, while every success is equal to every other.
		return (other.failure == failure);
	}

	@Override
	public String toString() {
		// A failure prints through the throwable's own toString.
		return isSuccess() ? "TryRunSuccess[]" : String.format("TryRunFailure[%s]", failure);
	}

}
