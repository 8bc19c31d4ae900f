/*
 * Callback that receives the list of clients when a scan finishes.
 */
package com.talrenor.wifiap;

import java.util.ArrayList;

public interface FinishScanListener
{
	public void onFinishScan(ArrayList<ClientScanResult> clients);
}
