/*
 * Builds the bar one letter at a time. Each addLetterBtn inflates a button tagged with its char
 * and appends it in call order, without sorting. A tap passes that char to the current
 * ScrollListener.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.R;

/**
 * The letter bar beside the school list: one button per letter, upper-case, telling its listener
 * the letter when tapped.
 */
public class SchoolLettersLinearLayout extends LinearLayout {

	public interface ScrollListener {
		void scroll2Char(char ch);
	}

	private ScrollListener scrollListener;

	public SchoolLettersLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/** Adds a button for ch unless the bar has one already. */
	public void addLetterBtn(final char ch) {
		// The tag is the boxed char, matched by equals, so 'a' and 'A' count as different letters
		// even though both show "A".
		if (findViewWithTag(ch) != null) {
			return;
		}
		TextView btn = (TextView) LayoutInflater.from(getContext()).inflate(
				R.layout.school_letter_item, this, false);
		btn.setTag(ch);
		btn.setText(String.valueOf(Character.toUpperCase(ch)));
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (scrollListener != null) {
					// The listener gets ch as it was passed in, not the upper-case text. The
					// listener is read at click time, so one set after the button was added is
					// still used.
					scrollListener.scroll2Char(ch);
				}
			}
		});
		addView(btn);
	}
}
