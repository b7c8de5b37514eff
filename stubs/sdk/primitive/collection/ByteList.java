// Stand-in for the primitive-collections ByteList used by RequestParser (and the app's
// InputStreamBuffer, which fills it): a small growable list of bytes.
package primitive.collection;

import java.util.Arrays;

public class ByteList {
    private byte[] data = new byte[64];
    private int size;

    public ByteList() {
    }

    public void add(byte b) {
        if (size == data.length) {
            data = Arrays.copyOf(data, size * 2);
        }
        data[size++] = b;
    }

    public int size() {
        return size;
    }

    /** A copy of the bytes added so far, in order. */
    public byte[] toArray() {
        return Arrays.copyOf(data, size);
    }
}
