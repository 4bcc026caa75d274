/*
 * A stand-in for an unidentified library callback type (obfuscated T.l0_2) that ViewPair holds with
 * its view; no member of it is called.
 */
package T;

public interface l0_2 {
}
