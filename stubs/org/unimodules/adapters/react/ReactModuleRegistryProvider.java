package org.unimodules.adapters.react;

import org.unimodules.core.interfaces.Package;
import org.unimodules.core.interfaces.SingletonModule;

import java.util.List;

/** Stand-in for the unimodules React adapter's registry provider: no unimodules are linked here. */
public class ReactModuleRegistryProvider {
    public ReactModuleRegistryProvider(List<Package> packages, List<SingletonModule> singletonModules) {
    }
}
