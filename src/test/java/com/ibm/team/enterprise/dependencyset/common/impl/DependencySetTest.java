/*
 * Checks two rules of DependencySet: it refuses an input list that has no SELF dependency, and it
 * keeps the given order of its entries. Also checks how a PhysicalDependency answers component and
 * SCM location queries.
 */
package com.ibm.team.enterprise.dependencyset.common.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static com.ibm.team.enterprise.dependencyset.common.util.DependencySetUtilTest.dependency;

import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class DependencySetTest {

    @Test
    public void selfEntryIsTheSelfDependency() throws TeamRepositoryException {
        PhysicalDependency copybook = dependency("CPY1", "DEPENDENCY", "comp", 1);
        PhysicalDependency self = dependency("PGM1", "SELF", "comp", 2);
        // SELF is second in the list, so getSelfDependency finds it by type rather than by
        // position, and getPhysicalDependencies still returns both entries in their given order.
        DependencySet set = new DependencySet(Arrays.<IInputBuildFile> asList(copybook, self));
        assertSame(self, set.getSelfDependency());
        assertEquals(Arrays.asList(copybook, self), set.getPhysicalDependencies());
    }

    @Test
    public void listWithoutSelfIsRefused() {
        try {
            new DependencySet(Collections.<IInputBuildFile> singletonList(dependency("CPY1", "DEPENDENCY", "comp", 1)));
            // Reached only if the constructor accepts a list with no SELF entry.
            fail();
        } catch (TeamRepositoryException e) {
            assertEquals("The dependency set has no SELF dependency.", e.getMessage());
        }
    }

    @Test
    public void physicalDependencyIsABuildFile() {
        PhysicalDependency dependency = dependency("PGM1", "SELF", "comp", 7);
        assertEquals("comp", dependency.getComponentName());
        // The SCM location joins the project name proj and the relative path src/PGM1.cbl with a
        // slash.
        assertEquals("proj/src/PGM1.cbl", dependency.getSCMLocation());
    }
}
