/*
 * Computes MD5 digests through native methods: the constructor runs init, and digest(byte[]) feeds
 * its input through update before finishing the hash.
 */
package android.security;

public class Md5MessageDigest extends MessageDigest {

    private int mNativeMd5Context;

    public Md5MessageDigest() {
        init();
    }

    private native void init();

    public native void reset();

    public native void update(byte[] array);

    public native byte[] digest();

    @Override
    public byte[] digest(byte[] array) {
        update(array);
        return digest();
    }
}
