package com.pelrizo.gameshell.model;

/**
 * Reply of the backend calls that carry no data; nothing reads its fields yet.
 */
public class CommonResponse {
}
