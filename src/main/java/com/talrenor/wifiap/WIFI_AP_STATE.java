/*
 * Five states a Wi-Fi access point can be in, listed in declared order.
 */
package com.talrenor.wifiap;

public enum WIFI_AP_STATE
{
    WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
}
