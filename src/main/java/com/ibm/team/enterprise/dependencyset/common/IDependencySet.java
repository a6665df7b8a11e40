package com.ibm.team.enterprise.dependencyset.common;

import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;

import java.util.List;

/**
 * A set of physical dependencies that represent all of the inputs and files in workspace version control (WVC)
 * that are used in the build.
 *
 */
public interface IDependencySet {
    
    /**
     * The list of physical dependencies. This list will include all inputs and all dependencies.
     * @return a list of physical dependencies
     */
    public List<IInputBuildFile> getPhysicalDependencies();
    
    /**
     * The build file, representing this source file.
     * @return the build file, representing this source file.
     */
    public IInputBuildFile getSelfDependency();
    
    /**
     * This file was not a build dependency
     */
    public static final int REASON_NOT_A_DEPENDENCY_BUILD = -1; 
    /**
     * No reason selected
     */
    public static final int REASON_NO_REASONS = 0;
    /**
     * The file itself has changed
     */
    public static final int REASON_FILE_CHANGED = 1;
    /**
     * Dependency build inputs have changed
     */
    public static final int REASON_DEPENDENCIES_CHANGED = 2;
    /**
     * Dependency inputs have had a dependency based build that generated inputs
     */
    public static final int REASON_GENERATED_INPUTS_CHANGED = 3;
    /**
     * No build map
     */
    public static final int REASON_NO_BUILD_MAP = 4;
    /**
     * The computed dependencies for this file have changed since the last build
     */
    public static final int REASON_DEPENDENCY_SET_CHANGED = 5;
    /**
     * The specified output file has changed since the last build.
     */
    public static final int REASON_OUTPUT_FILE_CHANGED = 6;
    /**
     * Must always build
     */
    public static final int REASON_ALWAYS_BUILD = 7;
}
