/*
 * Runs a live wallpaper that plays a frame animation decoded from JPEG files in app-private
 * storage, with an optional per-animation sound from assets. The engine reads the background index
 * and sound settings from default shared preferences. While the "FIRSTRUN" flag is true it starts
 * the launcher activity instead of drawing, and it begins drawing once a later visibility change
 * finds that flag false. A Handler drives the loop: each draw paints the bitmap decoded earlier,
 * advances the frame index, decodes the next frame and reposts itself after that frame's delay
 * minus the decode time. Hiding the wallpaper or losing the surface removes pending draws and
 * releases the player.
 */
package pl.oblevia.funnytalkingcats.wallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

import pl.oblevia.funnytalkingcats.R;
import pl.oblevia.funnytalkingcats.application.FunnyTalkingCatsActivity;
import pl.oblevia.funnytalkingcats.application.LauncherActivity;
import pl.oblevia.funnytalkingcats.conf.Consts;

public class FunnyTalkingCatsWallpaperService extends WallpaperService{

	/**
	 * Holds the engine most recently created; each onCreateEngine call replaces it.
	 */
	private FunnyTalkingCatsWallpapperEngine _engine;

	public Engine onCreateEngine() {
		_engine = new FunnyTalkingCatsWallpapperEngine();
		return _engine;
	}

	public class FunnyTalkingCatsWallpapperEngine extends Engine implements GestureOverlayView.OnGestureListener{
		/**
		 * Bound to the looper of the thread that constructs the engine, so draw runnables run on
		 * that thread one at a time.
		 */
		private final Handler drawHandler = new Handler();

