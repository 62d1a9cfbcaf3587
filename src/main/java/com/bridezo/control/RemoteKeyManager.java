/*
 * Sorts Android key codes from a remote or keyboard into number, text-input and command keys, and
 * maps input keys to the character they type. Two lookup tables drive every method: inputKeyCodes,
 * which holds digits first, then letters, then space, and commandKeyCodes. Every lookup is a
 * linear scan.
 */
package com.bridezo.control;

import android.view.KeyEvent;

public class RemoteKeyManager {
    /**
     * Codes defined here rather than taken from KeyEvent; they are listed among the command keys
     * below.
     */
    public static final int KEYCODE_PLAY_PAUSE = 0xf0;
    public static final int KEYCODE_STOP = 0xf1;

    /**
     * Character i is typed by inputKeyCodes[i]. Both tables hold 37 entries, and their order must
     * stay in step.
     */
    private static final String inputKeyValues = "0123456789abcdefghijklmnopqrstuvwxyz ";
    private static final int[] inputKeyCodes = {

            KeyEvent.KEYCODE_0,
            KeyEvent.KEYCODE_1,
            KeyEvent.KEYCODE_2,
            KeyEvent.KEYCODE_3,
            KeyEvent.KEYCODE_4,
            KeyEvent.KEYCODE_5,
            KeyEvent.KEYCODE_6,
            KeyEvent.KEYCODE_7,
            KeyEvent.KEYCODE_8,
            KeyEvent.KEYCODE_9,

            KeyEvent.KEYCODE_A,
            KeyEvent.KEYCODE_B,
            KeyEvent.KEYCODE_C,
            KeyEvent.KEYCODE_D,
            KeyEvent.KEYCODE_E,
            KeyEvent.KEYCODE_F,
            KeyEvent.KEYCODE_G,
            KeyEvent.KEYCODE_H,
            KeyEvent.KEYCODE_I,
            KeyEvent.KEYCODE_J,
            KeyEvent.KEYCODE_K,
            KeyEvent.KEYCODE_L,
            KeyEvent.KEYCODE_M,
            KeyEvent.KEYCODE_N,
            KeyEvent.KEYCODE_O,
            KeyEvent.KEYCODE_P,
            KeyEvent.KEYCODE_Q,
            KeyEvent.KEYCODE_R,
            KeyEvent.KEYCODE_S,
            KeyEvent.KEYCODE_T,
            KeyEvent.KEYCODE_U,
            KeyEvent.KEYCODE_V,
            KeyEvent.KEYCODE_W,
            KeyEvent.KEYCODE_X,
            KeyEvent.KEYCODE_Y,
            KeyEvent.KEYCODE_Z,

            KeyEvent.KEYCODE_SPACE
    };

    /**
     * Keys treated as commands rather than text, including the two codes defined above.
     */
    private static final int[] commandKeyCodes = {

            KeyEvent.KEYCODE_F1,
            KeyEvent.KEYCODE_F2,
            KeyEvent.KEYCODE_F3,
            KeyEvent.KEYCODE_F4,
            KeyEvent.KEYCODE_F5,
            KeyEvent.KEYCODE_F6,
            KeyEvent.KEYCODE_F7,
            KeyEvent.KEYCODE_F8,
            KeyEvent.KEYCODE_F9,
            KeyEvent.KEYCODE_F10,
            KeyEvent.KEYCODE_F11,
            KeyEvent.KEYCODE_F12,

            KeyEvent.KEYCODE_ESCAPE,
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_DEL,

            KeyEvent.KEYCODE_DPAD_LEFT,
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_RIGHT,
            KeyEvent.KEYCODE_DPAD_DOWN,

            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_BACKSLASH,

            KEYCODE_PLAY_PAUSE,
            KEYCODE_STOP,
            KeyEvent.KEYCODE_MEDIA_NEXT

    };

    /**
     * Checks only the first ten entries, so the digits must stay at the head of inputKeyCodes.
     */
    public static boolean isNumberKey(int keyCode) {
        for (int i = 0; i < 10; i++) {
            if (inputKeyCodes[i] == keyCode)
                return true;
        }
        return false;
    }

    /**
     * True for any digit, letter or space key.
     */
    public static boolean isInputKey(int keyCode) {
        for (int i = 0; i < inputKeyCodes.length; i++) {
            if (inputKeyCodes[i] == keyCode)
                return true;
        }
        return false;
    }

    public static boolean isCommandKey(int keyCode) {
        for (int i = 0; i < commandKeyCodes.length; i++) {
            if (commandKeyCodes[i] == keyCode)
                return true;
        }
        return false;
    }

    /**
     * True for any key found in either table.
     */
    public static boolean isRemoteKey(int keyCode) {
        for (int i = 0; i < inputKeyCodes.length; i++) {
            if (inputKeyCodes[i] == keyCode)
                return true;
        }
        for (int i = 0; i < commandKeyCodes.length; i++) {
            if (commandKeyCodes[i] == keyCode)
                return true;
        }
        return false;
    }

    /**
     * Returns the lowercase letter, digit or space for an input key, and an empty string for any
     * other key, unlike BoxRemote, which returns null.
     */
    public static String getKeyValue(int keyCode) {
        for (int i = 0; i < inputKeyCodes.length; i++) {
            if (inputKeyCodes[i] == keyCode) {
                return String.valueOf(inputKeyValues.charAt(i));
            }
        }
        return "";
    }


}
