package org.cocos2dx.util;

import android.content.Context;

/**
 * Singleton holding the context given at start.
 */
public class Flurry {

	private static Flurry flurry = new Flurry();
	public static Flurry get(){return flurry;}
	private Context context = null;

	private Flurry() {}

	public void initContext(Context context){
		this.context = context;
	}
}
