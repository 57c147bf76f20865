/*
 * Holds the game activity and runs the QuickCash SDK's init and show calls on the UI thread.
 * initActivity must be called first, since both static entries read the stored activity.
 */
package org.cocos2dx.util;

import com.appflood.quickcash.QuickCash;

import org.cocos2dx.lib.Cocos2dxActivity;

public class QuickCashAD {
    private Cocos2dxActivity activity;
    private final static QuickCashAD quickCashAD = new QuickCashAD();
    
    private QuickCashAD(){
    }
    
    public static QuickCashAD get(){
        return quickCashAD;
    }
    
    public void initActivity(Cocos2dxActivity activity){
        this.activity = activity;
    }
    
    /**
     * Posted to the UI thread, so it returns before the SDK has been initialised.
     */
    public static void init(){
        get().activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                QuickCash.initQuickCash(get().activity);
                
            }
        });
    }
    
    public static void show(){
        get().activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                get()._show();
            }
        });
    }
    
    private void _show(){
        QuickCash.showAd(activity);
    }
    
}
