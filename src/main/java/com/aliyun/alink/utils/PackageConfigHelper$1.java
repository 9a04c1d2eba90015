package com.aliyun.alink.utils;

/**
 * Has no members and holds no code.
 */
class PackageConfigHelper$1 {
}
