/*
 * Covers Address equality and getFormattedAddress. From the expected output, the constructor takes
 * street, second line, postal code, city, country and state in that order. The formatted address
 * puts the street and second line on line one, "city, state postal" on line two and the country on
 * line three.
 */
package com.renlenor.mybuilder.features.samples;

import com.renlenor.mybuilder.features.samples.ReturnAddressFragment.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Addresses are equal field by field (the verification compares them so) and shown on up to three lines. */
@RunWith(RobolectricTestRunner.class)
public class ReturnAddressFragmentTest {

    private static final Address AUSTIN = new Address("12 Main St", "Apt 4", "78701", "Austin", "US", "TX");

    @Test
    public void addressesAreEqualFieldByField() {
        assertEquals(AUSTIN, new Address("12 Main St", "Apt 4", "78701", "Austin", "US", "TX"));
        // A country code and a full country name differ, so the comparison does no normalising.
        assertNotEquals(AUSTIN, new Address("12 Main St", "Apt 4", "78701", "Austin", "United States", "TX"));
        // A null second line is not equal to "Apt 4".
        assertNotEquals(AUSTIN, new Address("12 Main St", null, "78701", "Austin", "US", "TX"));
    }

    @Test
    public void theFormattedAddressLeavesOutBlankParts() {
        assertEquals("12 Main St Apt 4\nAustin, TX 78701\nUS", AUSTIN.getFormattedAddress());
        assertEquals("10 Downing Street\nLondon, SW1A 2AA\nGB",
                new Address("10 Downing Street", "", "SW1A 2AA", "London", "GB", " ").getFormattedAddress());
        // An address with no fields formats to an empty string, with no stray newlines or commas.
        assertEquals("", new Address().getFormattedAddress());
    }
}
