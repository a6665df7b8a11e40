// Stand-in for the build map library's BuildFileDefaultHandler: a SAX handler that reads each file
// element of a build map's inputs or outputs into a BuildFile and hands it on when the element ends.
package com.ibm.team.enterprise.buildmap.common.util;

import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.impl.BuildFile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BuildFileDefaultHandler extends DefaultHandler {

    private static final String FILE_ELEMENT = "file"; //$NON-NLS-1$

    private IBuildMap.FileType fileType;
    private BuildFile file;
    private final StringBuilder text = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (file == null && FILE_ELEMENT.equals(localName)) {
            for (IBuildMap.FileType type : IBuildMap.FileType.values()) {
                if (type.getNamespace().equals(uri)) {
                    fileType = type;
                    file = new BuildFile();
                }
            }
        }
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (file == null || !fileType.getNamespace().equals(uri))
            return;
        if (!FILE_ELEMENT.equals(localName)) {
            file.getValues().put(localName, text.toString());
            return;
        }
        BuildFile finished = file;
        file = null;
        if (fileType == IBuildMap.FileType.INPUTS)
            finishedInputFile(finished);
        else
            finishedOutputFile(finished);
    }

    /**
     * Called with each file of a build map's inputs, when its element ends.
     */
    public void finishedInputFile(IBuildFile buildFile) {
    }

    /**
     * Called with each file of a build map's outputs, when its element ends.
     */
    public void finishedOutputFile(IBuildFile buildFile) {
    }
}
