package com.pelrizo.gameshell.model;

/**
 * Reply of the backend calls that carry data of type T; nothing reads its fields yet.
 */
public class DataResponse<T> {
}
