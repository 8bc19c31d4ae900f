/*
 * Mutable holder pairing one setting's string and integer values with display text.
 */
package com.lannotix;

public class SettingParam {

    public String strValue;
    public int intValue;
    public String showString;

}
