package org.cocos2dx.util.google;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.util.google.util.IabHelper;

/**
 * Singleton holding the in-app billing helper; it stays null until initActivity runs.
 */
public class IabUtil {

	private static IabUtil iabUtil = new IabUtil();
	public static IabUtil get(){return iabUtil;}
	private IabHelper helper = null;

	private IabUtil() {}

	public void initActivity(Cocos2dxActivity activity, boolean flag){
		helper = new IabHelper(activity);
		helper.enableDebugLogging(flag);
	}

	public IabHelper getIabHelper(){
		return helper;
	}
}
