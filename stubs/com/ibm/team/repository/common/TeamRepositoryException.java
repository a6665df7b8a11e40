// Stand-in for the repository client library's TeamRepositoryException: the checked exception of
// repository calls, with only the constructors this library calls.
package com.ibm.team.repository.common;

public class TeamRepositoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public TeamRepositoryException(String message) {
        super(message);
    }

    public TeamRepositoryException(String message, Throwable cause) {
        super(message, cause);
    }

    public TeamRepositoryException(Throwable cause) {
        super(cause);
    }
}
