package com.cynorio.json;

/**
 * A driver's state code by call sign; 1 means ready.
 */
public class DriverState {

    public int callSign;

    public int state;
}
