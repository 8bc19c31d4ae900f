/*
 * Debounces clicks: returns true within 1000 ms of the last accepted click, and only accepted
 * clicks reset the timer.
 */
package com.talrenor.util;

public class TimeTools {
	private static long lastClickTime;
	
	synchronized public static boolean isFastClick() {
        long time = System.currentTimeMillis();   
        long timeD = time - lastClickTime;   
        if (timeD < 1000) {   
            return true;   
        }   
        
        lastClickTime = time;
        return false;   
	}
	
}
