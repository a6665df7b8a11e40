// Stand-in for the build map library's IBuildFile: one file of a build, as the build map and the
// buildable files list name it. Only the members this library calls.
package com.ibm.team.enterprise.buildmap.common;

public interface IBuildFile {

    public String getBuildFile();

    public String getBuildPath();

    public String getSequential();

    public String getOutputType();

    public String getType();

    public String getProjectName();

    public String getComponentName();

    public String getSCMLocation();

    public long getTimestamp();

    /**
     * @return true when the other build file is the same file and, when compareStates is true, in
     *         the same state (timestamp), else in the same version (file state)
     */
    public boolean isDependencyMatch(IBuildFile other, boolean compareStates);
}
