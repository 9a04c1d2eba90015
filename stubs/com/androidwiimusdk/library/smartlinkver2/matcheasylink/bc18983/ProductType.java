// Stands in for the Wiimu smartlink SDK's product types (not served).
package com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983;

public enum ProductType {
    ALIBABA
}
