/*
 * Checks RecordList on a three-entry score list: insert ranks a record by its points and keeps
 * three entries, and toBytes output loads back into another list.
 */
package app.tracking;

import static org.junit.Assert.*;

import org.junit.Test;

public class RecordListTest {

    private static RecordList scores() {
        return new RecordList(new String[] {"ann", "bob", "cat"}, new int[] {50, 30, 10});
    }

    @Test
    public void insertPlacesByPriorityAndDropsTheLast() {
        RecordList list = scores();
        // 40 falls between 50 and 30, so it gets rank 2, bob moves to 3 and cat drops out; only
        // the inserted record is flagged U.
        assertEquals(2, list.insert("new", 40));
        assertEquals("1,ann,50,D,2,new,40,U,3,bob,30,D,", list.toText());

        // 5 is below every kept score, so insert returns 4 and leaves the list unchanged.
        assertEquals(4, list.insert("low", 5));
        assertEquals("1,ann,50,D,2,new,40,U,3,bob,30,D,", list.toText());
    }

    @Test
    public void bytesLoadBackIntoTheSameList() {
        RecordList list = scores();
        list.insert("new", 40);
        RecordList copy = new RecordList(new String[] {"-"}, new int[] {0, 0, 0});
        assertTrue(copy.load(list.toBytes()));
        assertEquals(list.toText(), copy.toText());
    }

    @Test
    public void oddOrNullBytesDoNotLoad() {
        assertFalse(scores().load(new byte[] {'1', 0, ','}));
        assertFalse(scores().load(null));
    }
}
