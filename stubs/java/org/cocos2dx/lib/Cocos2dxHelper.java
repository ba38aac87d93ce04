// Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxHelper (not served by any Maven
// repository): only callRestartGame. The engine restarts the game's scripts in the running game
// activity (the SDK keeps its screens on it); here it prints the restart and counts it.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public static int restarts = 0;

    public static void callRestartGame() {
        System.out.println("[cocos2dx] restart game");
        restarts++;
    }
}
