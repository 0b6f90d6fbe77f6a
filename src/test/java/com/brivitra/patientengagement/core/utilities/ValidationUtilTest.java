/*
 * Checks that isValidEmailAddress accepts a plus tag and a multi-part domain. It rejects null,
 * empty text, a missing domain or at sign, and any space, even a leading one. So the whole string
 * must match, not just a part of it.
 */
package com.brivitra.patientengagement.core.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidationUtilTest {

    @Test
    public void acceptsOnlyAWholeAddress() {
        assertTrue(ValidationUtil.isValidEmailAddress("pat.doe+1@example.org"));
        assertTrue(ValidationUtil.isValidEmailAddress("p@mail.example.co.uk"));
        assertFalse(ValidationUtil.isValidEmailAddress(null));
        assertFalse(ValidationUtil.isValidEmailAddress(""));
        assertFalse(ValidationUtil.isValidEmailAddress("pat.doe@"));
        assertFalse(ValidationUtil.isValidEmailAddress("pat.doe.example.org"));
        assertFalse(ValidationUtil.isValidEmailAddress(" pat.doe@example.org"));
        assertFalse(ValidationUtil.isValidEmailAddress("pat doe@example.org"));
    }
}
