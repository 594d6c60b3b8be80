package com.ixlavio.kinesis.animations;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

/**
 * The animators of the score dials: the fade of a ring, the count of a score label and the count
 * of an idle time label ("MM:SS" or "HH:MM:SS").
 */
public class JavaValueAnimator {

	private static final long DURATION = 1000L;

	public static ObjectAnimator AlphaAnimator(Circle circle, float alpha) {
		// The fade starts from the ring's current alpha, so an interrupted fade doesn't jump.
		ObjectAnimator animator = ObjectAnimator.ofFloat(circle, View.ALPHA, circle.getAlpha(), alpha);
		animator.setDuration(DURATION);
		return animator;
	}

	/** Counts the label from one whole number to another. */
	public static ValueAnimator getValueAnimator(final TextView textView, int from, int to) {
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(DURATION);
		animator.addUpdateListener(animation -> textView.setText(String.valueOf(animation.getAnimatedValue())));
		return animator;
	}

	/** Counts the label up to an idle time, keeping its form; text that is not a time is shown as it is. */
	public static ValueAnimator getValueIdleAnimator(final TextView textView, final String score) {
		// A null score has no parts, so it is never treated as a time.
		final String[] parts = score == null ? new String[0] : score.split(":");
		int total = 0;
		boolean isTime = parts.length == 2 || parts.length == 3;
		for (String part : parts) {
			try {
				// Each part is a base-60 digit. "01:02:03" gives ((1*60)+2)*60+3 = 3723 and
				// "12:30" gives 750. Any part that is not a number turns off the time form.
				total = total * 60 + Integer.parseInt(part.trim());
			} catch (NumberFormatException e) {
				isTime = false;
			}
		}
		final boolean showTime = isTime;
		ValueAnimator animator = ValueAnimator.ofInt(0, showTime ? total : 0);
		animator.setDuration(DURATION);
		animator.addUpdateListener(animation -> {
			// The last frame writes score itself, so the final text matches it exactly, e.g.
			// "1:05" rather than "01:05".
			if (!showTime || animation.getAnimatedFraction() >= 1f) {
				textView.setText(score);
				return;
			}
			int value = (Integer) animation.getAnimatedValue();
			if (parts.length == 3) {
				// 3723 shows as 01:02:03: 3723/3600 = 1, (3723/60)%60 = 2, 3723%60 = 3.
				textView.setText(String.format("%02d:%02d:%02d", value / 3600, (value / 60) % 60, value % 60));
			} else {
				// 750 shows as 12:30. The minutes are not wrapped, so they can pass 59.
				textView.setText(String.format("%02d:%02d", value / 60, value % 60));
			}
		});
		return animator;
	}
}
