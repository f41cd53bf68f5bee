package aws.smithy.kotlin.runtime.http.operation;

import aws.smithy.kotlin.runtime.ClientException;

import unnamed.ErrorAttributeKeys;

/**
 * Base abstract exception for any client side timeout.
 */
public abstract class ClientTimeoutException extends ClientException {

    /**
     * Subclasses decide whether a retry may follow; the flag is recorded only after the superclass
     * constructor runs.
     */
    public ClientTimeoutException(String message, Throwable cause, boolean isRetryable) {
        super(message, cause);

        // record the retryable flag in the inherited error attributes
        a.a.d(ErrorAttributeKeys.RETRYABLE, isRetryable);
    }

}
