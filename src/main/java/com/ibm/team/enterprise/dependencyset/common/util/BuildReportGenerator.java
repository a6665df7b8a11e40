/*
 * Copies a buildable-files XML document into a build report file, streaming it through a
 * namespace-aware SAX parser and rewriting it on the way. Each file element's start tag is held in
 * currentAttributes and its children in fileContent until its end tag, so attributes such as
 * rebuild, reason, buildMap and maxRc can be added after the whole element and any callbacks for
 * it have been seen. Outside preview mode, the echo flag suppresses workItems, dependency-set and
 * promotionBuildPath subtrees, and build map outputs and return codes from the supplied maps are
 * spliced in. run drives the parse and, when indent_xml is set, re-reads the buffered text through
 * an indenting transformer.
 */
package com.ibm.team.enterprise.dependencyset.common.util;

import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.buildmap.common.util.BuildFileDefaultHandler;
import com.ibm.team.enterprise.buildmap.common.util.ReturnCodeResource;
import com.ibm.team.enterprise.dependencyset.common.BuildMapLinkResource;
import com.ibm.team.enterprise.dependencyset.common.IDependencySet;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * SAX handler that parses a buildable files list and generates an XML
 * build report, optionally merging details from build maps.
 */
public class BuildReportGenerator extends BuildFileDefaultHandler {
    
    private static final String               UTF_8                                     = "UTF-8";
    private static final String               BUILD_FILE_NAME_SPACE                     = "http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/";                  //$NON-NLS-1$
    private static final String               DEPENDENCY_SET_NAME_SPACE                 = "http://www.ibm.com/team/enterprise/build/dependencyset/1.0/";                   //$NON-NLS-1$
    private static final String               BUILDABLE_ELEMENT                         = "buildable";                                                                     //$NON-NLS-1$
    private static final String               FILE_ELEMENT                              = "file";                                                                          //$NON-NLS-1$
    private static final String               PROJECT_ELEMENT                           = "project";                                                                       //$NON-NLS-1$
    private static final String               COMPONENT_ELEMENT                         = "component";                                                                     //$NON-NLS-1$
    private static final String               WORKITEMS_ELEMENT                         = "workItems";                                                                     //$NON-NLS-1$
    private static final String               RETURN_CODE_ELEMENT                       = "returnCode";                                                                    //$NON-NLS-1$
    private static final String               DEPENDENCY_SET_ELEMENT                    = "dependency-set";                                                                //$NON-NLS-1$
    
    private static final String               REBUILD_ATTRIBUITE                        = "rebuild";                                                                       //$NON-NLS-1$
    private static final String               REASON_ATTRIBUITE                         = "reason";                                                                        //$NON-NLS-1$
    
    private static final String               OUTPUTS_ELEMENT                           = "outputs";                                                                       //$NON-NLS-1$
    private static final String               PROMOTION_BUILD_PATH_ELEMENT              = "promotionBuildPath";                                                            //$NON-NLS-1$
    
    private static final String               BUILD_MACRO_ATTRIBUTE                     = "buildMacro";                                                                    //$NON-NLS-1$
    private static final String               NAME_ATTRIBUTE                            = "name";                                                                          //$NON-NLS-1$
    private static final String               BUILD_FILE_ATTRIBUTE                      = "buildFile";                                                                     //$NON-NLS-1$
    private static final String               BUILD_PATH_ATTRIBUTE                      = "buildPath";                                                                     //$NON-NLS-1$
    private static final String               REPORT_TYPE_ATTRIBUTE                     = "report";                                                                        //$NON-NLS-1$
    private static final String               MAX_RC_ATTRIBUTE                          = "maxRc";                                                                         //$NON-NLS-1$
    private static final String               BUILD_MAP_ATTRIBUTE                       = "buildMap";                                                                      //$NON-NLS-1$
    private static final String               RC_ATTRIBUTE                              = "rc";                                                                            //$NON-NLS-1$
    
    private static final String               BUILD_REPORT_ATTRIBUTE_VALUE              = "buildReport";                                                                   //$NON-NLS-1$
    
    private static final String               TYPE_SELF_CONSTANT                        = "SELF";                                                                          //$NON-NLS-1$
    
