// Stand-in for the build map library's BuildMapUtil: writes a build file as an XML file element.
package com.ibm.team.enterprise.buildmap.common.util;

import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.impl.BuildFile;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BuildMapUtil {

    /**
     * @return a file element in the file type's namespace, with one child element per value of the
     *         build file (a BuildFile) and the value as its text
     */
    public static Element getFileElement(IBuildFile buildFile, Document document, IBuildMap.FileType fileType) {
        String prefix = fileType.getPrefix() + ':';
        Element fileElement = document.createElementNS(fileType.getNamespace(), prefix + "file"); //$NON-NLS-1$
        for (Map.Entry<String, String> value : ((BuildFile) buildFile).getValues().entrySet()) {
            if (value.getValue() != null) {
                Element valueElement = document.createElementNS(fileType.getNamespace(), prefix + value.getKey());
                valueElement.setTextContent(value.getValue());
                fileElement.appendChild(valueElement);
            }
        }
        return fileElement;
    }
}
