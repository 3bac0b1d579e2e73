/*
 * Tests ObjectPool, whose instances here serve as a parsed HEVC config, a growable long array, a
 * settings table or an object pool, depending on how they are made. SynchronizedPool is tested as
 * well.
 */
package app.pool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.util.ParsableByteArray;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ObjectPoolTest {
    /** 21 bytes to skip, the length size field, then two arrays: one NAL unit {1,2,3}, then {4,5} and {6}. */
    private static byte[] hevcRecord() {
        byte[] head = new byte[22];
        head[21] = (byte) 0xFD; // low bits 01: NAL length fields of 2 bytes
        byte[] arrays = {2, 0x20, 0, 1, 0, 3, 1, 2, 3, 0x21, 0, 2, 0, 2, 4, 5, 0, 1, 6};
        // The record is the 22 header bytes followed by the 19 array bytes, 41 bytes in all.
        byte[] record = Arrays.copyOf(head, head.length + arrays.length);
        System.arraycopy(arrays, 0, record, head.length, arrays.length);
        return record;
    }

    @Test
    public void parsesHevcRecordWithTwoArraysIntoStartCodedUnits() throws Exception {
        ObjectPool config = ObjectPool.parseHevcConfig(new ParsableByteArray(hevcRecord()));
        assertEquals(2, config.kind);
        assertEquals(2, config.count);
        List<?> data = (List<?>) config.items;
        // Each unit gets the four-byte prefix 0, 0, 0, 1, and all three units are joined into one
        // array.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 1, 2, 3, 0, 0, 0, 1, 4, 5, 0, 0, 0, 1, 6}, (byte[]) data.get(0));
    }

    @Test
    public void truncatedHevcRecordIsAParserException() {
        // ends inside the last NAL unit's length field
        byte[] cut = Arrays.copyOf(hevcRecord(), 39);
        // The 41-byte record is cut to 39 bytes.
        assertThrows(ParserException.class, () -> ObjectPool.parseHevcConfig(new ParsableByteArray(cut)));
    }

    @Test
    public void longArrayGrowsAndChecksItsBounds() {
        ObjectPool longs = new ObjectPool(1);
        for (long i = 0; i < 33; i++) {
            // Pushes 0, 10, …, 320, so index 32 holds the 33rd value, 320.
            longs.pushLong(i * 10);
        }
        assertEquals(33, longs.size());
        assertEquals(320L, longs.getLong(32));
        // Thirty-three values do not fit in 32 slots, and the test fixes the grown long[] at a
        // length of 64.
        assertEquals(64, ((long[]) longs.items).length);
        // Index 33 equals the size, so it is out of range even though the array has room.
        assertThrows(IndexOutOfBoundsException.class, () -> longs.getLong(33));
    }

    @Test
    public void settingsKeepEntriesAndTheDefaultWindowSize() {
        ObjectPool settings = new ObjectPool(3);
        assertEquals(65535, settings.getLimit());
        // setEntry returns the pool, so calls chain. Setting id 7 changes the limit, and three
        // calls leave a size of 2, so not every id given is counted.
        settings.setEntry(7, 1000).setEntry(3, 5).setEntry(12, 9);
        assertEquals(1000, settings.getLimit());
        assertEquals(2, settings.size());
    }

    @Test
    public void poolsHandOutWhatWasReleasedUpToTheirLimit() {
        ObjectPool pool = new ObjectPool(1, 0);
        Object first = new Object();
        assertNull(pool.pop());
        // The pool made with (1, 0) holds one object: the first release fits and the second is
        // refused.
        assertTrue(pool.release(first));
        assertFalse(pool.release(new Object()));
        // Releasing an object the pool already holds throws instead of returning false.
        assertThrows(IllegalStateException.class, () -> pool.release(first));
        assertSame(first, pool.pop());

        SynchronizedPool<String> shared = new SynchronizedPool<>();
        for (int i = 0; i < 12; i++) {
            assertTrue(shared.release("item" + i));
        }
        assertFalse(shared.release("one too many"));
        // The shared pool takes 12 objects and hands back the last one released first.
        assertEquals("item11", shared.pop());
    }
}
