/*
 * Custom view on which a signature is drawn with a finger and then saved as an image file. Touch
 * events build a single Path that onDraw paints over the view's background. Saving takes the
 * view's drawing cache, which includes that background, scales it to 280x280 and writes it to the
 * session's signature folder. setIsTouched(false) locks drawing while a restored signature is
 * shown as the background. After 20 move events it publishes 1 on mObservable, so a subscriber
 * learns that enough has been drawn.
 */
package com.android.SOM_PDA.signaturaDigital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.SOM_PDA.IniciBBDD;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.io.FileOutputStream;

public class CanvasView extends View {

	private Canvas mCanvas;
	private Path mPath;
	private Paint mPaint;
	/**
	 * Minimum movement in pixels, on either axis, before a new curve segment is added; smaller
	 * moves are ignored.
	 */
	private static final float TOLERANCE = 5;
	private float mX, mY;
	public Bitmap mBitmap;
	private Bitmap empty_bitmap;
	public boolean is_drawed = false;
	Context context;
	private Boolean is_touched = true;

	private Integer VARIABLE_TO_OBSERVE = 0;
	private Integer counterChangeVariableMotion = 0;


	/**
	 * PublishSubject delivers onNext on the calling thread, so subscribers run inside touch
	 * handling.
	 */
	Subject<Integer> mObservable = PublishSubject.create();

	public Integer getVARIABLE_TO_OBSERVE() {
		return VARIABLE_TO_OBSERVE;
	}

	public void setVARIABLE_TO_OBSERVE(Integer variable_to_observe){
		this.VARIABLE_TO_OBSERVE = variable_to_observe;
	}


	public int width;
	public int height;

	public CanvasView(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		
		// we set a new Path
		mPath = new Path();
		
		// and we set a new Paint with the desired attributes
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xff000000);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeWidth(4f);		

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);

		this.width = w;
		this.height = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(mPath, mPaint);        
	}

	public void changeVariable(){

		// The counter grows on every move, even while the value is already 1; once the value is
		// set back to 0, the next call emits at once if 20 or more moves have piled up.
		counterChangeVariableMotion++;

		if(VARIABLE_TO_OBSERVE!=1){
			if(counterChangeVariableMotion >= 20){
				VARIABLE_TO_OBSERVE = 1;
				counterChangeVariableMotion = 0;
				mObservable.onNext(VARIABLE_TO_OBSERVE);
			}
		}


	}

	public Bitmap getEmptyBitmap(){
		this.setDrawingCacheEnabled(true);
		this.setBackgroundColor(Color.WHITE);
		this.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

		Bitmap bitmap = this.getDrawingCache();		

		return bitmap;
	}
	
	private void startTouch(float x, float y) {
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}
	private void moveTouch(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOLERANCE || dy >= TOLERANCE) {
			// The control point is the previous point and the end is the midpoint, which smooths
			// the line: going from (10,10) to (20,14) adds quadTo(10,10,15,12), while a move to
			// (12,11) is skipped because both deltas are below 5.
			mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
			mX = x;
			mY = y;
		}
	}

	public void clearCanvas(){
		mPath.reset();

		invalidate();
	}
	
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Each axis is scaled separately, so the aspect ratio is not kept: 560x420 to 280x280
		// gives factors 0.5 and about 0.667.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		return resizedBitmap;
	}

	public Bitmap checkBitmap(View view){

		this.setDrawingCacheEnabled(true);

		Bitmap bitmap = this.getDrawingCache();
		return bitmap;

	}

	public boolean guardarSignatura(String name,String butlleti)
	{
		this.setDrawingCacheEnabled(true);
		this.setBackgroundColor(Color.WHITE);
		this.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		
		Bitmap screenView = this.getDrawingCache();

		screenView = getResizedBitmap(screenView, 280, 280);
		
		File barcodeScreen = null;
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The file name is the root folder, then name, then butlleti, then ".png", with no
		// separators added.
		barcodeScreen = new File (IniciBBDD.session.getArrelApp_firmas()+name+butlleti+".png");

		try
		{
			if (barcodeScreen.exists()){
				barcodeScreen.delete();
			}
			
			// Every agent-2 signature file, including one saved under another agent code, is
			// removed so that only the new one remains.
			if(name.contains("Agent2")){
				deletePerPatron("Agent2");
			}

			barcodeScreen.createNewFile();
			FileOutputStream fos = new FileOutputStream(barcodeScreen);
			screenView.compress(Bitmap.CompressFormat.JPEG, 20, fos);
			fos.flush();
			fos.close();
			// Dropping the cache and starting a new Path makes the next save capture a fresh
			// image.
			this.destroyDrawingCache();
			mPath = new Path(); 

			return true;


		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	public void deletePerPatron(String patron)
	{
		File path = new File(IniciBBDD.session.getArrelApp_firmas());
		File[] files = path.listFiles();

		if(files==null || files.length==0) return;

		for (int i = 0; i < files.length; i++)
		{

			// Matching is by substring, so a pattern deletes every file whose name contains it.
			if(files[i].getName().contains(patron)){
				files[i].delete();
			}


		}
	}

	public boolean guardarSignatura(View view, String name, String butlleti)
	{
		return guardarSignatura(name, butlleti);
	}

	private void upTouch() {
		mPath.lineTo(mX, mY);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//Aquesta variable Vull que sigui false quan no toco i cridi algun metode perquè sigui true,i no pugui esborrar amb el
		//deletePerPatron al assignar-li el fons.
		if(!is_touched){
			// Returning false at ACTION_DOWN means the view receives no further events of that
			// gesture, so nothing is drawn.
			return false;
		}

		float x = event.getX();
		float y = event.getY();		

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			moveTouch(x, y);
			invalidate();
			changeVariable();
			// Only a move marks the canvas as drawn; a tap alone does not, so the activity will
			// not save it.
			is_drawed = true;
			break;
		case MotionEvent.ACTION_UP:
			upTouch();
			invalidate();
			break;
		}
		return true;
	}

	public void drawColor(int color, PorterDuff.Mode redraw) {
		if(mCanvas != null)
		mCanvas.drawColor(color, redraw);
	}
	
	public void isDrawingCacheEnabled(boolean set){
		setDrawingCacheEnabled(set);
	}
	
	public void setIsTouched(Boolean is_t){
		this.is_touched = is_t;
	}

}
