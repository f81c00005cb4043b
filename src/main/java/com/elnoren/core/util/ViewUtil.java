/*
 * Assigns every public View-typed field of a view or an activity by reflection: for each such
 * field an "id" resource is resolved through Res, first from the field's InjectView value and then
 * from the field's own name, and the result of Util.v for that id is written into the field.
 */
package com.elnoren.core.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.elnoren.core.Res;
import com.elnoren.core.annotation.InjectView;

import java.lang.reflect.Field;

/**
 * View辅助类
 */
public class ViewUtil {
    /**
     * getFields lists only public fields, inherited ones included, so non-public fields are never
     * injected.
     */
    public static <T extends View> void injectViews(T rootView, Context context) {
        Field[] iFields = rootView.getClass().getFields();
        for (Field field : iFields) {
            Class<?> type = field.getType();
            if (View.class.isAssignableFrom(type)) {
                InjectView subInjectView = field.getAnnotation(InjectView.class);
                View v = null;
                if (subInjectView != null) {
                    v = Util.v(rootView,
                            Res.getResourceId(context, "id", subInjectView.value()));
                }
                // Fallback by field name, taken when the field has no InjectView or its value gave
                // null.
                if (v == null) {
                    v = Util.v(rootView,
                            Res.getResourceId(context, "id", field.getName()));
                }
                // If both tries give null the field is set to null; a failing set is printed and
                // the loop goes on to the next field.
                try {
                    field.set(rootView, v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same steps, but the activity itself is both the source passed to Util.v and the Context for
     * Res.
     */
    public static <T extends View> void injectViews(Activity activity) {
        Field[] iFields = activity.getClass().getFields();
        for (Field field : iFields) {
            Class<?> type = field.getType();
            if (View.class.isAssignableFrom(type)) {
                InjectView subInjectView = field.getAnnotation(InjectView.class);
                View v = null;
                if (subInjectView != null) {
                    v = Util.v(activity, Res.getResourceId(activity, "id",
                            subInjectView.value()));
                }
                if (v == null) {
                    v = Util.v(activity,
                            Res.getResourceId(activity, "id", field.getName()));
                }
                try {
                    field.set(activity, v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
