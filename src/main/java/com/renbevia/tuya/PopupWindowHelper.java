/*
 * Calls PopupWindow's setTouchModal by reflection after making it accessible. Any failure, such as
 * the method being absent, is printed and ignored.
 */
package com.renbevia.tuya;

import android.app.Activity;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

public class PopupWindowHelper extends Activity {
    public static void setTouchModal(PopupWindow popupWindow, boolean touchModal) {
        try {
            Method method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            method.setAccessible(true);
            method.invoke(popupWindow, touchModal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
