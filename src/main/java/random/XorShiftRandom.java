/*
 * A shift-register generator over five state words plus a counter. Each nextInt2 call shifts the
 * words along, mixes the oldest and newest into a new word, and adds a counter that grows by a
 * fixed step. nextBits takes the top bits of that result.
 */
package random;

import java.io.Serializable;

public final class XorShiftRandom extends AbstractRandom implements Serializable {
    public int counter;
    public int s0;
    public int s1;
    public int s2;
    public int s3;
    public int w;

    public final int nextBits(int bitCount) {
        // The mask makes nextBits(0) return 0, because a shift by 32 would otherwise leave the
        // whole int.
        return (-bitCount) >> 31 & (nextInt2() >>> (32 - bitCount));
    }

    public final int nextInt2() {
        int s0 = this.s0;
        int x = s0 ^ (s0 >>> 2);
        this.s0 = this.s1;
        this.s1 = this.s2;
        this.s2 = this.s3;
        int v = this.w;
        this.s3 = v;
        int t = (x ^ (x << 1)) ^ (v ^ (v << 4));
        this.w = t;
        // The counter grows by 362437 on each call and wraps on int overflow. Adding it to t gives
        // the returned value.
        int nextCounter = this.counter + 362437;
        this.counter = nextCounter;
        return t + nextCounter;
    }
}
