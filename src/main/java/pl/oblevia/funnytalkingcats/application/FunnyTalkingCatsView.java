/*
 * Plays the cat animations by loading each frame's cached bitmap from the app's private files and
 * stretching it over the whole view. Every frame is shown by showFrame, which, while the loop is
 * running, posts frameRunner after that frame's delay; frameRunner calls nextFrame, which calls
 * showFrame again, so the loop lives on this view's Handler. changeAnimation is the single place
 * where the animation switches: it resets the frame, tells the listener and restarts the loop.
 * When a one-shot animation ends, the advert listener is told before the idle loop resumes.
 */
package pl.oblevia.funnytalkingcats.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import pl.oblevia.funnytalkingcats.conf.Consts;

/**
 * Plays the cat's frame animations from the cached "_N.jpg" files. Animation 0 is the idle loop;
 * buttons 1 to 6 play animations 7 to 12 once, then the idle loop comes back.
 */
public class FunnyTalkingCatsView extends View {

	public interface OnAnimationChangedListener {
		void OnAnimationChanged(int animationNumber);
	}

	public interface OnShowAdvListener {
		void OnShowAdv(int animationNumber);
	}

	/**
	 * Index into both Consts.catsAnimationFrames and Consts.catsAnimationTimes, so it must stay
	 * between 0 and 12; it is package-visible and the tests read it.
	 */
	int currentAnimation = 0;
	/**
	 * Index into the current animation's row in both tables; changeAnimation resets it to 0 before
	 * the new row is read.
	 */
	private int currentFrame = 0;
	/**
	 * When false, showFrame still draws but posts nothing, so the loop stops after the current
	 * frame.
	 */
	private boolean running = false;
	private Bitmap frameBitmap;
	private final Rect dst = new Rect();
	private final Handler frameHandler = new Handler();
	private OnAnimationChangedListener onAnimationChangedListener;
	private OnShowAdvListener onShowAdvListener;

	private final Runnable frameRunner = new Runnable() {
		@Override
		public void run() {
			nextFrame();
		}
	};

	public FunnyTalkingCatsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnAnimationChangedListener(OnAnimationChangedListener listener) {
		onAnimationChangedListener = listener;
	}

	public void setOnShowAdvListener(OnShowAdvListener listener) {
		onShowAdvListener = listener;
	}

	/**
	 * Maps a button to an animation by adding 6, e.g. button 3 gives animation 9; button 9 returns
	 * to the idle loop, and any other value is ignored.
	 */
	public void onButtonPressed(int button) {
		if (button >= 1 && button <= 6) {
			changeAnimation(button + 6);
		} else if (button == 9) {
			changeAnimation(0);
		}
	}

	/** 0 runs the frame loop, 1 stops it. */
	public void onVisibilityChanged(int visibility) {
		// Drops a pending frame first, so that switching on twice never leaves two posting chains
		// that would double the frame rate; any value other than 0 stops the loop.
		frameHandler.removeCallbacks(frameRunner);
		running = visibility == 0;
		if (running) {
			showFrame();
		}
	}

	private void changeAnimation(int animation) {
		currentAnimation = animation;
		currentFrame = 0;
		if (onAnimationChangedListener != null) {
			onAnimationChangedListener.OnAnimationChanged(animation);
		}
		// Cancels the old animation's pending frame, so its runner cannot advance the new
		// animation early.
		frameHandler.removeCallbacks(frameRunner);
		showFrame();
	}

	private void nextFrame() {
		// Advances until the last index, e.g. animation 9 ({5, 6, 5}) shows indices 0, 1 and 2,
		// then takes one of the branches below.
		if (currentFrame < Consts.catsAnimationFrames[currentAnimation].length - 1) {
			currentFrame++;
			showFrame();
		} else if (currentAnimation >= 7 && currentAnimation <= 12) {
			if (onShowAdvListener != null) {
				onShowAdvListener.OnShowAdv(currentAnimation);
			}
			changeAnimation(0);
		} else {
			// Animations 0 to 6 wrap back to their first frame and loop without end.
			currentFrame = 0;
			showFrame();
		}
	}

	private void showFrame() {
		// The table gives the file number, e.g. animation 9, frame 1 maps to 6 and so to "_6.jpg";
		// Locale.US keeps the digits ASCII so the name matches the cached file.
		String name = String.format(Locale.US, "_%d.jpg", Consts.catsAnimationFrames[currentAnimation][currentFrame]);
		try {
			// The frames are read from private storage, where the launcher cached them, not from
			// the assets. If reading fails, the previous bitmap stays on screen and the loop still
			// goes on.
			InputStream input = getContext().openFileInput(name);
			frameBitmap = BitmapFactory.decodeStream(input);
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		invalidate();
		// Only the running loop schedules a next frame, so changing animation while stopped shows
		// the first frame and then waits.
		if (running) {
			// The delay belongs to the frame just shown, e.g. 300 ms for every frame of animations
			// 7 to 12.
			frameHandler.postDelayed(frameRunner, Consts.catsAnimationTimes[currentAnimation][currentFrame]);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frameBitmap != null) {
			// A null source rectangle draws the whole bitmap, scaled to fill the view's current
			// size.
			dst.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(frameBitmap, null, dst, null);
		}
	}
}
