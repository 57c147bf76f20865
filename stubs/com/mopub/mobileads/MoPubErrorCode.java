// Stand-in for the MoPub SDK (load error codes): the stand-in ads always fill, so none is reported.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
