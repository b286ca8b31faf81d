/*
 * Tags a crash report with the stage it came from; ExCollector sends its name().
 */
package com.selvivio.ex;

/**
 * Where a reported error happened.
 */
public enum ExNode {
	INIT, PAY, EXIT
}
