/*
 * Animates a rotation about the Y axis of the view it is applied to, over 500 ms, easing in and
 * out. At the midpoint it hands visibility from fromView to toView, once. On each frame,
 * applyTransformation builds the rotation with a Camera and centres it on the given point.
 */
package call.alarm2.clock;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Turns a view about its vertical axis from one image to the other: halfway, when the view is
 * edge-on, the first image is hidden and the second shown.
 */
public class FlipAnimator extends Animation {

	private static final int DURATION = 500;

	private final ImageView fromView;
	private final ImageView toView;
	private final float centerX;
	private final float centerY;
	private final Camera camera = new Camera();
	private boolean swapped = false;

	public FlipAnimator(ImageView fromView, ImageView toView, int centerX, int centerY) {
		this.fromView = fromView;
		this.toView = toView;
		this.centerX = centerX;
		this.centerY = centerY;
		setDuration(DURATION);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// For example, at 0.25 the angle is 45, and at 0.75 it is 135 - 180 = -45. The view turns
		// from 0 to 90 degrees, then from -90 back to 0.
		float degrees = 180f * interpolatedTime;

		if (interpolatedTime >= 0.5f) {
			// The second half turns the new image in from edge-on, so it is not mirrored
			degrees -= 180f;
			if (!swapped) {
				swapped = true;
				fromView.setVisibility(View.GONE);
				toView.setVisibility(View.VISIBLE);
			}
		}

		Matrix matrix = t.getMatrix();
		// save and restore stop the Camera's rotation from building up from frame to frame.
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the centre to the origin before the rotation and back after it turns the view
		// about centerX, centerY instead of its top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
