package com.calvolia.adapter.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {
    @Test
    public void recordsAndRowsAreKeptAcrossAReopen() {
        RecordStore.openRecord(RuntimeEnvironment.getApplication());
        assertNull(RecordStore.openRecord("SYSSETTING_app", false));
        Object rs = RecordStore.openRecord("SYSSETTING_app", true);
        assertEquals(1, RecordStore.addRecord(rs, "auto"));
        assertEquals(2, RecordStore.addRecord(rs, "http://server.invalid/"));
        RecordStore.setRecord(rs, 2, "http://other.invalid/");
        Object table = RecordStore.createTable("MSC_JS_FILECACHE", true, new String[] {"appid", "filepath", "filecachepath"});
        assertEquals(1, RecordStore.insertRecord(table, new String[] {"appid", "filepath"}, new Object[] {"app", "it's/a.js"}));
        RecordStore.closeRecord();

        RecordStore.openRecord(RuntimeEnvironment.getApplication());
        rs = RecordStore.openRecord("SYSSETTING_app", false);
        assertEquals(2, RecordStore.getRecordCount(rs));
        assertEquals("http://other.invalid/", RecordStore.getRecord(rs, 2));
        ArrayList<Object[]> rows = RecordStore.queryRecords("MSC_JS_FILECACHE", new String[] {"filepath"}, "appid=?", new String[] {"app"}, null, null, null, new String[] {"string"});
        assertEquals(1, rows.size());
        assertArrayEquals(new Object[] {"it's/a.js"}, rows.get(0));
        RecordStore.deleteRecordStore("SYSSETTING_app");
        assertNull(RecordStore.openRecord("SYSSETTING_app", false));
    }
}
