/*
 * Draws a Material-style touch ripple for a host view. The host passes touches to handleTouch,
 * reports its size with setBounds and calls draw from its own drawing. On touch down, an
 * ObjectAnimator grows the radius property from the edge slop to half the diagonal over 1200 ms,
 * and setRadius slides the drawn center toward the middle. On up, cancel, or a move outside the
 * bounds, startExitAnimation finishes the growth faster and fades the alpha property out.
 * touchDown, rippleStarted and releaseAnimating decide whether draw paints anything. Start and end
 * callbacks queued through consumeStartPending and consumeEndPending fire when the fade ends.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 此类主要用于仿Material水滴效果
 * 
 */
public class MaterialBackgroundDetector {
	/**
	 * Callback for callers of handleTouch() to update their view.
	 */
	public interface Callback {
		/**
		 * 开始
         */
		public void onRippleStart();

		/**
		 * 结束
         */
		public void onRippleEnd();
	}

	@SuppressWarnings("unused")
	private static final String TAG = "MaterialBackgroundDetector";

	private static final boolean DEBUG = false;

	/**
	 * 0.26 × 255 = 66.3, truncated to 66.
	 */
	private static final int TARGET_ALPHA = (int) (0.26f * 255);

	private static final int FADE_DURATION = 300;

	private static final int TOUCH_ANIM_DURATION = 1200;
	private static final int SHOW_DURATION = 300;

	/** Default color for the foreground. */
    public static final int DEFAULT_COLOR = Color.BLACK;

	Callback callback;

	private int color;
	private Paint paint;
	private int backgroundColor;
	private int circleColor;

	private int width;
	private int height;

	/**
	 * The touch animation starts its radius here, and setRadius adds it to the drift distance.
	 */
	private int edgeSlop;

	private float centerX;
	private float centerY;
	private float radius;

	/**
	 * Half the view diagonal, set by setBounds; until setBounds runs it is 0 and no exit animation
	 * has a positive duration.
	 */
	private float maxRadius;

	/**
	 * The point the circle is actually drawn at; setRadius derives it from the touch center and
	 * animation progress.
	 */
	private float currentX;
	private float currentY;

	private ObjectAnimator radiusAnimator;

	// is the ripple animation started touch to target point
	boolean rippleStarted;

	boolean releaseAnimating;

	boolean circleDrawn;

	private boolean touchDown;

	private boolean endCallbackPending;
	private boolean startCallbackPending;

	View view;

