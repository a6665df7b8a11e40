/*
 * Builds a build-file record for a physical dependency, either all at once through the full
 * constructor or field by field through the inherited setters after the no-arg constructor.
 */
package com.ibm.team.enterprise.dependencyset.common.impl;

import com.ibm.team.enterprise.buildmap.common.impl.BuildFile;
import com.ibm.team.enterprise.dependencyset.common.IPhysicalDependency;

import java.util.Map;

/**
 * Simple class used to represent a physical dependency as a build file.
 */
public class PhysicalDependency extends BuildFile implements IPhysicalDependency {

	public PhysicalDependency(String label, String buildPath, String promotionBuildPath, String inputType,
			String iType, String fUUID, String fStateUUID, String projectName, 
			String gitRepository, String gitModule, String path, long timestamp, String resourceDefinitionID,
			String resourceDefinitionStateID ,Map<String,String> userProperties) {

		setBuildFile(label);
		setBuildPath(buildPath);
		setPromotionBuildPath(promotionBuildPath);
		setInputType(inputType);
		setType(iType);
		setFileUUID(fUUID);
		setFileStateUUID(fStateUUID);
		setProjectName(projectName);
		// The Git repository and module are stored in the inherited component name and component
		// UUID slots.
		setComponentName(gitRepository);
		setComponentUUID(gitModule);
		// The SCM location joins project and path with a slash, so project app and path src/a.cbl
		// give app/src/a.cbl.
		setSCMLocation(projectName + '/' + path);
		setTimestamp(timestamp);
		setResourceDefinitionID(resourceDefinitionID);
		setResourceDefinitionStateID(resourceDefinitionStateID);
		setUserProperties(userProperties);
	
	}

	// No-arg constructor; fields are filled in through the setters
	public PhysicalDependency() {

	}

	
}
