/*
 * A Robolectric test of the Room key-value table reached through DBHelper. It checks that
 * inserting an existing key replaces its row, that boolean values round-trip, and that inserts set
 * a timestamp.
 */
package com.example.commonutil.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.commonutil.db.dao.KeyValueDao;
import com.example.commonutil.db.entity.KeyValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void keyValueStoreKeepsOneRowPerKey() {
        KeyValueDao dao = DBHelper.getDatabase(RuntimeEnvironment.getApplication()).getKeyValueDao();
        // Robolectric gives each test a new application, so the key is absent before the inserts.
        assertNull(dao.get("version_cache"));

        dao.insert(new KeyValue("version_cache", "{\"v\":1}"));
        // A second insert under the same key replaces the first row, so get returns the {"v":2}
        // value.
        dao.insert(new KeyValue("version_cache", "{\"v\":2}"));
        dao.insert(new KeyValue("version_read", true));

        KeyValue cached = dao.get("version_cache");
        assertEquals("{\"v\":2}", cached.getStringValue());
        // A positive timestamp shows the insert stamped the row.
        assertTrue(cached.getTimestamp() > 0);
        assertTrue(dao.get("version_read").getBooleanValue());
    }
}
