/*
 * Marks a Retrofit interface with per-environment base URLs and the flags ApiClient packs into
 * HostSettings.
 */
package com.pelrizo.support.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解一个API host
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Host {

    /**
     * An empty value makes createService fall back to releaseUrl.
     */
    String preUrl() default "";

    String testUrl() default "";

    String releaseUrl();

    boolean needSystemParam() default true;


    /**
     * When false, TimestampSignInterceptor leaves this host's requests untouched.
     */
    boolean needBdloen() default true;


    int signMethod() default -1;

}
