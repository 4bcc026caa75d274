/*
 * Runtime-retained annotation that holds a required array of string labels.
 */
package annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Labels {
  String[] value();
}
