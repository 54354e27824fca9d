/*
 * Checks how DbManager maps Item's @Column fields to columns of a Robolectric SQLite database
 * created by ItemSchema. saveOrUpdate writes a row, query fills new Items from rows, and delete
 * removes rows. Each of these takes a selection with ? placeholders and its arguments to pick the
 * rows it works on.
 */
package com.welbelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {
    @Table(name = "items")
    static class Item {
        @Column(name = "s", type = 1) short s;
        @Column(name = "i", type = 2) int i;
        @Column(name = "f", type = 3) float f;
        @Column(name = "d", type = 4) double d;
        @Column(name = "l", type = 5) long l;
        @Column(name = "name", type = 6) String name;
        @Column(name = "data", type = 7) byte[] data;
        int notStored = 9;
    }

    public static class ItemSchema implements TableSchema {
        @Override
        public String getTableName() {
            return "items_db";
        }

        @Override
        public void createTable(SQLiteDatabase database) {
            // The column names match Item's @Column names.
            database.execSQL("CREATE TABLE items (s INTEGER, i INTEGER, f REAL, d REAL, l INTEGER, name TEXT, data BLOB)");
        }
    }

    private final DbManager db;

    public DbManagerTest() throws Exception {
        db = new DbManager(RuntimeEnvironment.getApplication(), DbManager.getInstance(ItemSchema.class));
    }

    @Test
    public void insertsUpdatesBySelectionAndReadsBackEveryType() {
        Item item = new Item();
        item.name = "a";
        item.i = 1;
        // No row has name a yet, so this inserts one.
        db.saveOrUpdate(item, "name=?", "a");
        item.s = 2;
        item.i = 3;
        item.f = 1.5f;
        item.d = 2.25;
        // 2^40 = 1099511627776 is beyond int range, so a long cut to 32 bits on the way in or out
        // would fail the check.
        item.l = 1L << 40;
        item.data = new byte[] {1, 2};
        item.notStored = 0;
        // A row now matches name=a, so this updates it; a single row afterwards shows that no
        // second row was inserted.
        db.saveOrUpdate(item, "name=?", "a");

        List<Item> rows = db.query("name=?", Item.class, "a");
        assertEquals(1, rows.size());
        Item row = rows.get(0);
        assertEquals(2, row.s);
        assertEquals(3, row.i);
        // 1.5 and 2.25 are exact in binary floating point, so a delta of 0 holds.
        assertEquals(1.5f, row.f, 0);
        assertEquals(2.25, row.d, 0);
        assertEquals(1L << 40, row.l);
        assertArrayEquals(new byte[] {1, 2}, row.data);
        assertEquals(9, row.notStored);

        db.delete("name=?", Item.class, "a");
        assertTrue(db.query("", Item.class).isEmpty());
    }

    @Test
    public void readsNothingWithoutSelectionOrTable() {
        Item item = new Item();
        item.name = "b";
        db.saveOrUpdate(item, "name=?", "b");
        // A null selection reads nothing even though a row exists, while an empty one reads every
        // row.
        assertTrue(db.query(null, Item.class).isEmpty());
        // String has no @Table, so there is no table to read from.
        assertTrue(db.query("", String.class).isEmpty());
        assertEquals(1, db.query("", Item.class).size());
    }
}