    private static final String               XML_STYLESHEET                            = "xml-stylesheet";                                                                //$NON-NLS-1$
    private static final String               TYPE_TEXT_XSL_HREF_BUILDREPORT_XSL        = "type=\"text/xsl\" href=\"buildReport.xsl\"";                                    //$NON-NLS-1$
    
    private static final String               YES                                       = "yes";                                                                           //$NON-NLS-1$
    /**
     * Transformer output property key for the indent width, paired with THREE so nested elements
     * are indented by three spaces.
     */
    private static final String               INDENT_AMOUNT                             = "{http://xml.apache.org/xalan}indent-amount";                                    //$NON-NLS-1$
    private static final String               THREE                                     = "3";                                                                             //$NON-NLS-1$
    
    /**
     * XML document that run parses.
     */
    private File                              buildableFilesList;
    /**
     * File the report is written to, either directly by the writer or by saveBuildReport when
     * indenting.
     */
    private File                              buildReport;
    private String                            prefix;
    /**
     * Keys are matched against buildFileFullPathNameForProperties in finishedOutputFile; null with
     * the three-argument constructor, so built then never becomes true.
     */
    private Properties                        generatedOutputsProperties;
    /**
     * Component name to project name to build map links; read only in non-preview paths, where it
     * is dereferenced without a null check.
     */
    private HashMap<String, HashMap<String, List<BuildMapLinkResource>>> buildMapLinkResourceHashMap;
    /**
     * Component name to project name to return codes, read by addReturnCodes, which is reached
     * only in non-preview paths.
     */
    private HashMap<String, HashMap<String, List<ReturnCodeResource>>> returnCodeResourceHashMap;
    /**
     * True turns off suppression of workItems, dependency-set and promotionBuildPath, the removal
     * of buildMacro and the merging of build maps and return codes.
     */
    private boolean                           isPreview;
    /**
     * Created only in run, so every callback that appends relies on the parse having been started
     * through run.
     */
    private PrintWriter                       writer;
    /**
     * Reset at each file start tag, set by finishedOutputFile and read at the file end tag to
     * decide whether to force a rebuild.
     */
    private boolean                           built                                     = false;
    /**
     * While false, text, start tags and end tags are dropped; it is cleared on entering a
     * suppressed element and restored at that element's end.
     */
    private boolean                           echo                                      = true;
    /**
     * Namespace declarations reported since the last echoed start tag; they are attached to the
     * next echoed start tag and then cleared.
     */
    private String                            currentPrefixMappings                     = "";
    /**
     * Non-null only between a file element's start and end tags, so it also tells the other
     * callbacks whether to buffer into fileContent or write directly.
     */
    private LinkedHashMap<String, String>     currentAttributes;
    /**
     * Buffered children of the current file element, written after its completed start tag.
     */
    private String                            fileContent                               = "";
    /**
     * Namespace URI to the prefix last declared for it, with an empty string for a default
     * namespace; later declarations overwrite earlier ones and endPrefixMapping removes nothing.
     */
    private Map<String, String>               uriMap                                    = new HashMap<String, String>();
    
    /**
     * Cleared when finishedInputFile writes its own outputs element, so the input's outputs
     * element for that file is dropped; restored when that outputs element ends.
     */
    private boolean                           echoNextOutputs                           = true;
    /**
     * Set when a dependency-set element appears inside the current file element and reset at its
     * end tag.
     */
    private boolean                           hadDependencySet                          = false;
    /**
     * Name attribute of the latest component element, used as the first key into both maps at a
     * file end tag.
     */
    private String                            component;
    /**
     * Name attribute of the latest project element, used as the second key into both maps.
     */
    private String                            project;
    
    private boolean                           indent_xml                                = false;
    
    /**
     * Preview-mode constructor: no properties or maps, so no rebuild marking and no merging takes
     * place.
     */
    public BuildReportGenerator(File buildableFilesList, File buildReport, String prefix) {
        this.buildableFilesList = buildableFilesList;
        this.buildReport = buildReport;
        this.prefix = prefix;
        this.isPreview = true;
    }
    
