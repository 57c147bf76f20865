/*
 * Callbacks for the ad lifecycle. Each receives a string, which is the ad id or placement passed
 * by the code that raises the event.
 */
package com.mirerio.mix;

public abstract interface MIXViewListener
{
  public abstract void mixViewPreloadSucceed(String paramString);
  
  public abstract void mixViewNoAdWillPresent(String paramString);
  
  public abstract void mixViewDidShowAd(String paramString);
  
  public abstract void mixViewDidFailtoLoadAd(String paramString);
  
  public abstract void mixViewDidClickedAd(String paramString);
  
  public abstract void mixViewDidFailtoShowAd(String paramString);
  
  public abstract void mixViewDidClosed(String paramString);
}
