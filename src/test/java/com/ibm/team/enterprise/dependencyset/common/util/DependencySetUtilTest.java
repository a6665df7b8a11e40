/*
 * Tests three parts of DependencySetUtil: writing a dependency set as XML, comparing a set against
 * a build map's inputs, and building a set from a build map. dependency makes entries that differ
 * only by name, type, component and timestamp, and set wraps them in a DependencySet. buildMap
 * makes an IBuildMap whose inputs each return one artifact; IBuildMap and IInput each have one
 * method, so lambdas implement them. compare turns compareDependencies2's status into either OK or
 * its INFO message, so each case reads as one string.
 */
package com.ibm.team.enterprise.dependencyset.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.IInput;
import com.ibm.team.enterprise.dependencyset.common.IDependencySet;
import com.ibm.team.enterprise.dependencyset.common.impl.DependencySet;
import com.ibm.team.enterprise.dependencyset.common.impl.PhysicalDependency;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DependencySetUtilTest {

    /**
     * Public and static so that DependencySetTest and BuildReportGeneratorTest share it. Apart
     * from the four arguments, every field is fixed: build path HLQ.COBOL, project proj, uuid- and
     * state- prefixes on the name, and relative path src/name.cbl.
     */
    public static PhysicalDependency dependency(String name, String type, String component, long timestamp) {
        return new PhysicalDependency(name, "HLQ.COBOL", null, "SOURCE", type, "uuid-" + name, "state-" + name, "proj",
                component, "module", "src/" + name + ".cbl", timestamp, null, null, null);
    }

    static IDependencySet set(PhysicalDependency... dependencies) throws TeamRepositoryException {
        return new DependencySet(Arrays.<IInputBuildFile> asList(dependencies));
    }

    static IBuildMap buildMap(Object... artifacts) {
        // A HashSet keeps no order, so the comparisons in these tests cannot rely on the order of
        // the inputs.
        Set<IInput> inputs = new HashSet<IInput>();
        for (Object artifact : artifacts) {
            inputs.add(() -> artifact);
        }
        return () -> inputs;
    }

    /**
     * A status that is not OK must have INFO severity, or the assertion fails.
     */
    private static String compare(IDependencySet set, IBuildMap bm, boolean compareStates) {
        IStatus status = DependencySetUtil.compareDependencies2("PGM1", set, bm, compareStates);
        if (status.isOK())
            return "OK";
        assertEquals(IStatus.INFO, status.getSeverity());
        return status.getMessage();
    }

    @Test
    public void dependencySetElementHasOneFilePerDependency() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().newDocument();
        Element element = DependencySetUtil.getDependencySetElement(
                set(dependency("PGM1", "SELF", "comp", 1), dependency("CPY1", "DEPENDENCY", "comp", 2)), document);
        assertEquals(DependencySetUtil.DEPENDENCY_NS, element.getNamespaceURI());
        assertEquals("ds:dependency-set", element.getTagName());
        // There is one child per dependency, in set order, so item 1 is the second dependency,
        // CPY1.
        NodeList files = element.getChildNodes();
        assertEquals(2, files.getLength());
        Element file = (Element) files.item(1);
        assertEquals(IBuildMap.FileType.INPUTS.getNamespace(), file.getNamespaceURI());
        assertEquals("file", file.getLocalName());
        assertEquals("CPY1", file.getElementsByTagNameNS(IBuildMap.FileType.INPUTS.getNamespace(), "buildFile").item(0).getTextContent());
    }

    @Test
    public void comparisonGivesOkOrTheReason() throws TeamRepositoryException {
        IDependencySet set = set(dependency("PGM1", "SELF", "comp", 1), dependency("CPY1", "DEPENDENCY", "comp", 2));
        // The same dependencies in another order compare as OK even with states, because the
        // timestamps 1 and 2 are equal on both sides.
        assertEquals("OK", compare(set, buildMap(dependency("CPY1", "DEPENDENCY", "comp", 2), dependency("PGM1", "SELF", "comp", 1)), true));
        assertEquals("No build map was found for PGM1.", compare(set, null, false));
        // The build map has one input against two dependencies.
        assertEquals("The number of dependencies of PGM1 differs from the number of inputs of its build map.",
                compare(set, buildMap(dependency("PGM1", "SELF", "comp", 1)), false));
        assertEquals("The dependency CPY1 of PGM1 matches no input of its build map.",
                compare(set, buildMap(dependency("PGM1", "SELF", "comp", 1), dependency("CPY2", "DEPENDENCY", "comp", 2)), false));
        // The counts match, three and three, but the map's single CPY1 input is used up by the
        // first CPY1, so the second CPY1 finds no input and is reported.
        assertEquals("The dependency CPY1 of PGM1 matches no input of its build map.",
                compare(set(dependency("CPY1", "DEPENDENCY", "comp", 2), dependency("PGM1", "SELF", "comp", 1), dependency("CPY1", "DEPENDENCY", "comp", 2)),
                        buildMap(dependency("PGM1", "SELF", "comp", 1), dependency("CPY1", "DEPENDENCY", "comp", 2), dependency("CPY2", "DEPENDENCY", "comp", 2)), false));
    }

    @Test
    public void statesCompareTimestampsAndModesVersions() throws TeamRepositoryException {
        IDependencySet set = set(dependency("PGM1", "SELF", "comp", 1));
        // Only the timestamp differs, 5 against 1.
        IBuildMap touched = buildMap(dependency("PGM1", "SELF", "comp", 5));
        assertEquals("OK", compare(set, touched, false));
        assertEquals("The dependency PGM1 of PGM1 matches no input of its build map.", compare(set, touched, true));
        // The two-argument compareDependencies matches like compareStates false, while the
        // three-argument form with true compares timestamps.
        assertTrue(DependencySetUtil.compareDependencies(set, touched));
        assertFalse(DependencySetUtil.compareDependencies(set, touched, true));
    }

    @Test
    public void filesOutsideSourceControlAreLeftOutOfTheComparison() throws TeamRepositoryException {
        // An empty component name marks a file that is outside source control.
        PhysicalDependency external = dependency("SYSLIB", "DEPENDENCY", "", 9);
        IDependencySet set = set(dependency("PGM1", "SELF", "comp", 1), external);
        // SYSLIB and MACLIB differ, yet the result is OK, so neither side's outside file takes
        // part in the comparison.
        assertEquals("OK", compare(set, buildMap(dependency("PGM1", "SELF", "comp", 1), dependency("MACLIB", "DEPENDENCY", "", 3)), false));
        // Leaving a file out of the comparison still keeps it in the set.
        assertEquals(2, set.getPhysicalDependencies().size());
    }

    @Test
    public void dependencySetFromBuildMapInputs() throws TeamRepositoryException {
        PhysicalDependency self = dependency("PGM1", "SELF", "comp", 1);
        // Each input artifact becomes a dependency, and the SELF one becomes the self dependency.
        IDependencySet set = DependencySetUtil.createDependencySetFromBuildMap(buildMap(self, dependency("CPY1", "DEPENDENCY", "comp", 2)));
        assertEquals(self, set.getSelfDependency());
        assertEquals(2, set.getPhysicalDependencies().size());
        try {
            // With no SELF input, the same refusal as the DependencySet constructor's follows.
            DependencySetUtil.createDependencySetFromBuildMap(buildMap(dependency("CPY1", "DEPENDENCY", "comp", 2)));
            fail();
        } catch (TeamRepositoryException e) {
            assertEquals("The dependency set has no SELF dependency.", e.getMessage());
        }
    }
}
