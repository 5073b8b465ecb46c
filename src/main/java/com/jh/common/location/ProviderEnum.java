/*
 * Four constants, used by their names as they stand.
 */
package com.jh.common.location;

/**
 * Where a location comes from.
 */
public enum ProviderEnum {
	GPS, BATTER, NETWROK, AGPS
}
