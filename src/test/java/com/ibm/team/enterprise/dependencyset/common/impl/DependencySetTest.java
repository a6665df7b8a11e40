package com.ibm.team.enterprise.dependencyset.common.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class DependencySetTest {

    static PhysicalDependency dependency(String name, String type, String state, long timestamp) {
        return new PhysicalDependency(name, "HLQ.COBOL", null, "SOURCE", type, "uuid-" + name, state, "proj", "comp",
                "module", "src/" + name + ".cbl", timestamp, null, null, null);
    }

    @Test
    public void selfEntryIsTheSelfDependency() throws TeamRepositoryException {
        PhysicalDependency copybook = dependency("CPY1", "DEPENDENCY", "s1", 1);
        PhysicalDependency self = dependency("PGM1", "SELF", "s2", 2);
        DependencySet set = new DependencySet(Arrays.<IInputBuildFile> asList(copybook, self));
        assertSame(self, set.getSelfDependency());
        assertEquals(Arrays.asList(copybook, self), set.getPhysicalDependencies());
    }

    @Test
    public void listWithoutSelfIsRefused() {
        try {
            new DependencySet(Collections.<IInputBuildFile> singletonList(dependency("CPY1", "DEPENDENCY", "s1", 1)));
            fail();
        } catch (TeamRepositoryException e) {
            assertEquals("The dependency set has no SELF dependency.", e.getMessage());
        }
    }

    @Test
    public void physicalDependencyIsABuildFile() {
        PhysicalDependency dependency = dependency("PGM1", "SELF", "s1", 7);
        assertEquals("PGM1", dependency.getBuildFile());
        assertEquals("HLQ.COBOL", dependency.getBuildPath());
        assertEquals("SELF", dependency.getType());
        assertEquals("comp", dependency.getComponentName());
        assertEquals("proj/src/PGM1.cbl", dependency.getSCMLocation());
        assertEquals(7, dependency.getTimestamp());
    }
}
