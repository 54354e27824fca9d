package com.pelrizo.support.adp.model;

/**
 * Reply data of AdpService or StatService; nothing reads its fields yet.
 */
public class RewardResult {
}
