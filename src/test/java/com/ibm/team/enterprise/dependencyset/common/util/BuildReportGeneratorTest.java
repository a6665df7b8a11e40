/*
 * Runs BuildReportGenerator on small buildable files lists and checks the reports it writes.
 * report wraps the given file elements in bf:buildable, comp and proj, writes them to a file, runs
 * the generator and parses the report back with a namespace-aware builder. file and texts then
 * pick elements out of that report. The tests check preview marking from generated outputs, the
 * merging of build map links and return codes into a full report, and default-namespace and
 * escaped input. They also check the key format for generated outputs and indented saving. The
 * TemporaryFolder rule gives each test its own files.
 */
package com.ibm.team.enterprise.dependencyset.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.buildmap.common.impl.BuildFile;
import com.ibm.team.enterprise.buildmap.common.util.ReturnCodeResource;
import com.ibm.team.enterprise.dependencyset.common.BuildMapLinkResource;
import com.ibm.team.enterprise.dependencyset.common.impl.DependencySet;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BuildReportGeneratorTest {

    /**
     * These three namespaces are bound to bf, ds and out on the list root that report writes, and
     * they are also used to query the parsed report.
     */
    private static final String BF = "http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/";
    private static final String DS = DependencySetUtil.DEPENDENCY_NS;
    private static final String OUT = IBuildMap.FileType.OUTPUTS.getNamespace();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Namespace awareness is needed because every lookup below uses getElementsByTagNameNS, which
     * matches on the namespace URIs of parsed nodes.
     */
    private static DocumentBuilderFactory documents() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory;
    }

    /** The dependency set of the given source, its SELF, as getDependencySetElement writes it. */
    private static String dependencySet(String name) throws Exception {
        // A one-entry set whose only dependency is the named source as SELF.
        Element element = DependencySetUtil.getDependencySetElement(new DependencySet(Collections.<IInputBuildFile> singletonList(
                DependencySetUtilTest.dependency(name, "SELF", "comp", 1))), documents().newDocumentBuilder().newDocument());
        StringWriter xml = new StringWriter();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // The declaration is left out because the string is spliced into the middle of the list
        // text, where a declaration would make the list ill-formed.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.transform(new DOMSource(element), new StreamResult(xml));
        return xml.toString();
    }

    private static String file(String name, String attributes, String content) {
        // attributes is raw attribute text spliced in as given, so callers write their values in
        // single quotes.
        return "<bf:file bf:buildFile='" + name + "' bf:buildPath='HLQ.COBOL' " + attributes + ">" + content + "</bf:file>";
    }

    private static String outputs(String name) {
        // One output in HLQ.LOAD with sequential 01, which gives it the generated-outputs key
        // HLQ.LOAD/name/01.
        return "<bf:outputs><out:file><out:buildFile>" + name + "</out:buildFile><out:buildPath>HLQ.LOAD</out:buildPath>"
                + "<out:sequential>01</out:sequential><out:promotionBuildPath>PROD.LOAD</out:promotionBuildPath></out:file></bf:outputs>";
    }

    @SafeVarargs
    private static <T> HashMap<String, HashMap<String, List<T>>> inProject(T... resources) {
        HashMap<String, HashMap<String, List<T>>> components = new HashMap<String, HashMap<String, List<T>>>();
        components.put("comp", new HashMap<String, List<T>>());
        components.get("comp").put("proj", Arrays.asList(resources));
        return components;
    }

    /**
     * generatedOutputs, links and returnCodes may each be null, as several tests pass them.
     */
    private Document report(String files, Properties generatedOutputs, HashMap<String, HashMap<String, List<BuildMapLinkResource>>> links,
            HashMap<String, HashMap<String, List<ReturnCodeResource>>> returnCodes, boolean isPreview) throws Exception {
        File list = folder.newFile();
        Files.write(list.toPath(), ("<bf:buildable xmlns:bf='" + BF + "' xmlns:ds='" + DS + "' xmlns:out='" + OUT + "'>"
                + "<bf:component bf:name='comp'><bf:project bf:name='proj'>" + files + "</bf:project></bf:component></bf:buildable>")
                        .getBytes(StandardCharsets.UTF_8));
        File report = folder.newFile();
        new BuildReportGenerator(list, report, "", generatedOutputs, links, returnCodes, isPreview).run();
        return documents().newDocumentBuilder().parse(report);
    }

    /**
     * Throws an AssertionError carrying the name, so a file missing from the report fails the test
     * with that name.
     */
    private static Element file(Document report, String name) {
        NodeList files = report.getElementsByTagNameNS(BF, "file");
        for (int i = 0; i < files.getLength(); i++) {
            if (name.equals(((Element) files.item(i)).getAttributeNS(BF, "buildFile")))
                return (Element) files.item(i);
        }
        throw new AssertionError(name);
    }

    /**
     * Collects, in document order, the text of each matching descendant, or its attribute when one
     * is named; getAttribute takes a qualified name, so rc matches an unprefixed rc attribute.
     */
    private static List<String> texts(Element element, String namespace, String localName, String attribute) {
        List<String> texts = new ArrayList<String>();
        NodeList elements = element.getElementsByTagNameNS(namespace, localName);
        for (int i = 0; i < elements.getLength(); i++) {
            Element found = (Element) elements.item(i);
            texts.add(attribute == null ? found.getTextContent() : found.getAttribute(attribute));
        }
        return texts;
    }

    @Test
    public void previewMarksFilesWhoseOutputsWereGenerated() throws Exception {
        // These keys match the outputs of PGM1 to PGM3 but not that of PGM4.
        Properties generatedOutputs = new Properties();
        for (String name : new String[] { "PGM1", "PGM2", "PGM3" })
            generatedOutputs.setProperty("HLQ.LOAD/" + name + "/01", "");
        // PGM1 carries a dependency set, PGM2 has none, PGM3 is already marked with reason 1, and
        // PGM4 has no generated output.
        Document report = report(file("PGM1", "bf:rebuild='false'", dependencySet("PGM1") + outputs("PGM1"))
                + file("PGM2", "bf:rebuild='false'", outputs("PGM2"))
                + file("PGM3", "bf:rebuild='true' bf:reason='1'", outputs("PGM3"))
                + file("PGM4", "bf:rebuild='false'", outputs("PGM4")), generatedOutputs, null, null, true);

        Element pgm1 = file(report, "PGM1");
        assertEquals("true", pgm1.getAttributeNS(BF, "rebuild"));
        assertEquals("6", pgm1.getAttributeNS(BF, "reason"));
        // The preview keeps the listed dependency set, whose only input is PGM1.
        assertEquals(Arrays.asList("PGM1"), texts(pgm1, IBuildMap.FileType.INPUTS.getNamespace(), "buildFile", null));
        Element pgm2 = file(report, "PGM2");
        assertEquals("6", pgm2.getAttributeNS(BF, "reason"));
        // PGM2 had no dependency set, yet once it is marked it gets one empty ds:dependency-set
        // element.
        assertEquals(Arrays.asList(""), texts(pgm2, DS, "dependency-set", null));
        // An existing reason is kept as 1 rather than replaced with 6.
        assertEquals("1", file(report, "PGM3").getAttributeNS(BF, "reason"));
        Element pgm4 = file(report, "PGM4");
        assertEquals("false", pgm4.getAttributeNS(BF, "rebuild"));
        assertFalse(pgm4.hasAttributeNS(BF, "reason"));
        // A file left unmarked gets no reason and no dependency-set element.
        assertEquals(0, pgm4.getElementsByTagNameNS(DS, "dependency-set").getLength());
    }

    @Test
    public void buildReportMergesBuildMapLinksAndReturnCodes() throws Exception {
        BuildFile load = new BuildFile();
        load.setBuildFile("LOADA");
        load.setBuildPath("HLQ.LOAD");
        // The link's one output has LOADA as its artifact; the lambda implements IOutput's only
        // method.
        Set<IOutput> linkOutputs = Collections.<IOutput> singleton(() -> load);
        // PGM1 brings the old output OLD1 and a workItems element. PGM2's link names its file in
        // lower case as hlq.cobol and pgm2, and PGM2 still gets map-2, so links match listed files
        // regardless of case.
        Document report = report(
                file("PGM1", "bf:rebuild='true' bf:buildMacro='COBOL'",
                        dependencySet("PGM1") + outputs("OLD1") + "<ds:workItems><ds:workItem>42</ds:workItem></ds:workItems>")
                        + file("PGM2", "bf:rebuild='true' bf:buildMacro='COBOL'", outputs("PGM2")),
                null,
                inProject(new BuildMapLinkResource("comp", "proj", "proj/src/PGM2.cbl", "hlq.cobol", "pgm2", "map-2", null),
                        new BuildMapLinkResource("comp", "proj", "proj/src/PGM1.cbl", "HLQ.COBOL", "PGM1", "map-1", linkOutputs)),
                inProject(new ReturnCodeResource("HLQ.COBOL", "PGM1", "4"), new ReturnCodeResource("HLQ.COBOL", "PGM1", "8"),
                        new ReturnCodeResource("HLQ.COBOL", "PGM2", "0")),
                false);

        // A run that is not a preview labels the root with bf:report buildReport.
        assertEquals("buildReport", report.getDocumentElement().getAttributeNS(BF, "report"));
        // The full report drops every ds element, both dependency sets and work items, and every
        // promotion build path of the outputs.
        assertEquals(0, report.getElementsByTagNameNS(DS, "*").getLength());
        assertEquals(0, report.getElementsByTagNameNS(OUT, "promotionBuildPath").getLength());
        Element pgm1 = file(report, "PGM1");
        assertFalse(pgm1.hasAttributeNS(BF, "buildMacro"));
        assertEquals("map-1", pgm1.getAttributeNS(BF, "buildMap"));
        // PGM1's outputs come from its link, so LOADA replaces OLD1, while PGM2, whose link has
        // null outputs, keeps its listed PGM2 output.
        assertEquals(Arrays.asList("LOADA"), texts(pgm1, OUT, "buildFile", null));
        // Each return code of the file appears as one bf:returnCode, in the order given.
        assertEquals(Arrays.asList("4", "8"), texts(pgm1, BF, "returnCode", "rc"));
        // maxRc is the largest code, 8 out of 4 and 8.
        assertEquals("8", pgm1.getAttributeNS(BF, "maxRc"));
        Element pgm2 = file(report, "PGM2");
        assertEquals("map-2", pgm2.getAttributeNS(BF, "buildMap"));
        assertEquals(Arrays.asList("PGM2"), texts(pgm2, OUT, "buildFile", null));
        assertEquals(Arrays.asList("0"), texts(pgm2, BF, "returnCode", "rc"));
        assertEquals("0", pgm2.getAttributeNS(BF, "maxRc"));
    }

    @Test
    public void listWithDefaultNamespaceAndEscapedTextGivesWellFormedReport() throws Exception {
        File list = folder.newFile();
        Files.write(list.toPath(), ("<buildable xmlns='" + BF + "'><component name='comp'><project name='proj'>"
                + "<file buildFile='PGM1' buildPath='R&amp;D'><outputs>R&amp;D &lt;1&gt;</outputs></file></project></component></buildable>")
                        .getBytes(StandardCharsets.UTF_8));
        File report = folder.newFile();
        // The three-argument constructor runs with no generated outputs, links or return codes.
        new BuildReportGenerator(list, report, "").run();
        Element file = (Element) documents().newDocumentBuilder().parse(report).getElementsByTagNameNS(BF, "file").item(0);
        assertEquals("R&D", file.getAttribute("buildPath"));
        assertEquals(Arrays.asList("R&D <1>"), texts(file, BF, "outputs", null));
    }

    @Test
    public void outputKeyHasSequentialAndTypeWhenGiven() {
        BuildFile output = new BuildFile();
        output.setBuildPath("HLQ.LOAD");
        output.setBuildFile("PGM1");
        // With no sequential and no output type, the key is just path/name.
        assertEquals("HLQ.LOAD/PGM1", BuildReportGenerator.buildFileFullPathNameForProperties(output));
        output.getValues().put("sequential", "01");
        output.getValues().put("outputType", "XLOAD");
        assertEquals("HLQ.LOAD/PGM1/01.LOAD", BuildReportGenerator.buildFileFullPathNameForProperties(output));
        // A null build file gives a null key rather than an exception.
        assertNull(BuildReportGenerator.buildFileFullPathNameForProperties(null));
    }

    @Test
    public void savedReportIsIndented() throws Exception {
        File report = folder.newFile();
        // Both the list file and the third argument are null; saveBuildReport writes only the
        // given source into the report file.
        new BuildReportGenerator(null, report, null).saveBuildReport(new StreamSource(new StringReader("<a><b>x</b></a>")));
        String saved = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        // The nested element must start on a new line, indented by three spaces.
        assertTrue(saved, saved.contains("\n   <b>x</b>"));
    }
}
