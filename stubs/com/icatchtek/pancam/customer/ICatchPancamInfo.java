// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.pancam.customer;

public class ICatchPancamInfo {
    public static String getSDKVersion() {
        return "simulated-1.0";
    }
}
