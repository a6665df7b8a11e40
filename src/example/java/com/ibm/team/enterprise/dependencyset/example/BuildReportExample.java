/*
 * Runs a preview build report from start to finish. It builds a two-entry dependency set for PGM1
 * and writes it into a namespace-aware buildable files list, with PGM1's load module as an output.
 * It saves that list to a temporary file and passes it to BuildReportGenerator, along with a
 * Properties set that names the load module as a generated output. The generator reads the list
 * from disk, so the transform that writes listFile must run before the generator. The report is
 * then read back as UTF-8 text and printed.
 */
package com.ibm.team.enterprise.dependencyset.example;

import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.impl.BuildFile;
import com.ibm.team.enterprise.buildmap.common.util.BuildMapUtil;
import com.ibm.team.enterprise.dependencyset.common.IDependencySet;
import com.ibm.team.enterprise.dependencyset.common.impl.DependencySet;
import com.ibm.team.enterprise.dependencyset.common.impl.PhysicalDependency;
import com.ibm.team.enterprise.dependencyset.common.util.BuildReportGenerator;
import com.ibm.team.enterprise.dependencyset.common.util.DependencySetUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the dependency set of PGM1, writes it into a buildable files list and runs a preview
 * build report on that list. PGM1's load module is among the generated outputs, so the report
 * marks PGM1 rebuild="true" with reason 6.
 */
public class BuildReportExample {

    /**
     * Namespace of every bf element and attribute of the list, used both by append and by the
     * setAttributeNS calls on the list's elements.
     */
    private static final String BUILDABLE_NS = "http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/";

    /**
     * Creates a bf-prefixed child of parent in the same owner document, appends it and returns it,
     * so component, project and file can be nested by chaining calls.
     */
    private static Element append(Element parent, String localName) {
        Element child = parent.getOwnerDocument().createElementNS(BUILDABLE_NS, "bf:" + localName);
        parent.appendChild(child);
        return child;
    }

    public static void main(String[] args) throws Exception {
        // The SELF entry is the source being built; its build file and build path later become the
        // file element's attributes, and 0 is its timestamp, the same position
        // DependencySetUtilTest.dependency fills.
        PhysicalDependency self = new PhysicalDependency("PGM1", "HLQ.COBOL", null, "SOURCE", "SELF", "uuid-pgm1", "state-pgm1",
                "proj", "comp", "module", "src/PGM1.cbl", 0, null, null, null);
        PhysicalDependency copybook = new PhysicalDependency("CPY1", "HLQ.COPY", null, "SOURCE", "DEPENDENCY", "uuid-cpy1",
                "state-cpy1", "proj", "comp", "module", "copy/CPY1.cpy", 0, null, null, null);
        // DependencySet needs one SELF entry among its inputs; without self the constructor throws
        // TeamRepositoryException, as DependencySetTest.listWithoutSelfIsRefused shows.
        IDependencySet dependencySet = new DependencySet(Arrays.<IInputBuildFile> asList(self, copybook));

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document list = factory.newDocumentBuilder().newDocument();
        Element buildable = list.createElementNS(BUILDABLE_NS, "bf:buildable");
        list.appendChild(buildable);
        // Declares the bf, ds and file-type prefixes once on the root, so the prefixes on elements
        // appended below by DependencySetUtil and BuildMapUtil are bound in the written file.
        buildable.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:bf", BUILDABLE_NS);
        buildable.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:ds", DependencySetUtil.DEPENDENCY_NS);
        // A type's prefix is its lower-cased enum name, so this adds xmlns:inputs and
        // xmlns:outputs with their build map namespaces.
        for (IBuildMap.FileType type : IBuildMap.FileType.values())
            buildable.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + type.getPrefix(), type.getNamespace());
        Element component = append(buildable, "component");
        component.setAttributeNS(BUILDABLE_NS, "bf:name", "comp");
        Element project = append(component, "project");
        project.setAttributeNS(BUILDABLE_NS, "bf:name", "proj");
        Element file = append(project, "file");
        file.setAttributeNS(BUILDABLE_NS, "bf:buildFile", self.getBuildFile());
        file.setAttributeNS(BUILDABLE_NS, "bf:buildPath", self.getBuildPath());
        // Starts as false; the preview run turns it to true with reason 6 because the load module
        // below is listed among generatedOutputs.
        file.setAttributeNS(BUILDABLE_NS, "bf:rebuild", "false");
        // Appends a ds:dependency-set holding one inputs file element per dependency, here PGM1
        // and then CPY1.
        file.appendChild(DependencySetUtil.getDependencySetElement(dependencySet, list));
        BuildFile loadModule = new BuildFile();
        loadModule.setBuildFile("PGM1");
        loadModule.setBuildPath("HLQ.LOAD");
        // HLQ.LOAD and PGM1 on this output are the values the generated-outputs key below is built
        // from.
        append(file, "outputs").appendChild(BuildMapUtil.getFileElement(loadModule, list, IBuildMap.FileType.OUTPUTS));

        File listFile = File.createTempFile("buildable", ".xml");
        File reportFile = File.createTempFile("buildReport", ".xml");
        listFile.deleteOnExit();
        reportFile.deleteOnExit();
        // An identity transform serializes the DOM list into listFile for the generator to read.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(list), new StreamResult(listFile));

        Properties generatedOutputs = new Properties();
        // The load module has no sequential or output type, so the key is HLQ.LOAD/PGM1, the
        // format outputKeyHasSequentialAndTypeWhenGiven asserts; its value is left empty.
        generatedOutputs.setProperty(BuildReportGenerator.buildFileFullPathNameForProperties(loadModule), "");
        // Empty third argument, no build map links or return codes, and preview set to true.
        new BuildReportGenerator(listFile, reportFile, "", generatedOutputs, null, null, true).run();
        System.out.println(new String(Files.readAllBytes(reportFile.toPath()), StandardCharsets.UTF_8));
    }
}
