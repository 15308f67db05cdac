// Stand-in for the Deezer Android SDK (no registry serves it): the outcome of DeezerConnect.authorize.
package com.deezer.sdk.network.connect.event;

import android.os.Bundle;

public interface DialogListener {

    void onComplete(Bundle values);

    void onCancel();

    void onException(Exception exception);
}
