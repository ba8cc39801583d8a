/*
 * Keeps one process-wide list of name/module entries, and registering a name first drops any entry
 * already holding it, so a lookup by name returns the latest registrant. Message routing resolves
 * the target's name through that list and hands the message on only when the module is an
 * IWebModule; the list methods lock on the manager. The module config list is stored and returned
 * by reference alongside.
 */
package com.android.thinkive.framework.module;

import com.android.thinkive.framework.config.ModuleConfigBean;
import com.android.thinkive.framework.message.AppMessage;

import java.util.ArrayList;

/** Registry of modules by name (in registration order) and of the modules the config declares. */
public class ModuleManager {

    private static ModuleManager sInstance;

    /**
     * Entries in registration order; getModule returns the first match, which after registerModule
     * is the only one for that name.
     */
    private final ArrayList<ModuleEntry> mModules = new ArrayList<ModuleEntry>();

    private ArrayList<ModuleConfigBean> mModuleConfigInfo = new ArrayList<ModuleConfigBean>();

    public static synchronized ModuleManager getInstance() {
        if (sInstance == null) {
            sInstance = new ModuleManager();
        }
        return sInstance;
    }

    public synchronized void registerModule(IModule module, String moduleName) {
        unRegisterModule(moduleName);
        mModules.add(new ModuleEntry(moduleName, module));
    }

    public synchronized void unRegisterModule(String moduleName) {
        // Walks backwards so removing index i does not shift entries still to be checked.
        for (int i = mModules.size() - 1; i >= 0; i--) {
            if (mModules.get(i).getModuleName().equals(moduleName)) {
                mModules.remove(i);
            }
        }
    }

    /** Removes the name only while it still belongs to this module (a newer page may hold it). */
    public synchronized void unRegisterModule(String moduleName, IModule module) {
        for (int i = mModules.size() - 1; i >= 0; i--) {
            ModuleEntry entry = mModules.get(i);
            // Compares by identity: if page A registered "x" and page B then re-registered "x",
            // A's removal leaves B's entry intact.
            if (entry.getModuleName().equals(moduleName) && entry.getModule() == module) {
                mModules.remove(i);
            }
        }
    }

    public synchronized IModule getModule(String moduleName) {
        for (ModuleEntry entry : mModules) {
            if (entry.getModuleName().equals(moduleName)) {
                return entry.getModule();
            }
        }
        return null;
    }

    public synchronized ArrayList<ModuleEntry> getAllModule() {
        // A copy, so callers can iterate while modules register or leave.
        return new ArrayList<ModuleEntry>(mModules);
    }

    public void setModuleConfigInfo(ArrayList<ModuleConfigBean> moduleConfigInfo) {
        mModuleConfigInfo = moduleConfigInfo;
    }

    public ArrayList<ModuleConfigBean> getModuleConfigInfo() {
        return mModuleConfigInfo;
    }

    /** Passes the message to the web module named as its target. */
    public void sendMessageByWebModule(AppMessage message) {
        sendMessageByWebModule(message.getTargetModule(), message);
    }

    public void sendMessageByWebModule(String moduleName, AppMessage message) {
        // A missing name gives null, which fails the instanceof test, so the message is dropped
        // without error.
        IModule module = getModule(moduleName);
        if (module instanceof IWebModule) {
            ((IWebModule) module).sendMessageByWebModule(message);
        }
    }
}
