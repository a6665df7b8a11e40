/*
 * Marker interface that adds no members to IBuildFile, giving a separate type.
 */
package com.ibm.team.enterprise.dependencyset.common;

import com.ibm.team.enterprise.buildmap.common.IBuildFile;

public interface IPhysicalDependency extends IBuildFile {
		
}
