package adapter;

/**
 * Applies one argument of a service method to the request being built.
 */
public abstract class Handler2 {
    public abstract void apply(Builder builder, Object value);
}
