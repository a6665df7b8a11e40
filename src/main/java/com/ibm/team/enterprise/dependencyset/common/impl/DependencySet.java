package com.ibm.team.enterprise.dependencyset.common.impl;

import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.dependencyset.common.IDependencySet;
import com.ibm.team.enterprise.dependencyset.common.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/**
 * A set of inputs that are represented by physical dependencies that represent all of the inputs and files that 
 * are in workspace version control (WVC). 
 *
 */
public class DependencySet implements IDependencySet {

    
    List<IInputBuildFile> fPhysicalDependencies;
    IInputBuildFile fSelf;
    
    /**
     * type of the self dependency
     */
    private static final String TYPE_SELF = "SELF";  //$NON-NLS-1$
    
    /**
     * create a DependencySet given a set of dependency information for both the self of the input versionable, as well as
     * the set of dependencies. The self is also represented separately in the DependencySet.
     * 
     * @param dependencies A set of physical dependencies, including a single self dependency.
     * @throws TeamRepositoryException if there set provided is missing a self.
     */
    public DependencySet(List<IInputBuildFile> dependencies) throws TeamRepositoryException {
        // The list is kept as given, not copied, so later changes by the caller show through
        // getPhysicalDependencies.
        fPhysicalDependencies = dependencies;
        // The first entry whose type is exactly "SELF" wins; any later SELF entries are ignored.
        // An empty list leaves fSelf null.
        for (IInputBuildFile input : dependencies) {
            // A null type here throws NullPointerException rather than being skipped.
            if (input.getType().equals(TYPE_SELF)) {
                fSelf = input;
                break;
            }
        }
        
        // Reached with an empty list or one lacking a SELF entry, so a built set always has a
        // non-null self.
        if (fSelf == null) {
            throw new TeamRepositoryException(Messages.DependencySet_MissingSelfDependency);
        }
    }

    @Override
    public List<IInputBuildFile> getPhysicalDependencies() {
        return fPhysicalDependencies;
    }

    @Override
    public IInputBuildFile getSelfDependency() {
        return fSelf;
    }
}
