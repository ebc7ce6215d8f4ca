package calbezo;

import calbezo.function.TryConsumer;
import calbezo.function.TryRunnable;
import calbezo.internal.TryUtil;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Functional helper for try-with-resources in try-catch-finally blocks.
 *
 * @param <T> type of input resource
 */
public abstract class Finally<T> {

  /**
   * The constructor is private, so only the nested policy classes can extend this class, keeping
   * the set of policies closed.
   */
  private Finally() {}


  /**
   * Produces failure for helper as a result of Finally block invocation.
   *
   * @param sibling previous invocation result
   * @param param   value returned by passed resource supplier
   * @return sibling or new failure for helper based on policy
   * @see Finally#secondary(TryRunnable)
   * @see Finally#secondary(TryConsumer)
   * @see Finally#crucial(TryRunnable)
   * @see Finally#crucial(TryConsumer)
   * @see Finally#silent(TryRunnable)
   * @see Finally#silent(TryConsumer)
   * @see Finally#calm(Runnable)
   * @see Finally#calm(Consumer)
   */
  abstract Throwable invoke(final Throwable sibling, final T param);


  /**
   * Runs calm code that cannot cause any failure.<br>
   * Mainly used to release stable resources.
   *
   * @param stable resource that cannot cause any failure
   * @return an instance of action to pass in helper
   */
  public static Finally<Void> calm(final Runnable stable) {
    // A null action is rejected when the Finally is built, not later when the finally block runs.
    Objects.requireNonNull(stable);
    return new CalmRun<>(stable);
  }


  /**
   * Calm code that cannot cause any failure and can use input resource.<br>
   * Mainly used to release stable resources.
   *
   * @param stable resource that cannot cause any failure
   * @return an instance of action to pass in helper
   * @see Finally#calm(Runnable)
   */
  public static <T> Finally<T> calm(final Consumer<? super T> stable) {
    Objects.requireNonNull(stable);
    return new CalmUse<>(stable);
  }


  /**
   * Runs silently by hiding failure (if occurs).<br>
   * Used to release unstable resources when failure is not important.
   * Failure is silently hidden.
   *
   * @param unstable resource that can cause failure
   * @return an instance of action to pass in helper
   */
  public static Finally<Void> silent(final TryRunnable unstable) {
    Objects.requireNonNull(unstable);
    return new SilentRun<>(unstable);
  }


  /**
   * Uses resource with silently hidden failure (if occurs).<br>
   * Mainly used to release unstable resources when failure is not important.
   *
   * @param unstable resource that can cause failure
   * @return an instance of action to pass in helper
   * @see Finally#silent(TryRunnable)
   */
  @SuppressWarnings({"WeakerAccess", "unused"})
  public static <T> Finally<T> silent(final TryConsumer<? super T> unstable) {
    Objects.requireNonNull(unstable);
    return new SilentUse<>(unstable);
  }


  /**
   * Runs crucial code that can cause failure.<br>
   * Mainly used to safely release unstable resources (including success initialization).
   * Failure replaces previous no-NULL failure. Previous one is suppressed.
   *
   * @param unstable resource that can cause failure
   * @return an instance of action to pass in helper
   */
  public static Finally<Void> crucial(final TryRunnable unstable) {
    Objects.requireNonNull(unstable);
    return new CrucialRun<>(unstable);
  }


  /**
   * Uses crucial resource that can cause failure.<br>
   *
   * @param unstable resource that can cause failure
   * @return an instance of action to pass in helper
   * @see Finally#crucial(TryRunnable)
   */
  @SuppressWarnings({"WeakerAccess", "unused"})
  public static <T> Finally<T> crucial(final TryConsumer<? super T> unstable) {
    Objects.requireNonNull(unstable);
    return new CrucialUse<>(unstable);
  }


  /**
   * Runs secondary code that can cause failure.<br>
   * Mainly used to safely release unstable resources (except success initialization).
   * Failure is added as suppressed to previous no-NULL failure.<br>
   * Previous (or freshly created) one is thrown.
   *
   * @param unstable resource that can cause failure
   * @return an instance of action to pass in helper
   */
  public static Finally<Void> secondary(final TryRunnable unstable) {
    Objects.requireNonNull(unstable);
    return new SecondaryRun<>(unstable);
  }


  /**
   * Uses secondary resource that can cause failure.<br>
   *
   * @param unstable resource that can cause failure
   * @return an instance of action to pass in helper
   * @see Finally#secondary(TryRunnable)
   */
  @SuppressWarnings({"WeakerAccess", "unused"})
  public static <T> Finally<T> secondary(final TryConsumer<? super T> unstable) {
    Objects.requireNonNull(unstable);
    return new SecondaryUse<>(unstable);
  }


  /**
   * Each call returns a new helper with no failure recorded, so one Finally can serve several
   * invocations.
   */
  final TryRunHelper<T> tryRunHelper() {
    return new TryRunHelper<>(this);
  }


  final <R> TryValHelper<T, R> tryValHelper() {
    return new TryValHelper<>(this);
  }


  static class TryRunHelper<T> {

    private final Finally<T> doFinally;
    private Throwable failure = null;

