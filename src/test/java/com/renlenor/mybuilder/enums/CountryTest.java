/*
 * Checks Country.isAmerica and tryToFormatCountry on codes, names, whitespace, unknown names and
 * null.
 */
package com.renlenor.mybuilder.enums;

import com.renlenor.mybuilder.data.remote.ContactDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The country helpers that decide on US states and on address verification. */
@RunWith(RobolectricTestRunner.class)
public class CountryTest {

    @Test
    public void americaIsTheUsByCodeOrName() {
        // A lower-case code and the full name both count; another country and null do not.
        assertTrue(Country.isAmerica(RuntimeEnvironment.getApplication(), "us"));
        assertTrue(Country.isAmerica(RuntimeEnvironment.getApplication(), "United States"));
        assertFalse(Country.isAmerica(RuntimeEnvironment.getApplication(), "Canada"));
        assertFalse(Country.isAmerica(RuntimeEnvironment.getApplication(), null));
    }

    @Test
    public void aCountryIsFormattedToItsTwoLetterCode() {
        // Three-letter codes and full names both map to the two-letter code.
        assertEquals("US", ContactDetail.Companion.tryToFormatCountry("USA"));
        // Surrounding spaces and letter case are ignored. A name that is not recognised comes back
        // unchanged, and null stays null.
        assertEquals("US", ContactDetail.Companion.tryToFormatCountry(" united states "));
        assertEquals("GB", ContactDetail.Companion.tryToFormatCountry("gb"));
        assertEquals("Atlantis", ContactDetail.Companion.tryToFormatCountry("Atlantis"));
        assertNull(ContactDetail.Companion.tryToFormatCountry(null));
    }
}
