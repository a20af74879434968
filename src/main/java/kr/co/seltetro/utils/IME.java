/*
 * Sets an EditText view to plain text input with suggestions turned off; null and non-EditText
 * views are left unchanged.
 */
package kr.co.seltetro.utils;

import android.view.View;
import android.view.inputmethod.EditorInfo;

public class IME
{
    public static void initEditText(View v) {
        if (null != v) {
            if (v instanceof android.widget.EditText) {
                android.widget.EditText edit = (android.widget.EditText)v;
                edit.setInputType(
                    EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | 
                    EditorInfo.TYPE_CLASS_TEXT
                );
            }
        }
    }
}
