package com.ibm.team.enterprise.dependencyset.common;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;

/**
 * Dependency set services for build.
 * 
 * Enablement API to extend the extensions point for computing dependencies.
 *
 */
public interface IDependencySetService
{
    /**
     * Retrieve a service using the service class Id. This can be used to get the language specific service.
     * @param classType
     * @return the service object
     */
    public <T> T getService(Class<T> classType);


    /**
     * Compute the IDependencySet for the owning versionable.
     * This lets builds provide their own dependencies to the set of a file. 
     * 
     * @param versionable The owning versionable.
     * @param serviceId The service ID.
     * @param projectArea project area handle.
     * @param snapshot snapshot handle.
     * @param buildProperties Build properties.
     * @return the dependency set represented a physical dependencies.
     * @throws IllegalArgumentException one of the inputs is missing or doesn't fit in the bounds.
     * @throws TeamRepositoryException 
     */
    public IDependencySet buildDependencySet(IVersionable versionable, String serviceId, IComponentHandle projectArea, 
            IWorkspaceHandle snapshot, Map<String, String> buildProperties, 
            Map<UUID, Map<UUID, IVersionable>> provider,
            Set<String> dependencyBuildExtensionsIgnore)  throws IllegalArgumentException, TeamRepositoryException;
    
    /**
     * Compute the self IDependencySet for this versionable.
     * 
     * @param versionable The owning versionable.
     * @param projectArea project area handle.
     * @param snapshot snapshot handle.
     * @param buildProperties Build properties.
     * @param dependencyBuildExtensionsIgnore A set of file extensions to ignore
     * @return the dependency set.
     * @throws IllegalArgumentException one of the inputs is missing or doesn't fit in the bounds.
     * @throws TeamRepositoryException 
     */
    public IDependencySet buildSelfDependencySet(IVersionable versionable, IComponentHandle projectArea, 
            IWorkspaceHandle snapshot, Map<String, String> buildProperties, 
            Map<UUID, Map<UUID, IVersionable>> provider,
            Set<String> dependencyBuildExtensionsIgnore )  throws IllegalArgumentException, TeamRepositoryException;


    /**
     * Compute the IDependencySet for the owning versionable.
     * This lets builds provide their own dependencies to the set of a file. 
     * 
     * @param versionablePath The owning versionable.
     * @param projectAreapath project area handle.
     * @param snapshotHandlePath snapshot handle.
     * @param buildPropertiesPath Build properties.
     * @return the dependency set represented a pointer to the string representation.
     * @throws IllegalArgumentException one of the inputs is missing or doesn't fit in the bounds.
     * @throws TeamRepositoryException 
     */
    public String buildDependencySet2(String versionablePath, String projectAreapath, String snapshotHandlePath, 
            String buildPropertiesPath, String dependencyBuildTypesIgnorePath)  throws IllegalArgumentException, TeamRepositoryException;

    /**
     * Computes the IDependencySet for the owning versionable.
     * This lets builds provide their own dependencies to the set of a file. This is to allow dependency type builders to 
     * create log files for debugging. 
     * 
     * @param versionable The owning versionable.
     * @param serviceId The service ID.
     * @param componentHandle project area handle.
     * @param workspaceHandle snapshot handle.
     * @param buildProperties Build properties.
     * @param providers A set of dependencies that should exist within the computed dependency info. Not all things are used.
     * @param dependencyBuildIgnoreFiles A set of file extensions to ignore.
     * @param writer The log printer to write messages into.
     * @return the dependency set.
     * @throws IllegalArgumentException one of the inputs is missing or doesn't fit in the bounds.
     * @throws TeamRepositoryException 
     */
    public IDependencySet buildDependencySetWithLogging(IVersionable versionable, String serviceId, IComponentHandle componentHandle, 
            IWorkspaceHandle workspaceHandle, Map<String, String> buildProperties, 
            Map<UUID, Map<UUID, IVersionable>> providers, PrintWriter writer, Set<String> dependencyBuildIgnoreFiles)  throws IllegalArgumentException, TeamRepositoryException;

    
    /**
     * Returns the persisted attibute to indicate whether the file extensions needs to be ignored
     * for dependency build filter.
     * @return true, if ignore file type for filter is enabled
     * @throws TeamRepositoryException
     */
    public boolean isIgnoreFileTypeForDependencySearch() throws TeamRepositoryException;

}