		/**
		 * If draw throws before it reposts, the exception is printed and no further frame is
		 * scheduled until the next visibility change posts this runner again.
		 */
		private final Runnable drawRunner = new Runnable() {
			public void run() {
				if(filesOnDevice){
					try {
						draw();
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}};

			/**
			 * Shows the pending-files message at 0% through drawProgress, which also cancels any
			 * scheduled animation frame.
			 */
			private final Runnable drawStartDownloadRunner = new Runnable() {
				public void run() {
					try {
						drawProgress(getString(R.string.app_files_scaleandcrop_pending),0);
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}};


				private GestureDetector gestureDetector;
				private boolean visible = true;
				/**
				 * Set true in onCreate when this is not the first run, or when the engine is shown
				 * once the launcher has stored the first-run flag as false. Drawing and double
				 * taps do nothing until then.
				 */
				private Boolean filesOnDevice = false;

				private int screenWidth;
				private int screenHeight;

				/**
				 * Column into the current animation's rows of Consts.wallpaperAnimationFrames and
				 * wallpaperAnimationTimes; it must stay below that row's length.
				 */
				private int currentFrame = 0;
				/**
				 * Row index into the Consts animation tables, parsed from the "select_background"
				 * string.
				 */
				private int currentAnimation=0;

				private MediaPlayer mp;

				private String background="0";

				private Paint paint = new Paint(); 

				private Bitmap animationBitmap=null;


				private Boolean soundOn=false;

				/**
				 * Player volume in the range 0 to 1, taken from the "volume" percentage
				 * preference, or 0 when sound is off.
				 */
				private float volume=0.5f;

				Boolean isFirstRun=true;

				public  FunnyTalkingCatsWallpapperEngine() {

					SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(FunnyTalkingCatsWallpaperService.this);
					this.background=prefs.getString("select_background", "0");
					// With the default "0" this selects animation row 0.
					this.currentAnimation=Integer.valueOf(background);

					this.soundOn=prefs.getBoolean("sound_checkbox_pref", false);
					if(soundOn){
						int volumeVal=prefs.getInt("volume", 50);
						// Converts a percentage to a player volume, for example 75 becomes 0.75.
						volume=0.01f*volumeVal;
					}else{
						volume=0f;
					}
					this.isFirstRun=prefs.getBoolean("FIRSTRUN", true);

					// Stroke settings set here; drawProgress switches the style to FILL before
					// drawing text.
					paint.setAntiAlias(true);
					paint.setColor(Color.argb(128,128, 255, 255));
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeJoin(Paint.Join.ROUND);
					paint.setStrokeWidth(10);
				}

				@Override
				public void onCreate(SurfaceHolder surfaceHolder) {
					super.onCreate(surfaceHolder);
					try{
						// On first run only the launcher is started, and filesOnDevice stays
						// false, so drawing and double taps do nothing until onVisibilityChanged
						// sees the flag cleared.
						if(isFirstRun ){
							Intent launchAppIntent=new Intent(getApplicationContext(),LauncherActivity.class);
							launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(launchAppIntent);
						}else{
							filesOnDevice=true;
							// Decodes frame 0 of the chosen animation so the first draw has a
							// bitmap to show.
							prepareBitmap();
						}

						gestureDetector=new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
							@Override
							public boolean onSingleTapConfirmed(MotionEvent e) {
								return super.onSingleTapConfirmed(e);
							}

							@Override
							public boolean onDoubleTap(MotionEvent e) {
								// Double taps are ignored until the frame files are marked as
								// present.
								if (filesOnDevice) {
									FunnyTalkingCatsWallpapperEngine.this.proccessDoubleTap((int)e.getX(), (int)e.getY(), e.getAction());
								}
								return false;
							}
						});					
						setTouchEventsEnabled(true);
					}
					catch (IOException e) { 
						e.printStackTrace();
					} catch(Exception e){

					}
				}

				@Override
				public void onDestroy() {
					super.onDestroy();
				}

				/**
				 * Builds a file name "_<n>.jpg" from the frame table entry at currentAnimation and
				 * currentFrame, for example "_12.jpg" for entry 12. It opens that file from
				 * app-private storage and decodes it into animationBitmap. If opening fails, the
				 * previous bitmap is kept. It returns the elapsed milliseconds so draw can shorten
				 * the next delay by the decode time.
				 */
				private long prepareBitmap() throws IOException{
					long milisStart=Calendar.getInstance().getTimeInMillis();
					InputStream input = null;
					try{
						String currentBackgroundPath=String.format(Locale.getDefault(), "_%d.jpg",Consts.wallpaperAnimationFrames[currentAnimation][currentFrame]);
						if(currentBackgroundPath!=null && currentBackgroundPath.length()>0){
							input = FunnyTalkingCatsWallpaperService.this.openFileInput(currentBackgroundPath);

							animationBitmap =  BitmapFactory.decodeStream(input); 
						}
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						if(input!=null)
							try {
								input.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
					}
					long milisEnd=Calendar.getInstance().getTimeInMillis();
					return milisEnd-milisStart;
				}


				@Override
				public void onVisibilityChanged(boolean visible) {
					try{
						this.visible = visible;
						if (visible) {
							// The draw is posted before the preferences are reloaded, but it runs
							// later on the handler and so sees the updated animation index;
							// currentFrame was reset to 0 when the wallpaper was hidden, so it is
							// in range for a newly chosen row.
							drawHandler.post(drawRunner);

							final SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(FunnyTalkingCatsWallpaperService.this);	
							this.background=prefs.getString("select_background", "0");
							this.currentAnimation=Integer.valueOf(background);
							// Detects that the launcher has cleared the first-run flag and starts
							// the animation from the current frame.
							if(!filesOnDevice && !prefs.getBoolean("FIRSTRUN", true)){
								filesOnDevice=true;
								prepareBitmap();
							}
							setUpSound(prefs);
						} else {
							// Restarts the next showing from frame 0 and stops both the frame loop
							// and the sound while hidden.
							this.currentFrame=0;
							drawHandler.removeCallbacks(drawRunner);						
							if(mp!=null){
								mp.release();
								mp=null;
							}
						}

					}catch(Exception e)
					{}
				}

				/**
				 * Maps animation indexes 0 to 5 to one sound asset each and creates a prepared
				 * player for it; any other index leaves the player as it is. With sound off, the
				 * volume drops to 0 and any player is released.
				 */
				public void setUpSound(final SharedPreferences prefs) {
					this.soundOn=prefs.getBoolean("sound_checkbox_pref", false);
					if(soundOn){
						int volumeVal=prefs.getInt("volume", 50);
						volume=0.01f*volumeVal;
						switch (currentAnimation) {
						case 0:
							createPlayer("dzwiek35.mp3",0);
							break;
						case 1:
							createPlayer("dzwiek36.mp3",0);
							break;

						case 2:
							createPlayer("dzwiek37.mp3",0);
							break;
						case 3:
							createPlayer("dzwiek38.mp3",0);
							break;
						case 4:
							createPlayer("dzwiek39.mp3",0);
							break;
						case 5:
							createPlayer("dzwiek40.mp3",0);
							break;
						default:
							break;
						}
					}else{
						volume=0f;
						if(mp!=null){
							mp.release();
							mp=null;
						}
					}

				}

				@Override
				public void onSurfaceDestroyed(SurfaceHolder holder) {
					super.onSurfaceDestroyed(holder);
					// Marking the engine invisible stops draw from scheduling another frame after
					// the surface is gone.
					this.visible = false;
					drawHandler.removeCallbacks(drawRunner);
					if(mp!=null){
						mp.release();
						mp=null;
					}
				}


				@Override
				public void onSurfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {
					// The stored size sets the bitmap destination rectangle and the text positions
					// in drawProgress.
					this.screenWidth = width;
					this.screenHeight = height;
					super.onSurfaceChanged(holder, format, width, height);
				}

				private void draw() {
					draw(true);
				}                     

				/**
				 * shownFrame is captured before drawPattern advances currentFrame, so the delay
				 * used is the one for the frame just displayed. For example, a 100 ms frame time
				 * with a 30 ms decode reposts after 70 ms, and a 120 ms decode reposts after 0 ms.
				 */
				private void draw(boolean withNext) { 
					if(filesOnDevice){
						SurfaceHolder holder = getSurfaceHolder();
						Canvas canvas = null;
						// Clears any pending run so that only one frame loop is ever scheduled.
						drawHandler.removeCallbacks(drawRunner); 
						long timePrepare=0; 
						int shownFrame=currentFrame;
						Log.e("Anim-frame: ",currentAnimation+"-"+currentFrame+"   "+Consts.wallpaperAnimationFrames[currentAnimation][currentFrame]+"   "+Consts.wallpaperAnimationTimes[currentAnimation][currentFrame]);
						try {
							canvas = holder.lockCanvas(); 
							timePrepare =drawPattern(canvas);
						} finally { 
							if (canvas != null) {
								holder.unlockCanvasAndPost(canvas);
							}
						} 

						if (this.visible && withNext) {
							int timeToPause=Consts.wallpaperAnimationTimes[currentAnimation][shownFrame];
							drawHandler.postDelayed(drawRunner, timeToPause>timePrepare ? timeToPause-timePrepare:0);
						}
					}
				}

				/**
				 * Clears the surface, then draws the percentage in 100-pixel text with its top at
				 * a quarter of the height and the message in 20-pixel text with its bottom at half
				 * the height. It also cancels the pending animation frame.
				 */
				private void drawProgress(Object info,Integer progress)
				{
					if(visible){
						SurfaceHolder holder = getSurfaceHolder();
						if(holder!=null){
							Canvas canvas = null;
							drawHandler.removeCallbacks(drawRunner);

							try {
								canvas = holder.lockCanvas();
								paint.setStyle(Paint.Style.FILL);
								paint.setAntiAlias(true);
								canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
								final String infoMessage=info.toString();

								paint.setTextSize(100);
								drawHvAlignedText(canvas, screenWidth/2, screenHeight/4,
										progress+"%", paint, Paint.Align.CENTER, TextVertAlign.Top);
								paint.setTextSize(20);

								drawHvAlignedText(canvas, screenWidth/2, screenHeight/2,
										infoMessage, paint, Paint.Align.CENTER, TextVertAlign.Bottom);

							}	catch(Exception e)
							{
							} 
							finally { 
								if (canvas != null) {
									holder.unlockCanvasAndPost(canvas);
								}
							} 
						}

					}
				}

				@Override
				public Bundle onCommand(String action, int x, int y, int z,
						Bundle extras, boolean resultRequested) {
					// Tap commands go to proccessTap; the result still comes from the superclass.
					if (action.equals("android.wallpaper.tap")) {
						proccessTap(x, y);
					}
					return super.onCommand(action, x, y, z, extras, resultRequested);
				}

				private void proccessTap(int x, int y){
					if(!isVisible()){
					}

				}

				private void proccessDoubleTap(int x, int y,int action){
					// Only the preview instance opens the main activity on a double tap.
					if(isPreview())
					{
						Intent launchAppIntent=new Intent(FunnyTalkingCatsWallpaperService.this,FunnyTalkingCatsActivity.class);
						launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						FunnyTalkingCatsWallpaperService.this.startActivity(launchAppIntent);
					}
				}

				@Override
				public void onTouchEvent(MotionEvent event) {
					// Touches are forwarded to the gesture detector only while the wallpaper is
					// visible.
					if(isVisible()){
						gestureDetector.onTouchEvent(event);
					}
				} 

				/**
				 * Paints the bitmap decoded on the previous step, then advances the frame index
				 * with wrap-around, so with 4 frames index 3 goes back to 0. It then decodes the
				 * new frame and returns the decode time. The player is started whenever it is not
				 * playing, so the sound restarts after it ends for as long as frames are drawn.
				 */
				private long drawPattern(Canvas canvas) { 
					Bitmap bitmap=animationBitmap;


					if(currentFrame<Consts.wallpaperAnimationFrames[currentAnimation].length-1){
						currentFrame++;
					}
					else{
						currentFrame=0; 				
					}

					// The bitmap is stretched to fill the whole surface regardless of its aspect
					// ratio.
					Rect dst = new Rect(0, 0, screenWidth, screenHeight);

					if(bitmap!=null && canvas!=null)
						canvas.drawBitmap(bitmap,null, dst, null);
					if(mp!=null && !mp.isPlaying()){
						mp.start();
					}
					long time=0;
					try {
						time = prepareBitmap();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return time;
				}
				/**
				 * Returns a bitmap rotated by angle degrees with filtering enabled.
				 */
				public Bitmap RotateBitmap(Bitmap source, float angle)
				{
					Matrix matrix = new Matrix();
					matrix.postRotate(angle);
					return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true); 


				}

				/**
				 * Replaces mp with a new player and configures it only when the asset opens and
				 * sound is on. prepare runs synchronously here; playback begins later, when
				 * drawPattern finds the player idle.
				 */
				public void createPlayer(String filename,int startDelayMillis){

					try{
						mp=null;
						mp=new MediaPlayer();
						AssetFileDescriptor afd=FunnyTalkingCatsWallpaperService.this.getApplicationContext().getAssets().openFd(filename);
						if(mp!=null && afd!=null && soundOn && !mp.isPlaying()){

							mp.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
							afd.close();	
							mp.setVolume(volume, volume); 
							Log.e("Prepare","prepare");
							mp.prepare();
						}

					}catch (IOException e) {
						e.printStackTrace();
					}
				}

				/**
				 * The text bounds are relative to the baseline, so r.top is negative. Top puts the
				 * glyph tops at ty, Middle centres the text on ty, and Bottom puts the glyph
				 * bottoms at ty. For example, with top -70 and bottom 20, Top sets the baseline to
				 * ty+70 and Bottom sets it to ty-20.
				 */
				private void drawHvAlignedText(Canvas c, float tx, float ty, String text, Paint p, Paint.Align ha, TextVertAlign va)
				{
					p.setTextAlign(ha);
					Rect r = new Rect();
					p.getTextBounds(text, 0, text.length(), r);

					float x = tx;
					float y = ty;

					switch (va)
					{
					case Top:
						y = ty - r.top;
						break;
					case Middle:
						y = ty - r.top - r.height() / 2;
						break;
					case Bottom:
						y = ty - ( r.height() + r.top );
						break;
					default:
						break;
					}

					c.drawText(text, x, y, p);
				}

				/**
				 * The GestureOverlayView callbacks are left empty; touches reach the engine
				 * through onTouchEvent and the GestureDetector instead.
				 */
				@Override
				public void onGesture(GestureOverlayView overlay, MotionEvent event) {

				}

				@Override
				public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {

				}

				@Override
				public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {

				}

				@Override
				public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {

				}
			}
}
