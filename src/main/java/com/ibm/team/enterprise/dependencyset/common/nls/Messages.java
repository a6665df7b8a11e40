/*
 * Loads localized messages: on class load, NLS fills each public static String field from the
 * bundle key of the same name.
 */
package com.ibm.team.enterprise.dependencyset.common.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.dependencyset.common.nls.messages"; //$NON-NLS-1$

	/**
	 * DependencySet throws this text when no input has type SELF.
	 */
	public static String DependencySet_MissingSelfDependency;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
