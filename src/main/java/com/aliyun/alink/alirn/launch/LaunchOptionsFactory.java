package com.aliyun.alink.alirn.launch;

import android.os.Bundle;

/** Makes the initial props a root view's app component starts with. */
public interface LaunchOptionsFactory {
    Bundle create();
}
