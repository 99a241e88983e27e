package com.ur.injection;

/**
 * Stand-in for the host application's module contract: the host binds a module's extensions, then
 * loads its services.
 */
public interface ServicesBinder {

    void bind(Binder binder);

    void load(Builder builder);
}
