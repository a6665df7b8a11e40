// Stand-in for the build map library's BuildFile: a build file that keeps the values it is given.
// Only the members this library calls, and the value map that BuildMapUtil writes and
// BuildFileDefaultHandler reads.
package com.ibm.team.enterprise.buildmap.common.impl;

import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class BuildFile implements IInputBuildFile {

    /**
     * The values of this file, each under the name of the element that holds it in a file element.
     */
    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private Map<String, String> userProperties;

    public Map<String, String> getValues() {
        return values;
    }

    public void setBuildFile(String buildFile) {
        values.put("buildFile", buildFile); //$NON-NLS-1$
    }

    public String getBuildFile() {
        return values.get("buildFile"); //$NON-NLS-1$
    }

    public void setBuildPath(String buildPath) {
        values.put("buildPath", buildPath); //$NON-NLS-1$
    }

    public String getBuildPath() {
        return values.get("buildPath"); //$NON-NLS-1$
    }

    public void setPromotionBuildPath(String promotionBuildPath) {
        values.put("promotionBuildPath", promotionBuildPath); //$NON-NLS-1$
    }

    public void setInputType(String inputType) {
        values.put("inputType", inputType); //$NON-NLS-1$
    }

    public void setType(String type) {
        values.put("type", type); //$NON-NLS-1$
    }

    public String getType() {
        return values.get("type"); //$NON-NLS-1$
    }

    public void setFileUUID(String fileUUID) {
        values.put("fileUUID", fileUUID); //$NON-NLS-1$
    }

    public void setFileStateUUID(String fileStateUUID) {
        values.put("fileStateUUID", fileStateUUID); //$NON-NLS-1$
    }

    public void setProjectName(String projectName) {
        values.put("projectName", projectName); //$NON-NLS-1$
    }

    public String getProjectName() {
        return values.get("projectName"); //$NON-NLS-1$
    }

    public void setComponentName(String componentName) {
        values.put("componentName", componentName); //$NON-NLS-1$
    }

    public String getComponentName() {
        return values.get("componentName"); //$NON-NLS-1$
    }

    public void setComponentUUID(String componentUUID) {
        values.put("componentUUID", componentUUID); //$NON-NLS-1$
    }

    public void setSCMLocation(String scmLocation) {
        values.put("scmLocation", scmLocation); //$NON-NLS-1$
    }

    public String getSCMLocation() {
        return values.get("scmLocation"); //$NON-NLS-1$
    }

    public void setTimestamp(long timestamp) {
        values.put("timestamp", String.valueOf(timestamp)); //$NON-NLS-1$
    }

    public long getTimestamp() {
        String timestamp = values.get("timestamp"); //$NON-NLS-1$
        return timestamp == null ? 0 : Long.parseLong(timestamp);
    }

    public void setResourceDefinitionID(String resourceDefinitionID) {
        values.put("resourceDefinitionID", resourceDefinitionID); //$NON-NLS-1$
    }

    public void setResourceDefinitionStateID(String resourceDefinitionStateID) {
        values.put("resourceDefinitionStateID", resourceDefinitionStateID); //$NON-NLS-1$
    }

    public void setUserProperties(Map<String, String> userProperties) {
        this.userProperties = userProperties;
    }

    public String getSequential() {
        return values.get("sequential"); //$NON-NLS-1$
    }

    public String getOutputType() {
        return values.get("outputType"); //$NON-NLS-1$
    }

    /**
     * The same file is the same file UUID at the same SCM location; its state is its timestamp, its
     * version its file state UUID.
     */
    public boolean isDependencyMatch(IBuildFile other, boolean compareStates) {
        if (!(other instanceof BuildFile))
            return false;
        Map<String, String> otherValues = ((BuildFile) other).values;
        if (!Objects.equals(values.get("fileUUID"), otherValues.get("fileUUID")) //$NON-NLS-1$ //$NON-NLS-2$
                || !Objects.equals(getSCMLocation(), other.getSCMLocation()))
            return false;
        if (compareStates)
            return getTimestamp() == other.getTimestamp();
        return Objects.equals(values.get("fileStateUUID"), otherValues.get("fileStateUUID")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
