/*
 * Checks ValidationHelper's null check, whose message names the parameter, and Messages' lookup of
 * common strings, which returns the key between exclamation marks when the bundle has no such key.
 */
package com.ibm.team.enterprise.internal.dependencyset.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class HelperTest {

    @Test
    public void nullArgumentIsRefusedByName() {
        ValidationHelper.validateNotNull("file", "PGM1");
        try {
            ValidationHelper.validateNotNull("file", null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The parameter file must not be null.", e.getMessage());
        }
        try {
            // A null name is itself refused, reported under the name parameterName.
            ValidationHelper.validateNotNull(null, "PGM1");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The parameter parameterName must not be null.", e.getMessage());
        }
    }

    @Test
    public void bundleTextOrMarkedKey() {
        // The {0} placeholder comes back unfilled.
        assertEquals("No build map was found for {0}.", Messages.getCommonString("COMPARE_DEPENDENCY_BUILDMAP_NOT_FOUND"));
        assertEquals("!NO_SUCH_KEY!", Messages.getCommonString("NO_SUCH_KEY"));
    }
}
