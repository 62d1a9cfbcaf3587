/*
 * Five keyboard command constants, with no fields or behaviour here.
 */
package com.bridezo.control;

public enum KeyboardCommand {
    RES,
    ONE_ST_RES,
    CANCEL,
    DELETE,
    FAVORITE
}
