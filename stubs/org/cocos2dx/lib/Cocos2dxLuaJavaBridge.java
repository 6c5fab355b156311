/*
 * Stand-in for cocos2d-x's Lua bridge: the engine and its Lua VM are not rebuilt here. What would
 * reach Lua is logged under the tag "lua" as name(value).
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.d("lua", luaFunctionName + "(" + value + ")");
    }
}
