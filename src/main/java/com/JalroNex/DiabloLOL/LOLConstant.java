/*
 * A shared flag set by the splash screen; it is -1 until then.
 */
package com.JalroNex.DiabloLOL;

public class LOLConstant {

    public static int sCMCC_OPEN = -1;

}
