// Stand-in for the Tenjin attribution SDK: the deferred deep link answer (see TenjinSDK).
package com.tenjin.android;

import java.util.Map;

public interface Callback {
    void onSuccess(boolean clickedTenjinLink, boolean isFirstSession, Map<String, String> data);
}
