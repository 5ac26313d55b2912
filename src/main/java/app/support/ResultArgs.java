/*
 * Holds a Bundle, a tab label and an int type, each final and set once; KEY_TYPE_A and KEY_TYPE_B
 * name types 0 and 1.
 */
package app.support;

import android.os.Bundle;

public class ResultArgs {

    public static final int KEY_TYPE_A = 0x00;
    public static final int KEY_TYPE_B = 0x01;

    public final Bundle extras;

    //tab標題
    public final String    label;

    //區別類型
    public final int       type;

    public ResultArgs(Bundle extras, String label, int type){
        this.extras = extras;
        this.label  = label;
        this.type   = type;
    }
}
