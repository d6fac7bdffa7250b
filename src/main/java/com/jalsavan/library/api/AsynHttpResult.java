/*
 * Holds the outcome of one request made by the client task: the response body text, an error flag,
 * and the exception behind an error. The one-argument constructor marks a success with no
 * exception.
 */
package com.jalsavan.library.api;

public class AsynHttpResult {
	private String jsonResult;
	private boolean isError;
	private Exception exception;
	
	public AsynHttpResult(String jsonResult, boolean isError, Exception exception) {
		this.jsonResult = jsonResult;
		this.isError = isError;
		this.exception = exception;
	}
	
	public AsynHttpResult(String jsonResult) {
		this(jsonResult, false, null);
	}

	public String getJsonResult() {
		return jsonResult;
	}

	public void setJsonResult(String jsonResult) {
		this.jsonResult = jsonResult;
	}

	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
