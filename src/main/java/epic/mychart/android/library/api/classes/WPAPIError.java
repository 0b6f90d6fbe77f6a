package epic.mychart.android.library.api.classes;

import androidx.annotation.Nullable;

import epic.mychart.android.library.api.enums.WPAPIErrorType;

/**
 * <p>
 * The {@link WPAPIError} contains extra information about the type and reason for a failure of a WPAPI-related web request.
 * </p>
 *
 */
public class WPAPIError {
	/**
	 * Fields are set only in the constructor, and this class offers no setters.
	 */
	private String message;
	private WPAPIErrorType errorType;
	private Exception exception;

	/**
	 * <p>
	 * Returns the type of the error that caused this error to be returned.
	 * </p>
	 *
	 * @return Returns the {@link WPAPIErrorType} of this error.
	 */
	public WPAPIErrorType getErrorType() {
		return errorType;
	}

	/**
	 * <p>
	 * Returns the exception that caused the error, if applicable.
	 * </p>
	 *
	 * @return Returns the exception object that details the exception.
	 */
	@Nullable
	public Exception getException() {
		return exception;
	}

	/**
	 * <p>
	 * Returns the message describing the error.
	 * </p>
	 *
	 * @return Returns the error message.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * <p>
	 * Creates a new {@link WPAPIError} with the provided message and type, but without an exception object.
	 * This is used for forming error messages that do not wrap an exception.
	 * </p>
	 *
	 * @param message An error message describing the error.
	 * @param errorType The type of error that happened.
	 */
	public WPAPIError(String message, WPAPIErrorType errorType) {
		// Delegates with a null exception, so getException() returns null for errors built this
		// way.
		this(message, errorType, null);
	}

	/**
	 * <p>
	 * Creates a new {@link WPAPIError} with the provided message, type, and exception.
	 * </p>
	 *
	 * @param message An error message describing the error.
	 * @param errorType The type of error that happened.
	 * @param exception The exception that caused the error, if any.
	 */
	public WPAPIError(String message, WPAPIErrorType errorType, @Nullable Exception exception) {
		this.message = message;
		this.errorType = errorType;
		this.exception = exception;
	}
}
