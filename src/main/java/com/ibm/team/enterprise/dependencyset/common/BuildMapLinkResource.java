/*
 * Mutable value holder describing one build map link: the component and project it belongs to, its
 * SCM location, build path and file, the link string itself, and the set of outputs it produces.
 * There is no validation, derived state or behaviour. Each field is filled once by the constructor
 * and can later be read or replaced on its own through its getter and setter pair.
 */
package com.ibm.team.enterprise.dependencyset.common;

import com.ibm.team.enterprise.buildmap.common.IOutput;

import java.util.Set;

public class BuildMapLinkResource {
    
    
    private String componentName;
    private String projectName;
    private String scmLocation;
    private String buildPath;
    private String buildFile;
    private String buildMapLink;
    private Set<IOutput> outputs;
    
    
    /**
     * Every argument goes straight to its setter, so nulls are kept as given and nothing is
     * checked or copied here.
     */
    public BuildMapLinkResource(String componentName, String projectName, String scmLocation, String buildPath, 
            String buildFile, String buildMapLink, Set<IOutput> outputs) {
        setComponentName(componentName); 
        setProjectName(projectName);
        setScmLocation(scmLocation);
        setBuildPath(buildPath);
        setBuildFile(buildFile);
        setBuildMapLink(buildMapLink);
        setOutputs(outputs);
   }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setScmLocation(String scmLocation) {
        this.scmLocation = scmLocation;
    }

    public String getScmLocation() {
        return scmLocation;
    }

    public void setBuildPath(String buildPath) {
        this.buildPath = buildPath;
    }

    public String getBuildPath() {
        return buildPath;
    }

    public void setBuildFile(String buildFile) {
        this.buildFile = buildFile;
    }

    public String getBuildFile() {
        return buildFile;
    }

    public void setBuildMapLink(String buildMapLink) {
        this.buildMapLink = buildMapLink;
    }

    public String getBuildMapLink() {
        return buildMapLink;
    }

    /**
     * The given set is stored by reference, so later changes the caller makes to it are visible
     * through getOutputs, and the reverse.
     */
    public void setOutputs(Set<IOutput> outputs) {
        this.outputs = outputs;
    }

    public Set<IOutput> getOutputs() {
        return outputs;
    }
}
