package com.pelrizo.support.adp.model;

/**
 * Reply of the ad platform calls that carry data of type T; nothing reads its fields yet.
 */
public class ApiResponse<T> {
}