	/**
	 * When the touch growth finishes, the flags are cleared so draw paints nothing unless the
	 * finger is still down.
	 */
	private Animator.AnimatorListener touchAnimatorListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
			rippleStarted = true;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			circleDrawn = false;
			rippleStarted = false;
			view.invalidate();
		}
	};

	private Animator.AnimatorListener releaseAnimatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
			releaseAnimating = true;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			circleDrawn = false;
			releaseAnimating = false;
			view.invalidate();
		}
	};

	private Interpolator interpolator;

	public MaterialBackgroundDetector(Context context, View view,
			Callback callback, int color) {
		interpolator = new AccelerateDecelerateInterpolator();
		this.view = view;
		this.callback = callback;
		setColor(color);
		final ViewConfiguration vc = ViewConfiguration.get(context);
		// SLOP的概念可以把它理解为最小调整值,EdgeSlop指开始可接受触摸事件的宽度
		edgeSlop = vc.getScaledEdgeSlop();
	}

	/**
	 * Color for the background which fades in when a touch interaction happens.
	 * 
	 * @return ARGB color
	 */
	private int getBackgroundColor(int color, int alpha) {
        return withAlpha(color, alpha);
	}

	private int getCircleColor(int color, int alpha) {
			return withAlpha(color, alpha);
	}

	private void updatePaintColor() {
		if (paint == null) {
			paint = new Paint();
		}
		paint.setColor(circleColor);
	}

	private void startFadeOut() {
		// Fades the tint from 66 to 0 over 300 ms. At the end it restores the alpha for the next
		// touch and delivers queued callbacks, end before start.
		ObjectAnimator alpha = ObjectAnimator.ofInt(this, "alpha", TARGET_ALPHA,
				0);
		alpha.setDuration(FADE_DURATION);
		alpha.setInterpolator(new AccelerateInterpolator());
		alpha.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
				rippleStarted = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				circleDrawn = false;
				rippleStarted = false;
				setAlpha(TARGET_ALPHA);
				if (endCallbackPending) {
					if (null != callback) {
						callback.onRippleEnd();
					}
					endCallbackPending = false;
				}
				if (startCallbackPending) {
					if (null != callback) {
						callback.onRippleStart();
					}
					startCallbackPending = false;
				}
			}
		});
		alpha.start();
	}

	private void startExitAnimation() {
		// Once a release growth has started, later ups, cancels or outside moves do not restart
		// it.
		if (releaseAnimating) {
			return;
		}
		touchDown = false;
		cancelAnimation();
		// The exit growth continues from where the ripple currently appears, not from the touch
		// point.
		centerX = currentX + .0f;
		centerY = currentY + .0f;
		radius = Math.max(radius, maxRadius * .1f);
		// Example: maxRadius 500 and radius 200 give 300 × 300 / 500 = 180 ms; a radius of 30 is
		// first raised to 50, giving 270 ms.
		int duration = (int) ((maxRadius - radius) * SHOW_DURATION / maxRadius);
		if (duration > 0) {
			radiusAnimator = ObjectAnimator.ofFloat(this, "radius", radius,
					maxRadius);
			radiusAnimator.setDuration(duration);
			radiusAnimator.setInterpolator(interpolator);
			radiusAnimator.addListener(releaseAnimatorListener);
			radiusAnimator.start();
		}
		// The fade only runs alongside a growth animation; at full radius the tint stays until the
		// flags clear.
		if (duration > 0) {
			startFadeOut();
		}
		view.invalidate();
	}

	/**
	 * Queues a start callback to be delivered when the fade-out animation ends.
	 * 
	 * @return true if a start callback was already queued.
	 */
	public boolean consumeStartPending() {
		// Marks a start callback as queued and returns whether one already was.
		boolean returnValue = startCallbackPending;
		startCallbackPending = true;
		return returnValue;
	}

	/**
	 * Sets the ripple color.
	 * 
	 * @param c
	 *            ARGB color for the ripple
	 */
	private void setColor(int c) {
		// Colors are recomputed only when the color actually changes.
		if (color != c) {
			color = c;
			setAlpha(TARGET_ALPHA);
		}
	}

	/**
	 * handle touch event
	 * 
	 * @param inScrollView
	 *            the view touch event occurred inside.
	 */
	public boolean handleTouch(MotionEvent ev, boolean inScrollView) {
		// The result is forced to true on touch down; otherwise the argument is returned
		// unchanged.
		boolean inView = inScrollView;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown = true;
			// A touch that arrives while the previous growth is still running does not restart it.
			if (!rippleStarted) {
				startTouchAnimation(ev);
			}
			if (!inView) {
				inView = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			final float x = ev.getX();
			final float y = ev.getY();

			// Moves inside the bounds only move the center; leaving the bounds ends the ripple.
			if (x >= 0 && x <= width && y >= 0 && y <= height) {
				setCenter(x, y);
			} else {
				// Dragging starts
				startExitAnimation();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Tap exits
			startExitAnimation();
			break;
		case MotionEvent.ACTION_CANCEL:
			startExitAnimation();
			break;
		default:
			break;
		}

		return inView;
	}

	public void setBounds(int width, int height) {
		this.width = width;
		this.height = height;
		// Example: 300 × 400 gives sqrt(22500 + 40000) = 250.
		maxRadius = (float) Math.sqrt(width * width / 4 + height * height / 4);
	}

	/**
	 * Marks an end callback as queued and returns whether one already was.
	 */
	public boolean consumeEndPending() {
		boolean returnValue = endCallbackPending;
		endCallbackPending = true;
		return returnValue;
	}

	private void startTouchAnimation(MotionEvent ev) {
		centerX = ev.getX();
		centerY = ev.getY();
		// The animator calls setRadius on each frame, from edgeSlop up to maxRadius.
		radiusAnimator = ObjectAnimator.ofFloat(this, "radius", edgeSlop,
				maxRadius);
		radiusAnimator.setDuration(TOUCH_ANIM_DURATION);
		radiusAnimator.setInterpolator(interpolator);
		radiusAnimator.addListener(touchAnimatorListener);
		radiusAnimator.start();
	}

	private void setCenter(float x, float y) {
		// Clearing circleDrawn makes the next setRadius redraw the whole view rather than only the
		// circle's box.
		circleDrawn = false;
		centerX = x;
		centerY = y;
	}

	public void cancelAnimation() {
		if (radiusAnimator != null) {
			radiusAnimator.cancel();
		}
	}

	public void draw(Canvas canvas) {
		// Fills the whole canvas with the tint, then the circle; setting circleDrawn allows
		// partial invalidation afterwards.
		if (touchDown || rippleStarted || releaseAnimating) {
			circleDrawn = true;
			canvas.drawColor(backgroundColor);
			canvas.drawCircle(currentX, currentY, radius, paint);
		}
	}

	// setter method for animator
	@SuppressWarnings("unused")
	public void setRadius(float r) {
		// The center drifts linearly from the touch point toward the view center as the animation
		// progresses. Example: centerX 100, width 400 and progress 0.5 give currentX 150.
		float progress = radiusAnimator != null ? radiusAnimator.getAnimatedFraction() : 0;
		this.radius = r;

		currentX = centerX + progress * (width / 2 - centerX);
		currentY = centerY + progress * (height / 2 - centerY);
		float distance = (float) Math.sqrt((currentX - centerX)
				* (currentX - centerX) + (currentY - centerY)
				* (currentY - centerY))
				+ edgeSlop;
		// When drift plus edgeSlop exceeds the radius, the offset is scaled by radius/distance.
		// Example: a 50 px offset with edgeSlop 20 gives distance 70; at radius 35 the offset
		// becomes 25.
		if (distance > radius) {
			currentX = centerX + (currentX - centerX) * radius / distance;
			currentY = centerY + (currentY - centerY) * radius / distance;
		}
		// might be necessary to ensure onDraw() is always called
		if (view instanceof ViewGroup) {
			// ViewGroups skip onDraw by default, so drawing is switched on here.
			view.setWillNotDraw(false);
		}
		// Once the circle has been drawn, only its bounding square is invalidated.
		if (circleDrawn) {
			view.invalidate((int) (currentX - radius),
					(int) (currentY - radius), (int) (currentX + radius),
					(int) (currentY + radius));
		} else {
			view.invalidate();
		}
	}

	// setter for animator
	@SuppressWarnings("unused")
	public void setAlpha(int a) {
		// Both colors come from the same color and alpha.
		backgroundColor = getCircleColor(color, a);
		circleColor = getBackgroundColor(color, a);
		updatePaintColor();
		// might be necessary to ensure onDraw() is always called
		if (view instanceof ViewGroup) {
			view.setWillNotDraw(false);
		}
		view.invalidate();
	}

	/**
	 * Get a color with the specified alpha applied.
	 * 
	 * @param color
	 *            Source color.
	 * @param alpha
	 *            Alpha to apply to the given color.
	 * @return The given color with the specified alpha.
	 */
	public int withAlpha(int color, int alpha) {
		// Keeps the red, green and blue of color and replaces its alpha; values outside 0–255
		// throw.
		if (alpha < 0 || alpha > 255) {
			throw new IllegalArgumentException("The alpha should be 0 - 255.");
		}
		return Color
				.argb(alpha, Color.red(color), Color.green(color),
						Color.blue(color));
	}
}
