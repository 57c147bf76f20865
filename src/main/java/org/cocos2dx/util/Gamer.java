/*
 * A singleton holds an Activity and a Play-services flag, and static helpers for game code use
 * them to share text and an image, show a dialog, open a URL, read the device serial, format the
 * Wi-Fi IP address and find external storage. init must run before the helpers that use the
 * activity.
 */
package org.cocos2dx.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gamer {

	private static Gamer gamer = new Gamer();
	public static Gamer get(){return gamer;}
	public Activity activity = null;
	private boolean hasGms = false;
	
	private Gamer() {}
	
	/**
	 * A null subject or content becomes an empty string. imagePath names a file in the app's
	 * internal storage. It is copied to the external pictures directory so the chooser can send a
	 * file Uri. If the copy fails, only text is shared.
	 */
	public static void shareTextAndImage(final String subject ,final String content,final String imagePath){
        Intent intent = new Intent(Intent.ACTION_SEND);  
        String shareLabel = subject;
        String strTitle = content;
        shareLabel = shareLabel == null ? "" : shareLabel;
        strTitle = strTitle == null ? "" : strTitle;
        intent.setType("text/plain"); 
        intent.putExtra(Intent.EXTRA_SUBJECT, shareLabel);  
        intent.putExtra(Intent.EXTRA_TEXT, strTitle); 
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(imagePath!= null) {  
            File imageFile = null;
            try {
            	FileInputStream fis = Gamer.get().activity.openFileInput(imagePath);
            	// The target name is fixed, so each share overwrites the previous copy.
            	imageFile = writeToExternal(fis, "share.png", Environment.DIRECTORY_PICTURES);
            	fis.close();
            } catch (IOException e) {
            	e.printStackTrace();
            	Log.w("ExternalStorage", "Error writing " + imagePath, e);
			}
            System.out.println("image load : " + imageFile);
            Uri uri = imageFile != null ? Uri.fromFile(imageFile) : null; 
              
            // The MIME type switches from text to image only when the copy succeeded.
            if(uri != null) {
            	System.out.println("uri load : " + uri);
            	intent.putExtra(Intent.EXTRA_STREAM, uri);  
                intent.setType("image/jpeg");  
            }  
            else{  
                Log.e("Share", "Error share cant read " + imagePath); 
            }  
        }  
        // With no activity set, nothing is launched.
        if(Gamer.get().activity != null){
        	Gamer.get().activity.startActivity(Intent.createChooser(intent, "share"));
        }
	}
	
	/**
	 * close controls both whether the dialog can be cancelled and whether it gets a negative
	 * button that dismisses it. Without close, the dialog has neither.
	 */
	public static void showDialog(final String title ,final String message,final boolean close){
		if(Gamer.get().activity != null){
			Gamer.get().activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(Gamer.get().activity);
					alertDialog.setCancelable(close)
                    		   .setTitle(title)
                    		   .setMessage(message)
                    		   .create();
					if(close){
						alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {				
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					}
                    alertDialog.show();
				}
			});
		}
	}
	
	/**
	 * Copies the stream into a file in the app's external files directory;
	 * returns null if external storage is not mounted
	 */
	private static File writeToExternal(InputStream input,String fileName,String type){
		File myFile = null;
		if(!hasSDCardMounted())
			return null;
		else{
			// getExternalFilesDir(type) gives an app-specific directory under a subfolder for the
			// type, so no extra permission is needed to write there.
			myFile = new File(Gamer.get().activity.getExternalFilesDir(type), fileName);
			OutputStream output = null;
		    try {
		    	output = new FileOutputStream(myFile);
				// Copies in a single buffer sized by available(). If writing fails null is
				// returned, so no broken copy is shared.
				byte[] data = new byte[input.available()];
				input.read(data);
				output.write(data);
		    } catch (IOException e) {
		    	Log.w("ExternalStorage", "Error writing " + myFile, e);
		    	myFile = null;
		    } finally {
		        // Only the output stream is closed here. The caller owns the input stream and
		        // closes it.
		        if (output != null) {
		            try {
		                output.close();
		            } catch (IOException e) {
		            	Log.w("ExternalStorage", "Error writing " + myFile, e);
		            }
		        }
		    }
		}
		return myFile;
	}
	
	/**
	 * Only MEDIA_MOUNTED counts, so a read-only mount returns false.
	 */
	public static boolean hasSDCardMounted() {
		String state = Environment.getExternalStorageState();
		if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	public static void openUrl(final String url){
		Gamer.get().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Log.d("OpenUrl", "url : " + url);
				i.setData(Uri.parse(url));
				Gamer.get().activity.startActivity(i);
			}
		});
	}
	
	/**
	 * Calls the static SystemProperties.get(key, default) through reflection. It returns "unknown"
	 * if the property is absent and null if reflection throws.
	 */
	public static String getUUID() {
		String serialnum = null;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			java.lang.reflect.Method get = c.getMethod("get", String.class,
					String.class);
			serialnum = (String) (get.invoke(c, "ro.serialno", "unknown"));
		} catch (Exception ignored) {
		}
		return serialnum;
	}
	

	/**
	 * 本地ip地址
	 * @return
	 */
	public static String getLocalIpAddress() {
		WifiManager wifiMgr = (WifiManager) Gamer.get().activity.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
	    int ip = wifiInfo.getIpAddress();
	 
	        String ipString = (ip & 0xff)
	                + "." + (ip >> 8 & 0xff)
	                + "." + (ip >> 16 & 0xff)
	                + "." + (ip >> 24 & 0xff);
	 
	        return ipString;
	}

    /**
     * Returns null unless external storage is mounted read-write.
     */
    public static String getSDCardPath(){ 
        boolean exist = Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED );  
        String path = null;
        if(exist)
        	path =   Environment.getExternalStorageDirectory().getPath();  
        return path;
    }
    
    public static boolean hasGms(){
    	return get().hasGms;
    }
    /**
     * Stores the activity that the static helpers use, together with the flag that hasGms returns.
     */
    public void init(Activity a,boolean hasGMS){
    	activity = a;
    	hasGms = hasGMS;
    }
}
