/*
 * Runtime-retained annotation with an encoding name, default "binary", and an optional value.
 */
package annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Encoded {
  String encoding() default "binary";

  String value() default "";
}
