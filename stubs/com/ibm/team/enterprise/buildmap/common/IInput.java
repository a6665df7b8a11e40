// Stand-in for the build map library's IInput: one input of a build map.
package com.ibm.team.enterprise.buildmap.common;

public interface IInput {

    /**
     * @return the input's artifact, a build file
     */
    public Object getArtifact();
}
