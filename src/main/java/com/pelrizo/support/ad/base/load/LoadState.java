/*
 * Load outcomes as a closed set of three singletons: Empty, Successful and Failed. The base
 * constructor is private, so the nested classes reach it through the public marker overload,
 * passing null.
 */
package com.pelrizo.support.ad.base.load;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class LoadState {
    public static final class Empty extends LoadState {
        public static final Empty INSTANCE = new Empty();
        private Empty() {
            super(null);
        }
    }

    public static final class Successful extends LoadState {
        public static final Successful INSTANCE = new Successful();
        private Successful() {
            super(null);
        }
    }

    public static final class Failed extends LoadState {
        public static final Failed INSTANCE = new Failed();
        private Failed() {
            super(null);
        }
    }

	private LoadState() {}

	public LoadState(DefaultConstructorMarker marker) {
		this();
	}
}
