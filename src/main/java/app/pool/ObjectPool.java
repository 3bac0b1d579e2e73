package app.pool;

import com.google.android.exoplayer2.ParserException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.android.exoplayer2.util.NalUnitUtil;
import com.google.android.exoplayer2.util.ParsableByteArray;

/**
 * Container whose layout depends on kind; items must be cast to the array or list type that
 * matches kind before use.
 */
public class ObjectPool {

    /**
     * Reads an HEVC decoder configuration record into a kind 2 pool. items holds the NAL units
     * joined with start codes, and count holds the NAL length field size.
     */
    public static ObjectPool parseHevcConfig(ParsableByteArray reader) throws ParserException {
        try {
            // Skip to the NAL unit length size field
            reader.skipBytes(21);
            // The low two bits store the field size minus one, so 0..3 becomes 1..4 bytes once the
            // + 1 below is applied.
            int nalUnitLengthFieldLength = reader.readUnsignedByte() & 3;
            // Calculate the combined size of all NAL units
            int numberOfArrays = reader.readUnsignedByte();
            int csdLength = 0;
            // The first pass only sizes the buffer, so the position is saved here and restored for
            // the copy pass.
            int csdStartPosition = reader.getPosition();
            for (int i = 0; i < numberOfArrays; i++) {
                reader.skipBytes(1); // array header byte
                int numberOfNalUnits = reader.readUnsignedShort();
                for (int j = 0; j < numberOfNalUnits; j++) {
                    int nalUnitLength = reader.readUnsignedShort();
                    // Example: NAL units of 10 and 20 bytes give 4 + 10 + 4 + 20 = 38 bytes.
                    csdLength += 4 + nalUnitLength; // Start code and NAL unit.
                    reader.skipBytes(nalUnitLength);
                }
            }
            // Concatenate the codec-specific data into a single buffer.
            reader.setPosition(csdStartPosition);
            byte[] buffer = new byte[csdLength];
            int bufferPosition = 0;
            for (int i = 0; i < numberOfArrays; i++) {
                reader.skipBytes(1); // array header byte
                int numberOfNalUnits = reader.readUnsignedShort();
                for (int j = 0; j < numberOfNalUnits; j++) {
                    int nalUnitLength = reader.readUnsignedShort();
                    System.arraycopy(NalUnitUtil.NAL_START_CODE, 0, buffer, bufferPosition, 4);
                    bufferPosition += 4;
                    // This copy must run before the skip, while reader.position still points at
                    // this unit's payload.
                    System.arraycopy(reader.getData(), reader.getPosition(), buffer, bufferPosition, nalUnitLength);
                    bufferPosition += nalUnitLength;
                    reader.skipBytes(nalUnitLength);
                }
            }
            // A record with no NAL units yields null rather than an empty list.
            List<byte[]> initializationData = csdLength == 0 ? null : Collections.singletonList(buffer);
            return new ObjectPool(initializationData, nalUnitLengthFieldLength + 1);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Truncated input shows up as an out-of-bounds read and is rethrown as
            // ParserException.
            throw new ParserException("Error parsing HEVC config", e);
        }
    }

    // kind 1: growable long array, 2: codec data list, 3: int values with a bit mask in count, else: object pool
    public Object items;
    public int count;
    public int kind;

    /**
     * Any kind other than 3 is stored as kind 1 with a long array of 32. Kind 3 gets ten int
     * slots.
     */
    public ObjectPool(int kind) {
        this.kind = kind;
        if(kind != 3) {
            this.kind = 1;
            this.items = new long[32];
        } else {
            items = new int[10];
        }

    }

    /**
     * kind 1 gets a long array of maxSize and skips the size check. Every other value becomes an
     * object pool of maxSize slots.
     */
    public ObjectPool(int maxSize, int kind) {
        this.kind = kind;
        if(kind != 1) {
            if (maxSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            items = new Object[maxSize];
        } else {
            items = new long[maxSize];
        }
    }

    /**
     * Last in, first out. The slot is nulled so the pool holds no reference to an object it has
     * handed out.
     */
    public Object pop() {
        if (count > 0) {
            final Object result = ((Object[]) items)[count - 1];
            ((Object[]) items)[count - 1] = null;
            --count;
            return result;
        }
        // Pool is empty.
        return null;
    }

    /**
     * Duplicates are found by identity, not equals, in a linear scan. Returns false when full, and
     * the caller keeps the instance.
     */
    public boolean release(Object instance) {
        // Check that the instance is not already in the pool.
        for (int i = 0; i < count; i++) {
            if (((Object[]) items)[i] == instance) {
                throw new IllegalStateException("Already in the pool!");
            }
        }
        if (count < ((Object[]) items).length) {
            ((Object[]) items)[count] = instance;
            ++count;
            return true;
        }
        return false;
    }

    public final int size() {
        switch(kind) {
            case 1:
                return count;
            default:
                // For kind 3, count is the bit mask, so entries 0 and 7 set (0x81) give 2.
                return Integer.bitCount(count);
        }
    }

    /**
     * Here count holds the NAL length field size (1..4), not a number of items. list may be null.
     */
    public ObjectPool(List initializationData, int nalUnitLengthFieldLength) {
        kind = 2; // initializationData
        items = initializationData;
        count = nalUnitLengthFieldLength;
    }
    public final void pushLong(long value) {
        if (count == ((long[]) items).length) {
            // Capacity doubles, so 32 becomes 64 on the 33rd value.
            items = Arrays.copyOf((long[]) items, count * 2);
        }
        ((long[]) items)[count++] = value;
    }

    public final long getLong(int index) {
        // Bounded by count, not by array capacity, so spare slots cannot be read.
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("Invalid index " + index + ", size is " + count);
        }
        return ((long[]) items)[index];
    }

    /**
     * Bit 7 is 0x80. Without it the limit falls back to 65535.
     */
    public final int getLimit() {
        // Value 7 counts only when its bit is set in the mask.
        return (this.count & 0x80) != 0 ? ((int[])items)[7] : 65535;
    }

    /**
     * Indexes outside the int array (0..9 for a kind 3 pool) are ignored. A valid index also sets
     * its mask bit, e.g. index 3 sets 0x08. Returns this for chaining.
     */
    public final ObjectPool setEntry(int index, int value) {
        if (index < 0 || index >= ((int[])items).length) {
            return this;
        }
            count |= 1 << index;
            ((int[])items)[index] = value;
        return this;
        }

}
