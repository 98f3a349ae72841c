package com.galvovo.tello.mode;

/**
 * Hint kinds raised while following a target.
 */
public enum  HintEnum {
	LONG_DISTANCE,//距离太远
	SURROUND//需要环绕
}
