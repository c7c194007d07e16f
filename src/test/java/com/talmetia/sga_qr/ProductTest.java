/*
 * Checks that a 91-character code, one past the upper bound, fails isValidQR.
 */
package com.talmetia.sga_qr;

import static org.junit.Assert.assertFalse;

import com.talmetia.sga_qr.models.Product;

import org.junit.Test;

public class ProductTest {

    @Test
    public void codesLongerThan90AreNotValid() {
        assertFalse(new Product("A".repeat(91)).isValidQR());
    }
}
