/*
 * Keeps one Play Games API client for the game activity; the activity's start and stop connect and
 * disconnect it, and a successful sign-in result reconnects it.
 */
package org.cocos2dx.util.google;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Singleton holding the Play Games API client. initActivity must run before the other calls.
 */
public class GooglePlayService {

	/**
	 * The request code that onActivityResult answers; other codes are ignored.
	 */
	private static final int RC_SIGN_IN = 9001;
	private static GooglePlayService service = new GooglePlayService();
	public static GooglePlayService get(){return service;}
	private GoogleApiClient apiClient = null;
	private boolean hasGms = false;

	private GooglePlayService() {}

	/**
	 * The flag is only stored; the client is built whether or not it is true.
	 */
	public void initActivity(Cocos2dxActivity activity, boolean hasGms){
		this.hasGms = hasGms;
		apiClient = new GoogleApiClient.Builder(activity).addApi(Games.API).build();
	}

	public static boolean hasGMS(){
		// False until initActivity stores the flag.
		return get().hasGms;
	}

	public GoogleApiClient getApiClient(){
		return apiClient;
	}

	public void onStart(){
		// Throws NullPointerException when initActivity has not run, as do onStop and a matching
		// onActivityResult.
		apiClient.connect();
	}

	public void onStop(){
		apiClient.disconnect();
	}

	/**
	 * A successful sign-in result connects the client again.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK) {
			apiClient.connect();
		}
	}
}
