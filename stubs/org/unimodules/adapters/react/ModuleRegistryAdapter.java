package org.unimodules.adapters.react;

import standin.NoModulesPackage;

/** Stand-in for the unimodules React adapter: with no unimodules linked here it registers no modules. */
public class ModuleRegistryAdapter extends NoModulesPackage {
    public ModuleRegistryAdapter(ReactModuleRegistryProvider provider) {
    }
}
