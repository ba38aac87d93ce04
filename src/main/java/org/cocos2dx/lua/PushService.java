/*
 * Empty subclass of JPush's JCommonService that inherits its behavior unchanged.
 */
package org.cocos2dx.lua;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {

}
