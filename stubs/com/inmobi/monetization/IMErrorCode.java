// Stand-in for the InMobi SDK (request error codes): the stand-in ads always fill, so none is reported.
package com.inmobi.monetization;

public enum IMErrorCode {
    NO_FILL
}
