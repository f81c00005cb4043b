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
    public static <T extends View> void injectViews(T viewR, Context mActivity) {
        Field[] iFields = viewR.getClass().getFields();
        for (Field field : iFields) {
            Class<View> superViewClass = View.class;
            Class<?> type = field.getType();
            if (superViewClass.isAssignableFrom(type)) {
                InjectView subInjectView = field.getAnnotation(InjectView.class);
                View v = null;
                if (subInjectView != null) {
                    v = Util.v(viewR,
                            Res.getResourceId(mActivity, "id", subInjectView.value()));
                }
                if (v == null) {
                    v = Util.v(viewR,
                            Res.getResourceId(mActivity, "id", field.getName()));
                }
                try {
                    field.set(viewR, v);
                } catch (Exception e) {
                    // A field that cannot be set, such as a final one, is reported and skipped,
                    // and the remaining fields are still filled.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same injection as above, but the lookups are made against the activity instead of a view.
     */
    public static <T extends View> void injectViews(Activity mActivity) {
        Field[] iFields = mActivity.getClass().getFields();
        for (Field field : iFields) {
            Class<View> superViewClass = View.class;
            Class<?> type = field.getType();
            if (superViewClass.isAssignableFrom(type)) {
                InjectView subInjectView = field.getAnnotation(InjectView.class);
                View v = null;
                if (subInjectView != null) {
                    v = Util.v(mActivity, Res.getResourceId(mActivity, "id",
                            subInjectView.value()));
                }
                if (v == null) {
                    v = Util.v(mActivity,
                            Res.getResourceId(mActivity, "id", field.getName()));
                }
                try {
                    field.set(mActivity, v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
