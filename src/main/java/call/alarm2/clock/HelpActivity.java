/*
 * Shows a tutorial of four images, one at a time. buildCreate adds one ImageView per drawable to
 * the linear layout with only the first visible, and the left and right arrows call flipImage,
 * which animates from the current child to its neighbour and then shows or hides each arrow at the
 * ends.
 */
package call.alarm2.clock;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class HelpActivity extends BaseActivity {

	private int[] images = {
			R.drawable.tutorial1,
			R.drawable.tutorial2,
			R.drawable.tutorial3,
			R.drawable.tutorial4
	};
	/**
	 * Index into images and, matching it, into the layout's children.
	 */
	private int currentImageIndex = 0;

	private LinearLayout linearImages;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		buildCreate();
	}


	@Override
	public void buildCreate()
	{
		setContentView(R.layout.help);

		setCommercialsAdMob();

		linearImages = findViewById(R.id.linearLayoutTutorial);

		// Children are added in the order of images, so child i shows images[i]; flipImage relies
		// on this.
		for (int i = 0; i < images.length; i++) {
			ImageView img = new ImageView(this);

			img.setImageDrawable(getResources().getDrawable(images[i]));

			// Set the layout parameters of the ImageView
			ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			
			img.setLayoutParams(param);
			linearImages.addView(img);

			if (i == currentImageIndex) {
				img.setVisibility(View.VISIBLE);
			} else {
				img.setVisibility(View.GONE);
			}
		}

		findViewById(R.id.imageButtonLeftArrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipImage(true);
			}
		});

		findViewById(R.id.imageButtonRightArrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipImage(false);
			}
		});
	}

	/**
	 * Does no bounds check; the index stays within 0..3 only because the arrow leading off an end
	 * is hidden. E.g. going right from 0 gives 1 and shows the left arrow; reaching 3 hides the
	 * right arrow.
	 */
	public void flipImage(boolean left) {

		int nextImage;

		if(left) {
			nextImage = currentImageIndex - 1;
		} else {
			nextImage = currentImageIndex + 1;
		}

		// Get the imageView to set the animation on
		ImageView imageViewOriginal = (ImageView) linearImages
				.getChildAt(currentImageIndex);
		ImageView imageViewFlip = (ImageView) linearImages
				.getChildAt(nextImage);

		
		FlipAnimator fa = new FlipAnimator(imageViewOriginal,
				imageViewFlip, 300, 300);
		linearImages.startAnimation(fa);

		currentImageIndex = nextImage;

		if(currentImageIndex == 0) {
			findViewById(R.id.imageButtonLeftArrow).setVisibility(View.GONE);
		} else {
			findViewById(R.id.imageButtonLeftArrow).setVisibility(View.VISIBLE);	
		}

		if(currentImageIndex == images.length - 1) {
			findViewById(R.id.imageButtonRightArrow).setVisibility(View.GONE);
		} else {
			findViewById(R.id.imageButtonRightArrow).setVisibility(View.VISIBLE);	
		}


	}
}
