// Replacement for the PRDownloader library: the failure handed to OnDownloadListener.onError,
// either an HTTP status of 400 or more or an I/O failure.
package com.downloader;

public class Error {

    private final int responseCode;
    private final Exception connectionException;

    public Error(int responseCode, Exception connectionException) {
        this.responseCode = responseCode;
        this.connectionException = connectionException;
    }

    @Override
    public String toString() {
        return connectionException != null ? "Error{" + connectionException + "}" : "Error{HTTP " + responseCode + "}";
    }
}
