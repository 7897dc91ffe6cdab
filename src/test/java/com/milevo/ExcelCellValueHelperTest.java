package com.milevo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExcelCellValueHelperTest {
    @Test
    public void convertsCellValuesByType() throws Exception {
        // numeric, decimal, boolean, formula; blank and error cells are left out
        assertEquals("[{\"n\":3,\"d\":2.5,\"b\":true,\"f\":6}]",
            SheetFixture.convert(new Object[][] {{"$[]"}, {"${}"}, {"n", "d", "b", "f", "blank", "err"},
                {3, 2.5, true, "=A4*2", "", "#ERR"}}));
    }
}
