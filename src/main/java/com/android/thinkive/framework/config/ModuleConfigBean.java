/*
 * Plain mutable holder for one module entry; each property stays null until its setter runs, and
 * which of them are filled depends on the file the entry came from.
 */
package com.android.thinkive.framework.config;

/** A <module> of tk_config.xml (name, class) or of webview_filter.xml (name, server). */
public class ModuleConfigBean {
    private String moduleName;
    /**
     * Stored as a plain string; nothing here loads or checks the class it names.
     */
    private String moduleClassName;
    private String server;
    private String description;

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleClassName() {
        return moduleClassName;
    }

    public void setModuleClassName(String moduleClassName) {
        this.moduleClassName = moduleClassName;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
