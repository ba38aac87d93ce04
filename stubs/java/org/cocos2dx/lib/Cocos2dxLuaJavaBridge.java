// Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxLuaJavaBridge (its native side hands
// the string to a Lua function). Here there is no Lua: each call is printed as what the game's Lua
// would receive and kept in `calls` ("<luaFunctionId> <value>") for tests to read.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    public static final List<String> calls = new ArrayList<String>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        calls.add(luaFunctionId + " " + value);
        System.out.println("[lua <- java] " + luaFunctionId + " " + value);
        return 0;
    }
}
