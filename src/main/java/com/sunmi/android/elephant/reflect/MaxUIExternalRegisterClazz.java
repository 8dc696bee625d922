/*
 * Exposes ReflectModule to the MaxUI script layer under the key "device". register hands
 * MaxUIModuleManager a model that names the module, lists its callable method names and builds
 * instances. call receives an instance and a method name and picks the branch whose entry in
 * methods matches. It then checks and casts each argument and forwards them to the matching
 * ReflectModule method. Results are returned as they are, while void methods and unmatched names
 * yield null.
 */
package com.sunmi.android.elephant.reflect;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;
import com.whl.quickjs.wrapper.JSArray;

public class MaxUIExternalRegisterClazz {

    /**
     * Registers under "device", the same string the model keeps in value and passes to every
     * checkType call.
     */
    public static void register(){
        MaxUIModuleManager.register("device",new ReflectModuleModel());
    }

    public static class ReflectModuleModel extends MaxUIModuleManager.ModuleModel {

        public ReflectModuleModel() {
            super();
            this.apiNameSpace = "MaxAPI";
            this.componentNameSpace = "";
            this.lazy = false;
            this.className = "ReflectModule";
            // path and packageName name the concrete class that create instantiates directly.
            this.path = "com.sunmi.android.elephant.reflect.ReflectModule";
            this.packageName = "com.sunmi.android.elephant.reflect";
            this.value = "device";
            // The index of each name here is what call branches on. Reordering, inserting or
            // removing an entry needs matching edits to the dispatch chain and to the methods[i]
            // passed to checkType.
            this.methods = new String[] {"reflect","exit","restart","ip","md5","sha256","des","desIV","decryptDES","decryptDESIV"};
        }

        @Override
        public MaxUIModule create() {
            // Returns a new ReflectModule each time. call casts its instance argument back to this
            // type, so any other MaxUIModule fails there with ClassCastException.
            return new ReflectModule();
        }

        @Override
        public Object call(MaxUIModule instance, String name, Object... args) {
            ReflectModule m = (ReflectModule) instance;
            // Every argument follows one pattern. If getParam(i, args) is null, the type test
            // counts as passed and null is given as the actual class; otherwise args[i] is tested
            // with instanceof. checkType receives that flag plus the module key, method name,
            // index and expected class. When it returns true the getParam value is cast, otherwise
            // null is passed. For reflect with args ("a", "b", 5), the first two pass as strings,
            // but the Integer 5 fails the JSArray test, so the third parameter is null whenever
            // checkType returns false.
            if(this.methods[0] == name){
                return m.reflect(checkType(getParam(0,args)==null ?true:args[0] instanceof String ,this.value, this.methods[0],0,String.class ,getParam(0,args)==null? null: args[0].getClass())? (String)getParam(0,args):null,checkType(getParam(1,args)==null ?true:args[1] instanceof String ,this.value, this.methods[0],1,String.class ,getParam(1,args)==null? null: args[1].getClass())? (String)getParam(1,args):null,checkType(getParam(2,args)==null ?true:args[2] instanceof JSArray ,this.value, this.methods[0],2,JSArray.class ,getParam(2,args)==null? null: args[2].getClass())? (JSArray)getParam(2,args):null);
            }else if(this.methods[1] == name){
                // exit and restart return nothing, so these branches fall through to the final
                // return null.
                m.exit(checkType(getParam(0,args)==null ?true:args[0] instanceof String ,this.value, this.methods[1],0,String.class ,getParam(0,args)==null? null: args[0].getClass())? (String)getParam(0,args):null);
            }else if(this.methods[2] == name){
                m.restart(checkType(getParam(0,args)==null ?true:args[0] instanceof String ,this.value, this.methods[2],0,String.class ,getParam(0,args)==null? null: args[0].getClass())? (String)getParam(0,args):null);
            }else if(this.methods[3] == name){
                // ip takes no arguments; anything in args is ignored.
                return m.ip();
            }else if(this.methods[4] == name){
                return m.md5(checkType(getParam(0,args)==null ?true:args[0] instanceof String ,this.value, this.methods[4],0,String.class ,getParam(0,args)==null? null: args[0].getClass())? (String)getParam(0,args):null);
            }else if(this.methods[5] == name){
                return m.sha256(checkType(getParam(0,args)==null ?true:args[0] instanceof String ,this.value, this.methods[5],0,String.class ,getParam(0,args)==null? null: args[0].getClass())? (String)getParam(0,args):null,checkType(getParam(1,args)==null ?true:args[1] instanceof String ,this.value, this.methods[5],1,String.class ,getParam(1,args)==null? null: args[1].getClass())? (String)getParam(1,args):null);
            }else if(this.methods[6] == name){
                return m.des(checkType(getParam(0,args)==null ?true:args[0] instanceof String ,this.value, this.methods[6],0,String.class ,getParam(0,args)==null? null: args[0].getClass())? (String)getParam(0,args):null,checkType(getParam(1,args)==null ?true:args[1] instanceof String ,this.value, this.methods[6],1,String.class ,getParam(1,args)==null? null: args[1].getClass())? (String)getParam(1,args):null);
            }else if(this.methods[7] == name){
                // desIV and decryptDESIV read three string arguments, the other hashing and cipher
                // methods read two or one, and later entries in args are not read.
                return m.desIV(checkType(getParam(0,args)==null ?true:args[0] instanceof String ,this.value, this.methods[7],0,String.class ,getParam(0,args)==null? null: args[0].getClass())? (String)getParam(0,args):null,checkType(getParam(1,args)==null ?true:args[1] instanceof String ,this.value, this.methods[7],1,String.class ,getParam(1,args)==null? null: args[1].getClass())? (String)getParam(1,args):null,checkType(getParam(2,args)==null ?true:args[2] instanceof String ,this.value, this.methods[7],2,String.class ,getParam(2,args)==null? null: args[2].getClass())? (String)getParam(2,args):null);
            }else if(this.methods[8] == name){
                return m.decryptDES(checkType(getParam(0,args)==null ?true:args[0] instanceof String ,this.value, this.methods[8],0,String.class ,getParam(0,args)==null? null: args[0].getClass())? (String)getParam(0,args):null,checkType(getParam(1,args)==null ?true:args[1] instanceof String ,this.value, this.methods[8],1,String.class ,getParam(1,args)==null? null: args[1].getClass())? (String)getParam(1,args):null);
            }else if(this.methods[9] == name){
                return m.decryptDESIV(checkType(getParam(0,args)==null ?true:args[0] instanceof String ,this.value, this.methods[9],0,String.class ,getParam(0,args)==null? null: args[0].getClass())? (String)getParam(0,args):null,checkType(getParam(1,args)==null ?true:args[1] instanceof String ,this.value, this.methods[9],1,String.class ,getParam(1,args)==null? null: args[1].getClass())? (String)getParam(1,args):null,checkType(getParam(2,args)==null ?true:args[2] instanceof String ,this.value, this.methods[9],2,String.class ,getParam(2,args)==null? null: args[2].getClass())? (String)getParam(2,args):null);
            }
            // Reached after exit or restart, and for any name that matches no entry in methods.
            return null;
        }
    }

}
