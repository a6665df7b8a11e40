package com.ibm.team.enterprise.dependencyset.common;

/**
 * Represents a single logical dependency for a source file
 */
public interface ILogicalDependency {
	
	/**
	 * No nullness or format rule is set here; implementers decide.
	 */
	public String getName();
	
	public String getType();
	
	public String getFileTypeCD();
	
	public String getPath();

}
