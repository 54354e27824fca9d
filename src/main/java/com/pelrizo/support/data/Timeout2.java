package com.pelrizo.support.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Per-method timeouts read by TimeoutInterceptor. 0 or a negative value keeps the client default.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Timeout2 {
    int connectTimeout() default 0;   // connectTimeout by MILLISECONDS

    int readTimeout() default 0;  // readTimeout by MILLISECONDS

    int writeTimeout() default 0;  // writeTimeout by MILLISECONDS
}
