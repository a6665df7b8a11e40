// Stand-in for the build map library's ReturnCodeResource: the return code of one build file's
// build.
package com.ibm.team.enterprise.buildmap.common.util;

public class ReturnCodeResource {

    private final String buildPath;
    private final String buildFile;
    private final String returnCode;

    public ReturnCodeResource(String buildPath, String buildFile, String returnCode) {
        this.buildPath = buildPath;
        this.buildFile = buildFile;
        this.returnCode = returnCode;
    }

    public String getBuildPath() {
        return buildPath;
    }

    public String getBuildFile() {
        return buildFile;
    }

    public String getReturnCode() {
        return returnCode;
    }
}
