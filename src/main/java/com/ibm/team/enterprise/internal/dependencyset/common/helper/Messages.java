/*
 * Looks up localized text by key in a message bundle, falling back to the key wrapped in
 * exclamation marks when the lookup throws MissingResourceException.
 */
package com.ibm.team.enterprise.internal.dependencyset.common.helper;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.MissingResourceException;

/**
 * Helper for access to NL text
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.dependencyset.common.helper.messages"; //$NON-NLS-1$

	/**
	 * Single instance passed to every CommonMessages lookup alongside the bundle name.
	 */
	private static final Messages SELF = new Messages();

	private Messages() {
	}

	public static String getCommonString(String key) {
		try {
			return CommonMessages.getString(SELF, BUNDLE_NAME, key);
		} catch (MissingResourceException e) {
			// A missing key such as ValidationHelper.0 comes back as "!ValidationHelper.0!".
			return '!' + key + '!';
		}
	}
}
