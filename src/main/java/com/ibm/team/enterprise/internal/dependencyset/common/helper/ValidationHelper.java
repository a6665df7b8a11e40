package com.ibm.team.enterprise.internal.dependencyset.common.helper;

import org.eclipse.osgi.util.NLS;

public class ValidationHelper {

    /**
     * Validates that an object has a non-null value.
     * @param parameterName - parameter name
     * @param parameterValue - object value
     * @throws IllegalArgumentException when parameterName or parameterValue is null.
     */
    public static void validateNotNull(String parameterName, Object parameterValue) throws IllegalArgumentException {
        // A null name is reported under the literal name "parameterName" so the message still
        // names something.
        if (parameterName == null) {
            throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), "parameterName"));
        }
        if (parameterValue == null) {
            // The same message text serves both checks; only the name bound into it differs.
            throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), parameterName));
        }
    }

}
