package com.ur.injection;

import com.google.inject.multibindings.Multibinder;

/**
 * Stand-in for the host application's binder: binds implementations to extension points, as Guice
 * set bindings.
 */
public class Binder {

    private final com.google.inject.Binder binder;

    public Binder(com.google.inject.Binder binder) {
        this.binder = binder;
    }

    public <T> void bindToExtensionPoint(Class<T> point, Class<? extends T> impl) {
        Multibinder.newSetBinder(binder, point).addBinding().to(impl);
    }
}
