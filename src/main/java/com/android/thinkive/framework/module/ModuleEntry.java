/*
 * Pairs a module with the name it was registered under; ModuleManager keeps these immutable
 * entries in its list.
 */
package com.android.thinkive.framework.module;

/** A registered module and its name. */
public class ModuleEntry {
    private final String moduleName;
    private final IModule module;

    public ModuleEntry(String moduleName, IModule module) {
        this.moduleName = moduleName;
        this.module = module;
    }

    public String getModuleName() {
        return moduleName;
    }

    public IModule getModule() {
        return module;
    }
}
