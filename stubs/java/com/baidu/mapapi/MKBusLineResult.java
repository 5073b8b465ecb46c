/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: positions come from
 * Android's LocationManager, addresses from android.location.Geocoder. Not the SDK's code.
 */
package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's MKBusLineResult; the stand-in never produces one.
 */
public class MKBusLineResult {
}
