/*
 * Looks up a module by name through reflection, accepting either a list of modules or a single
 * module from ModuleManager's getModule.
 */
package com.jalvirex.fxc.open.base.tools;

import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;

import java.lang.reflect.Method;
import java.util.List;

public class ModuleManagerCompat {
    public static IModule getModule(String moduleName) {
        IModule module = null;
		Object moduleObj = null;
        try{
			Method getModule = ModuleManager.class.getDeclaredMethod("getModule", String.class);
			moduleObj = getModule.invoke(ModuleManager.getInstance(), moduleName);
			if (moduleObj != null && moduleObj instanceof List) {
				List<IModule> moduleList = (List<IModule>) moduleObj;
				// The last entry in the list is used; an empty list, any other type, or any
				// reflective failure yields null.
				module = moduleList.size() == 0 ? null : moduleList.get(moduleList.size() - 1);
			} else if (moduleObj != null && moduleObj instanceof IModule) {
				module = (IModule) moduleObj;
			}

		} catch (Exception e){
			e.printStackTrace();
		}
        return module;
    }
}