    /**
     * Non-preview use requires both maps to be non-null, because the merge paths call get on them
     * directly.
     */
    public BuildReportGenerator(File buildableFilesList, File buildReport, String prefix,
            Properties generatedOutputsProperties, HashMap<String, HashMap<String, List<BuildMapLinkResource>>> buildMapLinkResourceHashMap,
            HashMap<String, HashMap<String, List<ReturnCodeResource>>> returnCodeResourceHashMap, boolean isPreview) {
        this(buildableFilesList, buildReport, prefix);
        this.generatedOutputsProperties = generatedOutputsProperties;
        this.buildMapLinkResourceHashMap = buildMapLinkResourceHashMap;
        this.returnCodeResourceHashMap = returnCodeResourceHashMap;
        this.isPreview = isPreview;
    }
    
    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        // For example prefix "bf" and URI U append ` xmlns:bf="U"`, while an empty prefix appends
        // ` xmlns="U"`.
        currentPrefixMappings = currentPrefixMappings + " xmlns" + (prefix.length() == 0 ? "" : ":" + prefix) + "=\"" + uri + "\"";
        uriMap.put(uri, prefix);
        super.startPrefixMapping(prefix, uri);
    }
    
    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        super.endPrefixMapping(prefix);
    }
    
    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        // Only the base class sees input processing instructions; none are echoed, so the
        // stylesheet instruction from startDocument is the only one in the output.
        super.processingInstruction(target, data);
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (echo) {
            // Text inside a file element is buffered rather than written, because that element's
            // start tag is only written at its end, after its attributes may have been changed.
            // The text is re-escaped because the parser hands it over already decoded.
            if (currentAttributes == null)
                writer.append(XMLEncode(new String(ch, start, length)));
            else
                fileContent += XMLEncode(new String(ch, start, length));
        }
        
        super.characters(ch, start, length);
    }
    
    @Override
    public void startDocument() throws SAXException {
        // The declared encoding matches the UTF-8 writer run opens when not indenting.
        writer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
        writer.append("<?" + XML_STYLESHEET + " " + TYPE_TEXT_XSL_HREF_BUILDREPORT_XSL + "?>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        super.startDocument();
    }
    
    @Override
    public void endDocument() throws SAXException {
        // Closing here ends the output when the parse completes; the later close in run has no
        // further effect on a PrintWriter, and in indent mode closing the byte array stream leaves
        // its bytes readable.
        writer.flush();
        writer.close();
        super.endDocument();
    }
    
    @Override
    public void error(SAXParseException exception) throws SAXException {
        
        // After the close, any further appends are silently dropped by PrintWriter, so output
        // stops at the point of the first reported error.
        writer.flush();
        writer.close();
        
        super.error(exception);
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        
        // Recorded whatever the echo state, so later file elements can be looked up; the name
        // attribute is found by qualified name, which matches only when it carries the prefix
        // mapped for this namespace.
        if (BUILD_FILE_NAME_SPACE.equals(uri)) {
            if (COMPONENT_ELEMENT.equals(localName)) {
                component = attributes.getValue(getQName(BUILD_FILE_NAME_SPACE, NAME_ATTRIBUTE));
            }
            else if (PROJECT_ELEMENT.equals(localName)) {
                project = attributes.getValue(getQName(BUILD_FILE_NAME_SPACE, NAME_ATTRIBUTE));
            }
        }
        
        // Set in both modes; in preview it stops an empty dependency-set from being added at the
        // file end tag.
        if (DEPENDENCY_SET_NAME_SPACE.equals(uri) && DEPENDENCY_SET_ELEMENT.equals(localName)) {
            hadDependencySet = true;
        }
        
        // Only the first matching branch runs, and an element that starts suppression is not
        // itself written; a file element is handled only when none of the suppression branches
        // match.
        if (BUILD_FILE_NAME_SPACE.equals(uri) && OUTPUTS_ELEMENT.equals(localName) && !echoNextOutputs) {
            echo = false;
        }
        else if (!isPreview && DEPENDENCY_SET_NAME_SPACE.equals(uri) && WORKITEMS_ELEMENT.equals(localName)) {
            echo = false;
        }
        else if (!isPreview && DEPENDENCY_SET_NAME_SPACE.equals(uri) && DEPENDENCY_SET_ELEMENT.equals(localName)) {
            echo = false;
        }
        else if (!isPreview && "http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/".equals(uri) && PROMOTION_BUILD_PATH_ELEMENT.equals(localName)) { //$NON-NLS-1$
            echo = false;
        }
        else if (BUILD_FILE_NAME_SPACE.equals(uri) && FILE_ELEMENT.equals(localName)) {
            // The file start tag is held rather than written; LinkedHashMap keeps the input
            // attribute order, and a later put on an existing key keeps that key's position while
            // new keys go last.
            currentAttributes = new LinkedHashMap<String, String>();
            for (int i = 0; i < attributes.getLength(); i++) {
                currentAttributes.put(attributes.getQName(i), attributes.getValue(i));
            }
            
            // In non-preview mode the buildMacro attribute is left out of the report.
            if (!isPreview)
                currentAttributes.remove(getQName(BUILD_FILE_NAME_SPACE, BUILD_MACRO_ATTRIBUTE));
            
            // A file is assumed unbuilt until finishedOutputFile reports otherwise for it.
            built = false;
        }
        else if (echo) {
            // Pending namespace declarations are placed on this tag, which is why
            // currentPrefixMappings is cleared right after.
            String temp = "<" + qName;
            
            temp = temp + currentPrefixMappings;
            currentPrefixMappings = "";
            
            for (int i = 0; i < attributes.getLength(); i++) {
                temp = temp + " " + attributes.getQName(i) + "=\"" + XMLEncode(attributes.getValue(i)) + "\"";
            }
            
            // Non-preview reports mark the buildable root element with report="buildReport".
            if (!isPreview && BUILD_FILE_NAME_SPACE.equals(uri) & BUILDABLE_ELEMENT.equals(localName)) {
                temp = temp + " " + getQName(BUILD_FILE_NAME_SPACE, REPORT_TYPE_ATTRIBUTE) + "=\"" + BUILD_REPORT_ATTRIBUTE_VALUE + "\""; //$NON-NLS-1$ //$NON-NLS-2$
            }
            
            temp = temp + ">";
            
            // Start tags nested inside a file element join fileContent so they follow the held
            // file start tag.
            if (currentAttributes == null)
                writer.append(temp);
            else
                fileContent = fileContent + temp;
        }
        
        super.startElement(uri, localName, qName, attributes);
    }
    
    /**
     * Marks the current file as built when its computed key is present, for example buildPath "A",
     * buildFile "B" and no sequential or type give key "A/B".
     */
    public void finishedOutputFile(IBuildFile buildFile) {
        if (generatedOutputsProperties != null && generatedOutputsProperties.containsKey(buildFileFullPathNameForProperties(buildFile))) {
            built = true;
        }
    }
    
    /**
     * For SELF inputs in non-preview mode, looks up links by component then project, and the first
     * link whose SCM location matches supplies the buildMap attribute and an outputs element in
     * fileContent. It writes into currentAttributes, so it expects to run between a file element's
     * start and end tags.
     */
    public void finishedInputFile(IBuildFile buildFile) {
        if (!isPreview && TYPE_SELF_CONSTANT.equals(buildFile.getType())) {
            
            HashMap<String, List<BuildMapLinkResource>> projectsBuildMapLinkResources = buildMapLinkResourceHashMap.get(buildFile.getComponentName());
            if (projectsBuildMapLinkResources != null) {
                List<BuildMapLinkResource> buildMapLinks = projectsBuildMapLinkResources.get(buildFile.getProjectName());
                if (buildMapLinks != null) {
                    
                    // Assertions are checked only when enabled at runtime.
                    assert (buildFile.getBuildFile() != null && buildFile.getBuildPath() != null);
                    
                    for (BuildMapLinkResource linkResource : buildMapLinks) {
                        // Locations are trimmed and compared ignoring case, so " ABC " matches
                        // "abc".
                        if (!linkResource.getScmLocation().trim().equalsIgnoreCase(buildFile.getSCMLocation().trim()))
                            continue;
                        
                        // write buildMap attribute
                        currentAttributes.put(getQName(BUILD_FILE_NAME_SPACE, BUILD_MAP_ATTRIBUTE), linkResource.getBuildMapLink());
                        // write outputs element
                        Set<IOutput> outputs = linkResource.getOutputs();
                        
                        // With an empty output set the buildMap attribute is still set, but
                        // echoNextOutputs stays true and the input's own outputs element is
                        // copied.
                        if (outputs.size() > 0) {
                            fileContent += "<" + getQName(BUILD_FILE_NAME_SPACE, OUTPUTS_ELEMENT) + ">"; //$NON-NLS-1$ //$NON-NLS-2$
                            
                            Iterator<IOutput> i = outputs.iterator();
                            
                            while (i.hasNext()) {
                                IOutput output = i.next();
                                
                                // Each output becomes a file element with buildFile, buildPath and
                                // sequential children, with the artifact handled as an IBuildFile
                                // and each value escaped.
                                fileContent += "<" + getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", "file") + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                                fileContent += "<" + getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", "buildFile") + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                                fileContent += XMLEncode(((IBuildFile) output.getArtifact()).getBuildFile());
                                fileContent += "</" + getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", "buildFile") + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                                fileContent += "<" + getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", "buildPath") + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                                fileContent += XMLEncode(((IBuildFile) output.getArtifact()).getBuildPath());
                                fileContent += "</" + getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", "buildPath") + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                                fileContent += "<" + getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", "sequential") + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                                fileContent += XMLEncode(((IBuildFile) output.getArtifact()).getSequential());
                                fileContent += "</" + getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", "sequential") + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                                fileContent += "</" + getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", "file") + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                            }
                            fileContent += "</" + getQName(BUILD_FILE_NAME_SPACE, OUTPUTS_ELEMENT) + ">"; //$NON-NLS-1$ //$NON-NLS-2$
                            // The input's outputs element for this file is then skipped by
                            // startElement because this replacement was written.
                            echoNextOutputs = false;
                        }
                        // Only the first link with a matching location is used.
                        break;
                    }
                    
                    // Return codes are added whether or not a link matched, after any outputs
                    // element, so returnCode elements follow it in fileContent.
                    addReturnCodes(buildFile.getComponentName(), buildFile.getProjectName(), buildFile.getBuildPath(), buildFile.getBuildFile());
                    return;
                }
            }
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // At the end of a file element the held start tag is completed and written, followed by
        // the buffered children.
        if (BUILD_FILE_NAME_SPACE.equals(uri) && FILE_ELEMENT.equals(localName)) {
            writer.append("<" + getQName(BUILD_FILE_NAME_SPACE, FILE_ELEMENT)); //$NON-NLS-1$
            
            String rebuildkey = getQName(BUILD_FILE_NAME_SPACE, REBUILD_ATTRIBUITE);
            // Boolean.valueOf treats a missing or non-"true" value as false, so rebuild="false" on
            // a built file becomes rebuild="true" with the output-changed reason.
            if (!Boolean.valueOf(currentAttributes.get(rebuildkey)) && built) {
                currentAttributes.put(rebuildkey, Boolean.TRUE.toString());
                currentAttributes.put(getQName(BUILD_FILE_NAME_SPACE, REASON_ATTRIBUITE), String.valueOf(IDependencySet.REASON_OUTPUT_FILE_CHANGED));
            }
            
            // In preview, a built file with no dependency-set gets an empty one that declares its
            // own default namespace, so it does not depend on prefixes mapped in the input.
            if (!hadDependencySet && isPreview && built) {
                fileContent += "<" + DEPENDENCY_SET_ELEMENT + " xmlns=\"" + DEPENDENCY_SET_NAME_SPACE + "\"/>";
            }
            
            // Files without a dependency-set in non-preview mode are matched by their buildFile
            // and buildPath attributes, ignoring case, against the links for the current component
            // and project.
            if (!hadDependencySet && !isPreview) {
                HashMap<String, List<BuildMapLinkResource>> projectsBuildMapLinkResources = buildMapLinkResourceHashMap.get(component);
                if (projectsBuildMapLinkResources != null) {
                    List<BuildMapLinkResource> buildMapLinks = projectsBuildMapLinkResources.get(project);
                    if (buildMapLinks != null) {
                        String buildFile = currentAttributes.get(getQName(BUILD_FILE_NAME_SPACE, BUILD_FILE_ATTRIBUTE));
                        String buildPath = currentAttributes.get(getQName(BUILD_FILE_NAME_SPACE, BUILD_PATH_ATTRIBUTE));
                        
                        assert (buildFile != null && buildPath != null);
                        
                        for (BuildMapLinkResource linkResource : buildMapLinks) {
                            if (buildFile.equalsIgnoreCase(linkResource.getBuildFile())
                                    && buildPath.equalsIgnoreCase(linkResource.getBuildPath())) {
                                // write buildMap attribute
                                currentAttributes.put(getQName(BUILD_FILE_NAME_SPACE, BUILD_MAP_ATTRIBUTE),
                                        linkResource.getBuildMapLink());
                                break;
                            }
                        }
                        
                        // Return codes are looked up whether or not a link matched.
                        addReturnCodes(component, project, buildPath, buildFile);
                    }
                }
            }
            
            // Attributes are written in insertion order with escaped values, so added attributes
            // follow the input ones.
            Iterator<String> i = currentAttributes.keySet().iterator();
            while (i.hasNext()) {
                String key = i.next();
                writer.append(" " + key + "=\"" + XMLEncode(currentAttributes.get(key)) + "\"");
            }
            
            // Cleared before the echo block below, so the file's own end tag goes straight to the
            // writer after its content.
            currentAttributes = null;
            
            writer.append(">" + fileContent);
            fileContent = "";
            // Per-file state is reset so the next file element starts clean.
            hadDependencySet = false;
        }
        
        // The echo test comes before the restores below, so the end tag of a suppressed element is
        // dropped along with its content.
        if (echo) {
            String temp = "</" + qName + ">";
            if (currentAttributes == null)
                writer.append(temp);
            else
                fileContent = fileContent + temp;
        }
        if (!isPreview && DEPENDENCY_SET_NAME_SPACE.equals(uri) && DEPENDENCY_SET_ELEMENT.equals(localName)) {
            echo = true;
        }
        else if (!isPreview && DEPENDENCY_SET_NAME_SPACE.equals(uri) && WORKITEMS_ELEMENT.equals(localName)) {
            echo = true;
        }
        else if ((!isPreview && "http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/".equals(uri) && PROMOTION_BUILD_PATH_ELEMENT //$NON-NLS-1$
                .equals(localName)) && echoNextOutputs) {
            echo = true;
        }
        else if (BUILD_FILE_NAME_SPACE.equals(uri) && OUTPUTS_ELEMENT.equals(localName) && !echoNextOutputs) {
            echo = true;
            echoNextOutputs = true;
        }
        super.endElement(uri, localName, qName);
    }
    
    /**
     * Appends a returnCode element for each resource whose buildPath and buildFile match, ignoring
     * case, and tracks the largest numeric code. For example codes "4" and "8" add two elements
     * and maxRc="8"; a non-numeric code throws NumberFormatException after its element is
     * appended.
     */
    protected void addReturnCodes(String component, String project, String buildPath, String buildFile) {
        int maxRc = -1;
        
        HashMap<String, List<ReturnCodeResource>> projectsReturnCodeResources = returnCodeResourceHashMap.get(component);
        if (projectsReturnCodeResources != null) {
            List<ReturnCodeResource> rcResources = projectsReturnCodeResources.get(project);
            if (rcResources != null) {
                for (ReturnCodeResource rcResource : rcResources) {
                    if (rcResource.getBuildPath().equalsIgnoreCase(buildPath)
                            && rcResource.getBuildFile().equalsIgnoreCase(buildFile)) {
                        fileContent += "<" + getQName(BUILD_FILE_NAME_SPACE, RETURN_CODE_ELEMENT); //$NON-NLS-1$
                        fileContent += " " + RC_ATTRIBUTE + "=\"" + XMLEncode(rcResource.getReturnCode()) + "\"";
                        fileContent += "/>";
                        
                        maxRc = Math.max(maxRc, Integer.parseInt(rcResource.getReturnCode()));
                    }
                }
            }
        }
        
        // The attribute is set only when some code was parsed and a file element is open.
        if (maxRc != -1 && currentAttributes != null)
            currentAttributes.put(getQName(BUILD_FILE_NAME_SPACE, MAX_RC_ATTRIBUTE), String.valueOf(maxRc));
    }
    
    public void run() throws SAXException, IOException, ParserConfigurationException, TransformerConfigurationException,
    TransformerFactoryConfigurationError, TransformerException {
        // Holds the unindented text when indenting, so it can be parsed again before reaching the
        // report file.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Without indenting, the report is written directly to the file as UTF-8.
            if (indent_xml) {
                writer = new PrintWriter(baos, true);
            }
            else {
                writer = new PrintWriter(buildReport, UTF_8); //$NON-NLS-1$
            }
            
            SAXParserFactory fac = SAXParserFactory.newInstance();
            fac.setNamespaceAware(true);
            // do not resolve external entities
            fac.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            
            SAXParser parser = fac.newSAXParser();
            // The parser drives every callback in this handler, with output appended to writer as
            // events arrive.
            parser.parse(buildableFilesList, this);
            writer.flush();
            
            if (indent_xml) {
                // The buffered bytes are parsed again as a SAX source so the transformer can
                // rewrite them with indentation.
                InputSource is = new InputSource(new ByteArrayInputStream(baos.toByteArray()));
                is.setEncoding(UTF_8);
                
                saveBuildReport(new SAXSource(is));
            }
        }
        finally {
            // Closing in finally also covers parse failures, where endDocument never runs.
            if (writer != null) {
                writer.close();
            }
        }
    }
    
    /**
     * Writes the given source to the report file through an indenting transform, closing the
     * stream even if the transform fails.
     */
    public void saveBuildReport(Source source) throws TransformerConfigurationException, TransformerFactoryConfigurationError,
    TransformerException, ParserConfigurationException, IOException {
        // output to a stream
        OutputStream os = new BufferedOutputStream(new FileOutputStream(buildReport));
        StreamResult result = new StreamResult(os);
        
        try {
            transform(result, source);
        }
        finally {
            os.close();
        }
    }
    
    /**
     * A transformer created without a stylesheet copies its input unchanged, so only the
     * indentation settings alter the output.
     */
    private static void transform(Result result, Source source) throws TransformerConfigurationException,
    TransformerFactoryConfigurationError, TransformerException {
        TransformerFactory tfactory = TransformerFactory.newInstance();
        
        Transformer transformer = tfactory.newTransformer();
        
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, YES); //$NON-NLS-1$
        transformer.setOutputProperty(INDENT_AMOUNT, THREE); //$NON-NLS-1$
        
        // Transform source to the result
        transformer.transform(source, result);
    }
    
    /**
     * Builds the key used to look up generated outputs: buildPath/buildFile, then "/" and the
     * sequential value when it has at least two characters, then "." and the output type without
     * its first character when the type has at least two. For example "A", "B", no sequential and
     * type "Xlst" give "A/B.lst"; a null file gives null.
     */
    public static String buildFileFullPathNameForProperties(IBuildFile file){
        String s = null;
        if( file != null) {
            s= file.getBuildPath() + "/" + file.getBuildFile();
            String sequential = file.getSequential();
            if( sequential != null && sequential.length() > 1){
                s = s + "/" + sequential;
            }
            String type = file.getOutputType();
            if( type != null && type.length() > 1){
                s = s + "." + type.substring(1);
            }
        }
        return s;
    }
    
    /**
     * Escapes the five XML special characters; null becomes an empty string.
     */
    private static String XMLEncode(String unencoded) {
        if (unencoded == null)
            return "";
        
        // Ampersands go first, otherwise the "&" in entities added by the later replacements would
        // be escaped again, for example "a<b" would end as "a&amp;lt;b".
        unencoded = unencoded.replace("&", "&amp;");
        unencoded = unencoded.replace("<", "&lt;");
        unencoded = unencoded.replace(">", "&gt;");
        unencoded = unencoded.replace("\"", "&quot;");
        unencoded = unencoded.replace("\'", "&apos;");
        return unencoded;
    }
    
    /**
     * Builds a qualified name from the prefix last declared for the URI: a mapping to "bf" gives
     * "bf:file" and a default-namespace mapping gives "file".
     */
    protected String getQName(String uri, String localName) {
        String prefix = uriMap.get(uri);
        // With no prefix mapped, the URI is put directly in front of the local name, so the name
        // produced is only correct where the input declared a prefix or default namespace for that URI.
        if (prefix == null)
            return uri + localName;
        return prefix.length() == 0 ? localName : prefix + ":" + localName;
    }
}
