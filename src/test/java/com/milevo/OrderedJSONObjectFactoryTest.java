/*
 * Checks that properties come out in column order, zeta before alpha, not sorted.
 */
package com.milevo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OrderedJSONObjectFactoryTest {
    @Test
    public void keepsKeysInColumnOrder() throws Exception {
        assertEquals("[{\"zeta\":1,\"mid\":2,\"alpha\":3}]",
            SheetFixture.convert(new Object[][] {{"$[]"}, {"${}"}, {"zeta", "mid", "alpha"}, {1, 2, 3}}));
    }
}
