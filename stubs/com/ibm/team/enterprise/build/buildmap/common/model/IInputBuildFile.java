// Stand-in for the build map model's IInputBuildFile: a build file that is an input of a build.
package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.enterprise.buildmap.common.IBuildFile;

public interface IInputBuildFile extends IBuildFile {
}
