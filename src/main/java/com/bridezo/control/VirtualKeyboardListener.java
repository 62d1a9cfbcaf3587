/*
 * Receives typed characters and recognised commands from the virtual keyboards.
 */
package com.bridezo.control;

public interface VirtualKeyboardListener {
	public void onKeyPress(String text);
	public void onCommand(KeyboardCommand command);
}