    TryRunHelper(final Finally<T> doFinally) {
      this.doFinally = doFinally;
    }


    /**
     * TryUtil.rethrowFatal runs before the failure is stored. A later call overwrites the earlier
     * failure.
     */
    void onFailure(final Throwable failure) {
      TryUtil.rethrowFatal(failure);
      this.failure = failure;
    }


    /**
     * Must be called after any onFailure, so that the recorded body failure reaches the policy as
     * its sibling.
     */
    void onFinally(final T param) {
      failure = doFinally.invoke(failure, param);
    }


    /**
     * Success only when neither the body nor the finally action left a failure.
     */
    TryRun result() {
      if (failure == null)
        return TryRun.success();
      return TryRun.failureOrRethrow(failure);
    }

  }


  static class TryValHelper<T, R> {

    private final Finally<T> doFinally;
    private R value = null;
    private Throwable failure = null;

    TryValHelper(final Finally<T> doFinally) {
      this.doFinally = doFinally;
    }


    /**
     * The value is kept even if a failure follows, but result() discards it in that case.
     */
    void onSuccess(final R value) {
      this.value = value;
    }


    void onFailure(final Throwable failure) {
      TryUtil.rethrowFatal(failure);
      this.failure = failure;
    }


    void onFinally(final T param) {
      failure = doFinally.invoke(failure, param);
    }


    /**
     * The value is returned only on success. If onSuccess was never called, the result is success
     * with a null value.
     */
    TryVal<R> result() {
      if (failure == null)
        return TryVal.success(value);
      return TryVal.failureOrRethrow(failure);
    }

  }


  private static final class CalmRun<T> extends Finally<T> {

    private final Runnable stable;

    private CalmRun(final Runnable stable) {
      this.stable = stable;
    }


    @Override
    Throwable invoke(final Throwable sibling, final T param) {
      stable.run();
      return sibling;
    }

  }


  private static final class CalmUse<T> extends Finally<T> {

    private final Consumer<? super T> stable;

    private CalmUse(final Consumer<? super T> stable) {
      this.stable = stable;
    }


    @Override
    Throwable invoke(final Throwable sibling, final T param) {
      stable.accept(param);
      return sibling;
    }

  }


  private static final class SilentRun<T> extends Finally<T> {

    private final TryRunnable unstable;

    private SilentRun(final TryRunnable unstable) {
      this.unstable = unstable;
    }


    @Override
    Throwable invoke(final Throwable sibling, final T param) {
      try {
        unstable.run();
      } catch (final Throwable failure) {
        TryUtil.rethrowFatal(failure);
      }
      return sibling;
    }

  }


  private static final class SilentUse<T> extends Finally<T> {

    private final TryConsumer<? super T> unstable;

    private SilentUse(final TryConsumer<? super T> unstable) {
      this.unstable = unstable;
    }


    @Override
    Throwable invoke(final Throwable sibling, final T param) {
      try {
        unstable.accept(param);
      } catch (final Throwable failure) {
        TryUtil.rethrowFatal(failure);
      }
      return sibling;
    }

  }


  private static final class CrucialRun<T> extends Finally<T> {

    private final TryRunnable unstable;

    private CrucialRun(final TryRunnable unstable) {
      this.unstable = unstable;
    }


    @Override
    Throwable invoke(final Throwable sibling, final T param) {
      try {
        unstable.run();
      } catch (final Throwable failure) {
        TryUtil.rethrowFatal(failure);
        if (sibling != null)
          failure.addSuppressed(sibling);
        return failure;
      }
      return sibling;
    }

  }


  private static final class CrucialUse<T> extends Finally<T> {

    private final TryConsumer<? super T> unstable;

    private CrucialUse(final TryConsumer<? super T> unstable) {
      this.unstable = unstable;
    }


    @Override
    Throwable invoke(final Throwable sibling, final T param) {
      try {
        unstable.accept(param);
      } catch (final Throwable failure) {
        TryUtil.rethrowFatal(failure);
        if (sibling != null)
          failure.addSuppressed(sibling);
        return failure;
      }
      return sibling;
    }

  }


  private static final class SecondaryRun<T> extends Finally<T> {

    private final TryRunnable unstable;

    private SecondaryRun(final TryRunnable unstable) {
      this.unstable = unstable;
    }


    @Override
    Throwable invoke(final Throwable sibling, final T param) {
      try {
        unstable.run();
      } catch (final Throwable failure) {
        TryUtil.rethrowFatal(failure);
        // NULL check
        if (sibling != null)
          sibling.addSuppressed(failure);
        else return failure;
      }
      return sibling;
    }

  }


  private static final class SecondaryUse<T> extends Finally<T> {

    private final TryConsumer<? super T> unstable;

    private SecondaryUse(final TryConsumer<? super T> unstable) {
      this.unstable = unstable;
    }


    @Override
    Throwable invoke(final Throwable sibling, final T param) {
      try {
        unstable.accept(param);
      } catch (final Throwable failure) {
        TryUtil.rethrowFatal(failure);
        // NULL check
        if (sibling != null)
          sibling.addSuppressed(failure);
        else return failure;
      }
      return sibling;
    }

  }

}
