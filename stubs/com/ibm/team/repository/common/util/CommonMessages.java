// Stand-in for the repository library's message lookup: reads a properties bundle through the
// class loader of the class that owns it.
package com.ibm.team.repository.common.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CommonMessages {

    /**
     * @throws MissingResourceException when the bundle or the key is missing
     */
    public static String getString(Object owner, String bundleName, String key) {
        return ResourceBundle.getBundle(bundleName, Locale.getDefault(), owner.getClass().getClassLoader()).getString(key);
    }
}
