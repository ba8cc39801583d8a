/*
 * Maps a function key to the layouts it can switch to, keyed by the string "keyCode_func".
 * setSwitchAction fills the map and getSwitchToXmlId reads it.
 */
package com.android.jalvirex.framework.keyboard2;

import java.util.HashMap;

public class KeyboSwitchSet{
    private HashMap<String, int[]> funcKeySwitchSet = new HashMap();


    public static KeyboSwitchSet creat(){
        return  new KeyboSwitchSet();
    }

    /**
     *设置功能按键是否切换
     * @param targetKeyCodes 按键值
     * @param func 功能类型
     * @param switchToXmlCls 键盘类
     */
    public void setSwitchAction(int[] targetKeyCodes, int func, int[] switchToXmlCls){

        // Nothing is stored if either array is null. Each code maps to the same array reference,
        // and a later call for the same code and function replaces it.
        if(targetKeyCodes == null || switchToXmlCls == null){
            return;
        }

        String btnKey;
        for(int i=0; i < targetKeyCodes.length; i++){
            for(int j=0; j< switchToXmlCls.length; j++) {
                btnKey = targetKeyCodes[i] + "_" + func;
                funcKeySwitchSet.put(btnKey, switchToXmlCls);
            }
        }
    }

    /**
     * A current layout already in the array is returned unchanged, and any other gets the first
     * entry. A key with no entry, or a thrown error, returns keyCode. For example, key 10 with
     * func 2 mapped to {5,6} gives 6 when the current is 6, and 5 when it is 3.
     */
    public int getSwitchToXmlId(int xmlCls , int keyCode, int func){
        try {
            String btnKey = keyCode + "_" + func;
            int[] xmls = null;
            if (funcKeySwitchSet.containsKey(btnKey)
                    && (xmls = funcKeySwitchSet.get(btnKey)) != null
                    && xmls.length > 0) {
                for (int cls : xmls){
                    if (cls == xmlCls){
                        return xmlCls;
                    }
                }
                return xmls[0];
            }
        }catch (Throwable t){}
        return keyCode;
    }



}
