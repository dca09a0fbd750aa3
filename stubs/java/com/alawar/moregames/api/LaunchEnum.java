package com.alawar.moregames.api;

/**
 * Stand-in for Alawar's more-games module: how its screen opens.
 */
public enum LaunchEnum {
	DEFAULT
}
