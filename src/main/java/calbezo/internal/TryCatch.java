package calbezo.internal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Purely informational annotation which specifies that the annotated method
 * catches {@code Throwable}s. Used for keeping track of own code for flow control and will
 * have no effect on calling code.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface TryCatch {}
