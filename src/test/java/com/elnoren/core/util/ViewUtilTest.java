/*
 * Checks ViewUtil.injectViews on a view and on an activity. Each public View field gets the view
 * whose id matches its @InjectView name, or else the field's own name. A field with no matching
 * view is left null.
 */
package com.elnoren.core.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.annotation.InjectView;
import com.gartetor.wenhuatong.document.CorpInfo;
import com.gartetor.wenhuatong.ui.LibraryActivity;
import com.gartetor.wenhuatong.wuxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilTest {

	/**
	 * back gets btnBack through the annotation, tvTitle is filled by its own name, and noSuchView
	 * gets nothing.
	 */
	public static class TitleBar extends LinearLayout {
		public TextView tvTitle;
		@InjectView("btnBack")
		public Button back;
		public View noSuchView;

		public TitleBar(Context context) {
			super(context);
		}
	}

	/**
	 * Reuses LibraryActivity's layout, so description, btnBack and noSuchView test the same rules
	 * on an activity.
	 */
	public static class Probe extends LibraryActivity {
		@InjectView("tvDescription")
		public TextView description;
		public Button btnBack;
		public View noSuchView;
	}

	@Test
	public void injectsByTheAnnotatedNameElseTheFieldName() {
		Context context = RuntimeEnvironment.getApplication();
		TitleBar bar = new TitleBar(context);
		LayoutInflater.from(context).inflate(R.layout.title_bar, bar, true);
		ViewUtil.injectViews(bar, context);
		assertSame(bar.findViewById(R.id.tvTitle), bar.tvTitle);
		assertSame(bar.findViewById(R.id.btnBack), bar.back);
		assertNull(bar.noSuchView);

		Probe probe = Robolectric.buildActivity(Probe.class,
				new Intent(context, Probe.class).putExtra("corpInfo", new CorpInfo())).setup().get();
		ViewUtil.injectViews(probe);
		assertSame(probe.findViewById(R.id.tvDescription), probe.description);
		assertSame(probe.findViewById(R.id.btnBack), probe.btnBack);
		assertNull(probe.noSuchView);
	}
}
