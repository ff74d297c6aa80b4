package ipanel.join.ad.widget;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

import java.util.Random;

/**
 * Switch animations built in code: a cross fade, or the new view pushing the old one out in one
 * direction.
 */
public class SwitchAnimations {

	public enum AnimationType {
		FADE, PUSH_LEFT, PUSH_RIGHT, PUSH_UP, PUSH_DOWN
	}

	private static final long DURATION = 500;
	private static final Random sRandom = new Random();

	public static Animation getInAnimation(Context ctx, AnimationType type) {
		return create(type, true);
	}

	public static Animation getOutAnimation(Context ctx, AnimationType type) {
		return create(type, false);
	}

	public static void setRandomAnimation(ViewAnimator animator) {
		AnimationType[] types = AnimationType.values();
		AnimationType type = types[sRandom.nextInt(types.length)];
		animator.setInAnimation(getInAnimation(animator.getContext(), type));
		animator.setOutAnimation(getOutAnimation(animator.getContext(), type));
	}

	private static Animation create(AnimationType type, boolean in) {
		Animation anim;
		if (type == AnimationType.FADE) {
			anim = new AlphaAnimation(in ? 0f : 1f, in ? 1f : 0f);
		} else {
			// The side the new view comes in from, in parent sizes; the old view leaves by the
			// opposite side. PUSH_LEFT moves both views to the left.
			float x = type == AnimationType.PUSH_LEFT ? 1f : type == AnimationType.PUSH_RIGHT ? -1f : 0f;
			float y = type == AnimationType.PUSH_UP ? 1f : type == AnimationType.PUSH_DOWN ? -1f : 0f;
			anim = in ? translate(x, 0f, y, 0f) : translate(0f, -x, 0f, -y);
		}
		anim.setDuration(DURATION);
		return anim;
	}

	private static Animation translate(float fromX, float toX, float fromY, float toY) {
		return new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, fromY,
				Animation.RELATIVE_TO_PARENT, toY);
	}
}
