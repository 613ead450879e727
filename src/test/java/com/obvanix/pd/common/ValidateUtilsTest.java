/*
 * Checks each ValidateUtils rule with accepted and rejected samples, then checks that an error
 * code with no message of its own maps to the general pd_sdk_error_toast_other string.
 */
package com.obvanix.pd.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValidateUtilsTest {
    @Test
    public void inputRulesAndGeneralMessage() {
        assertTrue(ValidateUtils.isValidAccount("pd_user1") && ValidateUtils.isValidAltAccount("13800138000")
                && ValidateUtils.isValidCode("012345") && ValidateUtils.isValidPassword("p@ss-123"));
        // The rejected samples start with a digit, are too short, are 21 characters long, or are
        // all digits.
        for (String bad : new String[]{"1user", "abc", "abcdefghij0123456789x", "13800138000"}) {
            assertFalse(bad, ValidateUtils.isValidAccount(bad));
        }
        // Ten digits, or a leading 2, makes the alternate account invalid.
        assertFalse(ValidateUtils.isValidAltAccount("1380013800") || ValidateUtils.isValidAltAccount("23800138000"));
        assertFalse(ValidateUtils.isValidCode("12345a") || ValidateUtils.isValidCode("12345"));
        assertFalse(ValidateUtils.isValidPassword("short") || ValidateUtils.isValidPassword("has space"));
        // ResIdUtil must be initialised with the application before string ids can be resolved.
        ResIdUtil.init(RuntimeEnvironment.getApplication());
        assertEquals(ResIdUtil.getStringId("pd_sdk_error_toast_other"), ValidateUtils.getErrorMessageId(42));
    }
}
