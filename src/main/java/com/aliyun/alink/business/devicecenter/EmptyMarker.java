/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.aliyun.alink.business.devicecenter;

class EmptyMarker {
}
