package com.aliyun.alink.sdk.jsbridge.methodexport;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a plug-in method JS may call; name() overrides the method's own name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodExported {
    /**
     * An empty name means the Java method name is used. The method must also end with a
     * BoneCallback parameter.
     */
    String name() default "";
}
