/*
 * Receives the outcome of a cloud operation: an error string, int progress updates, or a success
 * result string.
 */
package com.garrevex.icsterm.chat.sdk.cloud;

public interface CloudOperationCallback {
    
    public void onError(final String error);
	
    public void onProgress(int progress);

	public void onSuccess(final String result);
}
