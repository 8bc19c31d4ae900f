/*
 * Registers and removes listeners on the pancam control obtained from a pancam session. Both
 * methods return nothing, so a failed add or remove shows up only in the stack trace and the
 * Tools.LogE entry.
 */
package com.lannotix.wifi;

import com.icatchtek.pancam.customer.ICatchIPancamControl;
import com.icatchtek.pancam.customer.ICatchIPancamListener;
import com.icatchtek.pancam.customer.ICatchPancamSession;
import com.talrenor.util.Tools;

public class PancamController {

    /**
     * Kept alongside the control client that the constructor takes from it.
     */
    ICatchPancamSession mPancamSession;
    ICatchIPancamControl mPancamControl;
    
    /**
     * Unlike the other wrappers, this constructor declares no checked exception.
     */
    public PancamController(ICatchPancamSession pancamSession)
    {
    	mPancamSession = pancamSession;
    	mPancamControl = pancamSession.getControl();
    }
    
    public void addPancamEventListener(int type, ICatchIPancamListener listener)
    {
    	try {
			mPancamControl.addEventListener(type, listener);
		} catch (Exception e) {
			e.printStackTrace();

    		Tools.LogE(this.getClass().getName(), "addEventListener failed "+ e.getLocalizedMessage());

		}
    }
    public void delPancamEventListener(int type, ICatchIPancamListener listener)
    {
    	try {
			mPancamControl.removeEventListener(type, listener);
		} catch (Exception e) {
			e.printStackTrace();

    		Tools.LogE(this.getClass().getName(), "delEventListener failed "+ e.getLocalizedMessage());

		}
    }
}
