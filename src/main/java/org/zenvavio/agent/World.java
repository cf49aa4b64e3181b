/*
 * Keeps one display switch, on at first, which displayOn sets.
 */
package org.zenvavio.agent;

/**
 * The model's world. While its display is off, the view is not updated.
 */
public class World {
	private boolean displayOn = true;
	public strictfp void displayOn(boolean on) {
		displayOn = on;
	}
}
