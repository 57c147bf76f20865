/*
 * Receives calls from page script on the WebView bridge and forwards each to handler as a Message.
 * The what code tells the calls apart, and obj carries the script's string, so the work runs
 * wherever handler runs rather than on the bridge thread.
 */
package com.mirerio.mix;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

class JsObject {

    final Handler handler = new MessageHandler(this);

    @JavascriptInterface
    public void on_click(final String param){
        Message msg = new Message();
        msg.what = 1;
        msg.obj = param;
        AdLog.debug(param);
        handler.sendMessage(msg);
    }
    
    @JavascriptInterface
    public void on_imp(final String param){
        AdLog.debug("Json on_imp");
        Message msg = new Message();
        msg.what = 2;
        msg.obj = param;
        AdLog.debug(param);
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void call_close(){
        // Close carries no payload, so only its code is sent.
        handler.sendEmptyMessage(3);
    }
}
