package com.ibm.team.enterprise.dependencyset.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Signals an exception condition arising during processing of dependency sets.
 */
public class DependencySetException extends TeamRepositoryException
{

    /**
     * Fixed at 1 so serialized forms stay readable while the fields of this class are unchanged.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Constructs a new exception with the specified detailed message. 
     * @param message - the detailed message
     */
    public DependencySetException(String message) {
        // Only the message is kept here; getCause() returns null unless a cause is set later.
        super(message);
    }

    /**
     * Constructs a new exception with the specified detailed message and 
     * cause.
     * @param message - the detailed message
     * @param cause - the cause (which is saved for later retrieval by the 
     *     getCause() method).
     */
    public DependencySetException(String message, Throwable cause) {
        super(message, cause);		
    }

    /**
     * Constructs a new exception with the wrapped cause.
     * @param cause - the cause (which is saved for later retrieval by the 
     *     getCause() method).
     */
    public DependencySetException(Throwable cause) {
        // With only a cause, the message is whatever the superclass derives from that cause.
        super(cause);		
    }

}
