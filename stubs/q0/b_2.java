/*
 * A stand-in for an unidentified library type (obfuscated q0.b_2) that ViewRunnable posts to a view:
 * work run once the view can take it.
 */
package q0;

public interface b_2 extends Runnable {
}
