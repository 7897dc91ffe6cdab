/*
 * Runs Main.main against workbooks written into the working folder and checks the files left
 * there: which sheets become JSON, the hash file, and the stop on a sheet name found in two
 * workbooks.
 */
package com.milevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;

public class MainTest {
    /**
     * Array root, one map per content row, named columns in row 2 and one content row, expected as
     * [{"id":1,"name":"sword"}].
     */
    private static final Object[][] ITEMS = {{"$[]"}, {"${}"}, {"id", "name"}, {1, "sword"}};

    @Before
    public void setUp() {
        // Clears files and collected hashes so one test's output can't satisfy another's
        // assertions.
        SheetFixture.clean();
    }

    @Test
    public void convertsMarkedSheetsOnly() throws Exception {
        // Only the "!"-marked sheet is expected to convert; the "~$" workbook below is expected to
        // be skipped whole.
        SheetFixture.writeBook("book.xlsx", "!items", ITEMS, "notes", ITEMS);
        SheetFixture.writeBook("~$book.xlsx", "!locked", ITEMS);

        Main.main(new String[0]);

        assertEquals("[{\"id\":1,\"name\":\"sword\"}]", SheetFixture.read("items.json").replaceAll("\\s", ""));
        assertFalse(new File(SheetFixture.FOLDER, "notes.json").exists());
        assertFalse(new File(SheetFixture.FOLDER, "locked.json").exists());
        // Without --Generate-Hash no hash file is expected.
        assertFalse(new File(SheetFixture.FOLDER, "resource_hash.txt").exists());
    }

    @Test
    public void writesHashOfEachSheetFile() throws Exception {
        SheetFixture.writeBook("book.xlsx", "!items", ITEMS);

        Main.main(new String[] {"other", "--Generate-Hash"});

        // The entry is the MD5 hex of the written file's bytes; with one sheet the overall value
        // equals it.
        String md5 = DigestUtils.md5Hex(SheetFixture.read("items.json").getBytes());
        String hashes = SheetFixture.read("resource_hash.txt").replaceAll("\\s", "");
        assertEquals("{\"each_table\":{\"items\":\"" + md5 + "\"},\"overall\":\"" + md5 + "\"}", hashes);
    }

    @Test
    public void stopsOnSheetNameInTwoWorkbooks() throws Exception {
        SheetFixture.writeBook("a.xlsx", "!items", ITEMS);
        SheetFixture.writeBook("b.xlsx", "!items", ITEMS);

        try {
            Main.main(new String[0]);
            fail("a duplicated sheet name must stop the run");
        } catch (RuntimeException e) {
            assertEquals("'items' duplicated!!!!", e.getMessage());
        }
        // The first workbook's file remains, so the run stops only after writing it.
        assertTrue(new File(SheetFixture.FOLDER, "items.json").exists());
    }
}
