// Stand-in for the Deezer Android SDK (no registry serves it): an error the API answered with.
package com.deezer.sdk.network.request.event;

public class DeezerError extends Exception {

    public DeezerError(String message) {
        super(message);
    }
}
