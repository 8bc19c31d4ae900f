/*
 * Holds a private ICatch camera configuration field, with no constructor or methods.
 */
package com.lannotix.wifi;

import com.icatchtek.control.customer.ICatchCameraConfig;

public class CameraConfig {

    private ICatchCameraConfig configuration;
}
