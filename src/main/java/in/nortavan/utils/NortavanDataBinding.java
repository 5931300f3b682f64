/*
 * Copies values between an object's fields and the views in an Android layout, using each view's
 * tag as the name of the field it binds to, and attaches one click listener to buttons. Each walk
 * recurses through every nested ViewGroup and reaches fields by reflection on the object's own
 * declared fields, so inherited fields are not found. Reading into views uses each field's string
 * form, and writing back stores EditText text as a String. Any reflection failure is printed and
 * skipped rather than thrown.
 */
package in.nortavan.utils;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

public class NortavanDataBinding {

    private static NortavanDataBinding nortavanDataBinding;

    private NortavanDataBinding() {
    }

    public static NortavanDataBinding getInstance() {
        if (nortavanDataBinding == null) {
            nortavanDataBinding = new NortavanDataBinding();
        }
        return nortavanDataBinding;
    }

    // A view's tag names a declared field of the bound object
    private String getValueFromObject(Object fieldName, Object object) {
        if (fieldName != null) {
            try {
                Field field = object.getClass().getDeclaredField(fieldName.toString());
                field.setAccessible(true);
                Object valueObj = field.get(object);
                return valueObj != null ? valueObj.toString() : "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void setValueToView(ViewGroup parentView, Object object) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            // Nested groups are filled first, then the group itself is checked for a tag like any
            // other child.
            if (parentView.getChildAt(i) instanceof ViewGroup) {
                setValueToView((ViewGroup) parentView.getChildAt(i), object);
            }
            View view = parentView.getChildAt(i);
            if (view.getTag() != null) {
                String value = getValueFromObject(view.getTag(), object);
                // EditText is tested before TextView because it is a TextView subclass; any other
                // tagged TextView, Button included, also gets its text set. A tag with no matching
                // field clears the view's text.
                if (view instanceof EditText) {
                    EditText editText = (EditText) view;
                    editText.setText(!TextUtils.isEmpty(value) ? value : "");
                } else if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setText(!TextUtils.isEmpty(value) ? value : "");
                }
            }
        }
    }

    /**
     * Reads only tagged EditText views and stores each text as a String, so the named field must
     * be able to hold a String or the assignment fails and is printed.
     */
    public void getValueFromView(ViewGroup parentView, Object object) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            if (parentView.getChildAt(i) instanceof ViewGroup) {
                getValueFromView((ViewGroup) parentView.getChildAt(i), object);
            }
            View view = parentView.getChildAt(i);
            if (view.getTag() != null && view instanceof EditText) {
                EditText editText = (EditText) view;
                try {
                    setValueToObject(object, editText.getTag().toString(), editText.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Lookup and assignment errors, such as a missing field or a non-String field type, are caught
     * here and leave the field unchanged.
     */
    private void setValueToObject(Object object, String fieldName, String value) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(object, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives every Button in the tree, including subclasses such as CheckBox and RadioButton, the
     * same listener, replacing any listener it had; other clickable views are left alone.
     */
    public void setClickListener(ViewGroup parentView, View.OnClickListener onClickListener) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            if (parentView.getChildAt(i) instanceof ViewGroup) {
                setClickListener((ViewGroup) parentView.getChildAt(i), onClickListener);
            }
            View view = parentView.getChildAt(i);
            if (view instanceof Button) {
                Button button = (Button) view;
                button.setOnClickListener(onClickListener);
            }
        }

    }
}
