package com.google.firebase.ktx;

/**
 * Stand-in for Firebase's entry object, whose SDK the registries don't serve.
 */
public final class Firebase {
    public static final Firebase INSTANCE = new Firebase();

    private Firebase() {
    }
}
