package com.belnovel.mobile;

/**
 * Thrown when an attempt is made to query against the Inform API using an invalid user.
 *
 */
public class InvalidUserException extends Exception {
    private final User user;

    /**
     * Built from a user, this exception has no message; built from a message, it has no user.
     */
    public InvalidUserException(User user) {
        this.user = user;
    }

    /**
     * <p>The user credentials passed to trigger this error</p>
     *
     * @return the user object initially used for this call
     */
    public User getUserCredentials() {
        return user;
    }

    public InvalidUserException(String message) {
        super(message);
        this.user = null;
    }
}
