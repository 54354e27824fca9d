package com.pelrizo.gameshell.model;

/**
 * Reply data of MainApi or RiskControlApi; nothing reads its fields yet.
 */
public class TwscResult {
}
