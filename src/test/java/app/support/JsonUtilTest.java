/*
 * Checks that JsonUtil returns null instead of throwing on empty or malformed text, fills a field
 * of a plain class, and round-trips a string list through toJson and fromJsonList.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {
    /**
     * A minimal target class; its package-private field is filled by name from the JSON key type.
     */
    static class Alias {
        int type;
    }

    @Test
    public void unreadableTextGivesNullNotAnException() {
        assertNull(JsonUtil.fromJson("", Alias.class));
        assertNull(JsonUtil.fromJson("not json", Alias.class));
        assertEquals(3, JsonUtil.fromJson("{\"type\":3}", Alias.class).type);
        List<String> list = JsonUtil.fromJsonList(JsonUtil.toJson(Arrays.asList("a", "b")), String.class);
        assertEquals(Arrays.asList("a", "b"), list);
    }
}
