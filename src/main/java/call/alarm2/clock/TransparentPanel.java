/*
 * Paints its own rounded background and outline beneath its children every time they are drawn, so
 * the layout needs no background drawable.
 */
package call.alarm2.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The code popup: a LinearLayout drawn on a see-through dark panel with a light border.
 */
public class TransparentPanel extends LinearLayout {

	private final Paint inner = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TransparentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An alpha of 200 out of 255 leaves the dark grey about one fifth see-through.
		inner.setARGB(200, 40, 40, 40);
		border.setARGB(255, 255, 255, 255);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(2);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(rect, 5, 5, inner);
		canvas.drawRoundRect(rect, 5, 5, border);
		// Drawing before super.dispatchDraw keeps the children on top of the panel. dispatchDraw
		// is used because it runs even when a layout skips onDraw.
		super.dispatchDraw(canvas);
	}
}
