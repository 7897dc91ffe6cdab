/*
 * Converts small sheets and compares their whitespace-free JSON, covering array, map, key/value
 * and ignored header layouts, then header errors.
 */
package com.milevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class XLSJSONSchemeParserTest {
    @Test
    public void convertsArrayMapKeyValueAndIgnoreLayouts() throws Exception {
        // The tags array spans columns C and D because D's header cell is empty; memo is ignored,
        // and the second row, lacking tags, omits that key.
        assertEquals("[{\"id\":1,\"name\":\"sword\",\"tags\":[\"sharp\",\"heavy\"]},{\"id\":2,\"name\":\"shield\"}]",
            SheetFixture.convert(new Object[][] {{"$[]"}, {"${}"}, {"id", "name", "tags$[]", null, "memo$^"},
                {null, null, "$value", "$value"}, {1, "sword", "sharp", "heavy", "note"}, {2, "shield"}}));

        // Key cells 10 and 20 read back as Long, so the keys are "10" and "20".
        assertEquals("{\"10\":{\"id\":10,\"name\":\"apple\"},\"20\":{\"id\":20,\"name\":\"pear\"}}",
            SheetFixture.convert(new Object[][] {{"${}"}, {"$key"}, {"${}"}, {"id", "name"}, {10, "apple"},
                {20, "pear"}}));

        // The row whose key is an error cell is expected to be left out.
        assertEquals("{\"hello\":\"world\",\"size\":3}",
            SheetFixture.convert(new Object[][] {{"${}"}, {"$key"}, {null, "$value"}, {"hello", "world"}, {"#ERR", "x"},
                {"size", 3}}));

        // The nested map takes hp and mp from the next header row.
        assertEquals("[{\"id\":1,\"stats\":{\"hp\":30,\"mp\":5}}]",
            SheetFixture.convert(new Object[][] {{"$[]"}, {"${}"}, {"id", "stats${}"}, {null, "hp", "mp"}, {1, 30, 5}}));
    }

    @Test
    public void stopsOnHeaderErrors() throws Exception {
        String[][] cases = {
            {"a$x", "unknown type of parser node"},
            {"name", "array's child must be unnamed one"},
        };

        for (String[] c : cases) {
            try {
                // The case's cell sits under the array root, where only an unnamed map is valid.
                SheetFixture.convert(new Object[][] {{"$[]"}, {c[0]}, {"data"}});
                fail(c[0] + " must stop the run");
            } catch (RuntimeException e) {
                assertEquals(c[1], e.getMessage());
            }
        }
    }
}
