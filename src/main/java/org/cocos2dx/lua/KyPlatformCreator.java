/*
 * Builds the Ky37Platform adapter and binds it to the given activity.
 */
package org.cocos2dx.lua;

public class KyPlatformCreator {
	public static KyPlatform createSDK(Cocos2dxActivity activity) {
		KyPlatform result = new Ky37Platform();

	    result.setActivity(activity);
	    return result;
	}
}
