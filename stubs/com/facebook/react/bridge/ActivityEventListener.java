// Stand-in for React Native 0.41 (com.facebook.react): no JS engine; calls into "JS" are recorded and handed to Java listeners.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public interface ActivityEventListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
