/*
 * Maps the ten digit key codes to their digit as a one-character string, by matching the index in
 * two parallel tables.
 */
package com.bridezo.control;

import android.view.KeyEvent;

public class BoxRemote {

    private static final String keys = "0123456789";
    private static final int[] keyCodes = {
            KeyEvent.KEYCODE_0,
            KeyEvent.KEYCODE_1,
            KeyEvent.KEYCODE_2,
            KeyEvent.KEYCODE_3,
            KeyEvent.KEYCODE_4,
            KeyEvent.KEYCODE_5,
            KeyEvent.KEYCODE_6,
            KeyEvent.KEYCODE_7,
            KeyEvent.KEYCODE_8,
            KeyEvent.KEYCODE_9

    };

    public static String getKey(int keyCode) {
        for (int i = 0; i < keyCodes.length; i++) {
            if (keyCodes[i] == keyCode) {
                return String.valueOf(keys.charAt(i));
            }
        }
        // Any key that is not a digit returns null.
        return null;
    }

}
