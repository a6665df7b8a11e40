// Stand-in for the build map library's IOutput: one output of a build map.
package com.ibm.team.enterprise.buildmap.common;

public interface IOutput {

    /**
     * @return the output's artifact, a build file
     */
    public Object getArtifact();
}
