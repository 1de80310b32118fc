/*
 * Shows the photos and videos attached to the current bulletin in a grid, and lets the user open
 * one full screen, delete a selection, or add a picture from a file picker. onCreate reads the
 * intent extras, then builds the grid through loadImages. loadImages fills the images list, and
 * positions in the grid adapter index into that list, so item clicks and deletions both rely on
 * it. The picked file comes back through onActivityResult, is scaled and re-encoded as JPEG,
 * written into the app's temp folder under a bulletin-based name, and watermarked. Which bulletin
 * and which file prefix are used depend on the shared SingletonDenuncia and
 * NovaDenTab.TipusButlleti.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.android.SOM_PDA.GPS.LocationService;
import com.android.SOM_PDA.adapters.ImageAdapter;
import com.android.SOM_PDA.beans.MediaFile;
import com.android.SOM_PDA.beans.MediaFileType;
import com.constants.ConstIMG;
import com.utilities.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Per visualitzar i eliminar imatges
 *
 */
public class Image_Galery extends Activity{

	/**
	 * Request code compared in onActivityResult; on a match with RESULT_OK, the returned content
	 * URI is copied into the temp folder by getFileFromCameraResult.
	 */
	private static final int REQUEST_CODE = 6384; //onActivityResult request
	/**
	 * Request code used by showChooser; its result goes to the decode-and-save branch of
	 * onActivityResult.
	 */
	private static final int CHOOSE_FILE_REQUESTCODE = 6565;

	private GridView gallery;
	/**
	 * Media found by the last load, in the same order as the adapter, so a grid position can be
	 * used directly as an index here.
	 */
	private ArrayList<MediaFile> images;
	private Context context;
	/**
	 * Bulletin number from the intent extras; it is only used when isDenRecovery is also true.
	 */
	private String extraButlleti = "";
	private Denuncia denuncia;
	private boolean isAttached = false;
	private boolean isDenRecovery = false;
	private LinearLayout llGaleryEliminar, llGaleryAfegir;
	private TextView tvGaleryNotif;
	private TextView tvGaleryAfegir;
	private ImageButton ibGaleryNotif;
	private String prefix="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zb_greed_view_activity);
		// Must run before initItems, because loadImages reads isDenRecovery and extraButlleti to
		// choose which folder to list.
		getExtras();
		initItems();
		startService(new Intent(this, LocationService.class));
		// A "G" bulletin type selects the grua file prefix; every other type uses the default JPEG
		// prefix.
		if(NovaDenTab.TipusButlleti.equals("G")){
			prefix= ConstIMG.JPEG_FILE_PREFIX_GRUA;
		}else{
			prefix=ConstIMG.JPEG_FILE_PREFIX;
		}
		context = this;
		llGaleryEliminar = (LinearLayout) findViewById(R.id.llGaleryEliminar);
		llGaleryAfegir = (LinearLayout) findViewById(R.id.llGaleryAfegir);
		tvGaleryNotif = (TextView) findViewById(R.id.tvGaleryNotif);
		tvGaleryAfegir = (TextView) findViewById(R.id.tvGaleryAfegir);
		ibGaleryNotif = (ImageButton) findViewById(R.id.ibGaleryNotif);
		// The delete bar starts hidden and appears only once the multi-choice listener sees an
		// item checked.
		llGaleryEliminar.setVisibility(View.GONE);
		llGaleryAfegir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showChooser();
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		isAttached = true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.image_viewer_menu, menu);
		return true;
	}

	/**
	 * Returns the MediaStore DATA column of the first row for the URI, or null when the resolver
	 * gives no cursor.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) return null;
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String s = cursor.getString(column_index);
		cursor.close();
		return s;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			if (data != null) {
				getFileFromCameraResult(data);
			}
		} else if (CHOOSE_FILE_REQUESTCODE == requestCode && data != null){
			Uri uri = data.getData();
			SessionSingleton sessionSingleton = SessionSingleton.getInstance();
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Bitmap foto;
				foto = decodeUri(getApplicationContext(), uri, 700);
				foto.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] img = baos.toByteArray();
				String fotoPath = IniciBBDD.session.getArrelApp_temp()+imgFileName();
				try (FileOutputStream fos = new FileOutputStream(fotoPath)) {
					fos.write( img ) ;
				}

				File foto1= new File(fotoPath);
				Utilities.afegirMarcaAigua(foto1,IniciBBDD.session);
				finish();
			} catch (Exception e) {
				// Any failure while decoding, writing or watermarking is only logged, and the
				// activity stays open.
				Utilities.escriureLog("Image Galery onActivityResult"+e.getMessage(),sessionSingleton.getSession());
			}
		}
	}

	/**
	 * Reads the image size first with inJustDecodeBounds, then decodes again with the largest
	 * power-of-two sample size that keeps both sides at or above requiredSize. For example, a
	 * 3000x2000 image with 700 halves once to 1500x1000; the next halving would give 750x500, and
	 * since 500 < 700 the loop stops, so scale is 2. Returns null if either stream or the decode
	 * fails.
	 */
	public static Bitmap decodeUri(Context c, Uri uri, final int requiredSize) {
		Bitmap bitmap=null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// The stream is opened twice because the first decode consumes it while measuring.
			try (InputStream is = c.getContentResolver().openInputStream(uri)) {
				BitmapFactory.decodeStream(is, null, o);
			}
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			try (InputStream is2 = c.getContentResolver().openInputStream(uri)) {
				bitmap = BitmapFactory.decodeStream(is2, null, o2);
			}
		} catch (Exception e){
			Utilities.escriureLog("",IniciBBDD.session);
		}
		return bitmap;
	}

	/**
	 * Builds prefix + institution code + bulletin number + "_" + HHmmss time + JPG suffix, using
	 * the bulletin held in SingletonDenuncia. Any ".tmp" text is removed from the result.
	 */
	private String imgFileName(){
		String timestamp = new SimpleDateFormat("HHmmss").format(new Date());
		String codInstit = IniciBBDD.institucio.getCodInstit();

		String numDen = SingletonDenuncia.getInstance().getDenuncia().getButlleti();

		String imageFileName="";
		if(NovaDenTab.TipusButlleti.equals("G")){
			imageFileName=ConstIMG.JPEG_FILE_PREFIX_GRUA + codInstit + numDen+"_" + timestamp+ ConstIMG.JPG_FILE_SUFFIX;
		}else{
			imageFileName=ConstIMG.JPEG_FILE_PREFIX + codInstit + numDen+"_" + timestamp+ ConstIMG.JPG_FILE_SUFFIX;
		}
		Log.i("FOTOFILE",imageFileName);
		return imageFileName.replace(".tmp", "");
	}

	private void getExtras(){
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			if(!TextUtils.isEmpty(extras.getString("butlleti"))){
				extraButlleti = extras.getString("butlleti");
			} 
			// Defaults to false when the extra is absent, which makes loadImages list the general
			// temp folder.
			isDenRecovery = extras.getBoolean("isDenRecovery",false);
		}
	}

	private void initItems(){
		gallery =(GridView) findViewById(R.id.galleryGridView);
		// Captured once here; getAllShownImagesPath and getFileFromCameraResult read this copy.
		denuncia = SingletonDenuncia.getInstance().getDenuncia();
		getOverflowMenu();

		loadImages();

		setListEvents();
	}

	private void setListEvents(){
		// The clicked position is used as an index into images, which matches the adapter because
		// both come from the same loadImages call.
		gallery.setOnItemClickListener((parent, clickedView, position, id) -> {
			if(images != null && !images.isEmpty()){
				openFullImage(images.get(position).Name);
			}
		});

		gallery.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {
				try {
					llGaleryEliminar.setVisibility(View.VISIBLE);
					llGaleryAfegir.setVisibility(View.GONE);
					if(gallery.getCheckedItemCount()==1){
						tvGaleryNotif.setText("1 "+getString(R.string.imatge_seleccionada));
					} else {
						tvGaleryNotif.setText(gallery.getCheckedItemCount()+" "+getString(R.string.imatges_seleccionades));
					}
					ibGaleryNotif.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Deletes the file behind every checked position, then reloads the
							// list. Re-applying the current choice mode resets the selection. It
							// shows a toast with the count, or a prompt when nothing was checked
							// and images remain, and closes the gallery once it is empty.
							SparseBooleanArray checked = gallery.getCheckedItemPositions();
							int numDeleted=0;
							for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
								if (checked.get(i) == true) {
									Utilities.deleteFile(new File(images.get(i).Name));
									numDeleted++;
								}
							}
							loadImages();
							int state = gallery.getChoiceMode();
							gallery.setChoiceMode(state);
							if(numDeleted>0){
								Toast.makeText(Image_Galery.this, numDeleted==1?"1 "+getString(R.string.imatge_eliminada):numDeleted+" "+getString(R.string.imatges_eliminades), Toast.LENGTH_LONG).show();
							} else {
								if (gallery.getAdapter().getCount() > 0)
									Toast.makeText(Image_Galery.this,getString(R.string.seleccioni_imatges), Toast.LENGTH_LONG).show();
							}
							llGaleryEliminar.setVisibility(View.GONE);
							llGaleryAfegir.setVisibility(View.VISIBLE);
							if(gallery.getCount()==0)
								finish();
						}
					});

					View itemView = getViewByPosition(position);
					if (checked) {
						if (itemView != null)
							itemView.setBackgroundColor(Color.YELLOW);
					} else {
						if (itemView != null)
							itemView.setBackgroundColor(Color.TRANSPARENT);
					}
				} catch (Exception e) {
					Log.e("ZB_Galery", "onItemCheckedStateChanged: " + e.getLocalizedMessage());
				}
			}

			// For a visible position it returns the live child. For example, if the first visible
			// item is 6 and 4 children are shown, positions 6 to 9 map to child indexes 0 to 3, so
			// 8 gives child 2. Positions outside that range get a freshly built adapter view that
			// is not on screen.
			View getViewByPosition(int pos) {
				try {
					final int firstListItemPosition = gallery.getFirstVisiblePosition();
					final int lastListItemPosition = firstListItemPosition + gallery.getChildCount() - 1;

					if (pos < firstListItemPosition || pos > lastListItemPosition) {
						return gallery.getAdapter().getView(pos, null, gallery);
					} else {
						final int childIndex = pos - firstListItemPosition;
						return gallery.getChildAt(childIndex);
					}
				}catch (Exception e){
					Log.e("ZB_Galery","getViewByPosition: "+e.getLocalizedMessage());
				}
				return null;

			}

			@Override
			public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
				// The action mode consumes every item click and performs no action here; deletion
				// runs from ibGaleryNotif instead.
				return true;
			}

			@Override
			public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
				return true;
			}

			@Override
			public void onDestroyActionMode(android.view.ActionMode mode) {

			}

			@Override
			public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
				return false;
			}
		});
	}

	private void loadImages(){

		images = new ArrayList<MediaFile>();
		// In recovery mode with a bulletin extra, the bulletin's own photo folder is listed;
		// otherwise the shared temp folder is filtered by the current bulletin.
		if(isDenRecovery && !TextUtils.isEmpty(extraButlleti)){
			images = getAllShownImagesPath(extraButlleti);
		} else {
			images = getAllShownImagesPath();
		}
		// A new adapter is set on each load, which also drops the previous check states.
		gallery.setAdapter(new ImageAdapter(this, images));
	}

	private void openFullImage(String fileName){
		try{
			Intent intent = new Intent(this, FullImageActivity.class);
			intent.putExtra("imageName", fileName);
			startActivity(intent);
		}
		catch (Exception e) {}
	}

	/**
	 * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey flag to false, so
	 * the overflow menu button is shown. If the field cannot be reached, the stack trace is
	 * printed and the menu keeps its default behaviour.
	 */
	private void getOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private ArrayList<MediaFile> getAllShownImagesPath() {
		ArrayList<MediaFile> listOfAllFiles = new ArrayList<MediaFile>();
		File mediaFilesDirectory = new File(IniciBBDD.session.getArrelApp_temp());
		// The list comes back in the order listFiles returns it, with no sorting.
		File[] mediaFiles = mediaFilesDirectory.listFiles();
		android.util.Log.d("PDA ZB_galery",mediaFiles.toString());
		String butlleti = SingletonDenuncia.getInstance().getDenuncia().getButlleti();

		// For a "D" bulletin type, the bulletin captured in initItems is used instead of the
		// singleton's current one.
		if (NovaDenTab.TipusButlleti!=null && NovaDenTab.TipusButlleti.equals("D"))
		{
			butlleti = denuncia.getButlleti();
		}

		for (File file : mediaFiles) {
			// Empty files are skipped so that zero-length files do not appear in the grid.
			if(file.length()==0)
				continue;

			// Keeps only files whose path contains the last four characters of the bulletin
			// number; for example, bulletin "00012345" matches any path containing "2345".
			if(file.toString().contains(butlleti.substring(butlleti.length() - 4)))
			{
				MediaFile mediaFile = new MediaFile(file.toString());
				// Size is in whole kilobytes by integer division, so a 1500-byte file reports "1".
				mediaFile.Size = String.valueOf(file.length() / 1024);
				// Paths containing "mp4" become videos with a computed duration; paths containing
				// jpg, jpeg or png become type 1 with duration "0". Any other file is left out.
				if (file.toString().contains("mp4")){
					mediaFile.Type = MediaFileType.VIDEO;
					mediaFile.Duration = Utilities.getMp4DurationByFile(context, file);
					listOfAllFiles.add(mediaFile);
				}
				else if (file.toString().contains("jpg")
						|| file.toString().contains("jpeg") || file.toString().contains("png")) {
					mediaFile.Type = 1;
					mediaFile.Duration = "0";
					listOfAllFiles.add(mediaFile);
				}
			}
		}
		return listOfAllFiles;
	}

	/**
	 * Lists the per-bulletin folder under the session's temp photo root. It returns an empty list
	 * when the folder cannot be listed, and keeps only jpg, jpeg and png files, including empty
	 * ones.
	 */
	private ArrayList<MediaFile> getAllShownImagesPath(String butlleti) {
		ArrayList<MediaFile> listOfAllFiles = new ArrayList<MediaFile>();
		String path = SessionSingleton.getInstance().getSession().getArrelFotosTemp() + butlleti + "/";
		File mediaFilesDirectory = new File(path);
		File[] mediaFiles = mediaFilesDirectory.listFiles();
		if (mediaFiles == null)
			return listOfAllFiles;

		for (File file : mediaFiles) {
			MediaFile mediaFile = new MediaFile(file.toString());
			mediaFile.Size = String.valueOf(file.length() / 1024);
			if (file.toString().contains("jpg")
					|| file.toString().contains("jpeg") || file.toString().contains("png")) {
				mediaFile.Type = 1;
				mediaFile.Duration = "0";
				listOfAllFiles.add(mediaFile);
			}
		}
		return listOfAllFiles;
	}

	public void showChooser() {
		showChooser("*/*");
	}

	public void showChooser(String pFileType) {
		// Use the GET_CONTENT intent
		Intent target = new Intent(Intent.ACTION_GET_CONTENT);
		target.setType(pFileType);
		target.addCategory(Intent.CATEGORY_OPENABLE);
		Intent myfile =  new Intent("com.sec.android.app.myfiles.PICK_DATA");
		myfile.putExtra("CONTENT_TYPE", pFileType); // or use image/* to get all types of images
		myfile.addCategory(Intent.CATEGORY_DEFAULT);

		Intent intent;
		if (getPackageManager().resolveActivity(myfile,0) != null) {
			intent = Intent.createChooser(myfile, "Open file");
			intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{target});
		} else {
			intent = Intent.createChooser(target, "Open file");
		}
		try {
			startActivityForResult(intent, CHOOSE_FILE_REQUESTCODE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Gets the display name of the returned URI and, if it does not end in ".jpg", runs the JPEG
	 * conversion on that name. It then copies the URI content into the temp root under a
	 * bulletin-based name built like imgFileName but from the captured denuncia, decodes it when a
	 * session exists, and reloads the grid.
	 */
	private void getFileFromCameraResult(Intent data) {
		if(data == null)
			return;

		Uri result = data.getData();
		try {
			String strRealPath = getRealFileName(result);

			if (!strRealPath.endsWith(".jpg")){

				Utilities.convertImageToJPEG(strRealPath);
			}

			String timestamp = new SimpleDateFormat("HHmmss").format(new Date());
			String codInstit = IniciBBDD.institucio.getCodInstit();

			String numDen = denuncia.getButlleti();

			String imageFileName="";
			if(NovaDenTab.TipusButlleti.equals("G")){
				imageFileName=ConstIMG.JPEG_FILE_PREFIX_GRUA + codInstit + numDen+"_" + timestamp+ ConstIMG.JPG_FILE_SUFFIX;
			}else{
				imageFileName=ConstIMG.JPEG_FILE_PREFIX + codInstit + numDen+"_" + timestamp+ ConstIMG.JPG_FILE_SUFFIX;
			}
			Utilities.copyFile(result, IniciBBDD.session.getArrelApp_temp(), imageFileName, getApplicationContext());

			String path = IniciBBDD.session.getArrelApp_temp()+imageFileName;
			File toChange = new File(path);

			SessionSingleton sessionSingleton = SessionSingleton.getInstance();
			if(sessionSingleton.hasSession())
				Utilities.decodeFile(toChange,false,sessionSingleton.getSession());

			images = getAllShownImagesPath();
			gallery.setAdapter(new ImageAdapter(this, images));

		} catch (Exception e2) {
			SessionSingleton sessionSingleton = SessionSingleton.getInstance();
			if(sessionSingleton.hasSession())
				Utilities.escriureLog("ZB_Galery:onResult1 = "+e2.getLocalizedMessage(),sessionSingleton.getSession());
			android.util.Log.e("errSOM_PDA: ZB_Galery","onResult1 "+e2.getLocalizedMessage());
		}

	}

	/**
	 * Returns the DISPLAY_NAME column of the first row, which is a display name and not a
	 * filesystem path. It falls back to the URI's path only when the resolver returns no cursor.
	 */
	private String getRealFileName(Uri uri) {
		String filename="";
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (null == cursor) {
			filename = uri.getPath();
		} else {
			// Get the user-friendly display-name.
			Log.i("debug", "uri google drive "+ DocumentsContract.getDocumentId(uri));
			cursor.moveToFirst();
			int id_name = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			int id_size = cursor.getColumnIndex(OpenableColumns.SIZE);
			filename = cursor.getString(id_name);
			cursor.close();
		}
		return filename;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Same deletion as the delete bar handler, but it leaves the bar visibility alone and
			// does not close an emptied gallery.
			case R.id.iv_menu_delete:
				SparseBooleanArray checked = gallery.getCheckedItemPositions();
				int numDeleted=0;
				for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
					if (checked.get(i) == true) {
						Utilities.deleteFile(new File(images.get(i).Name));
						numDeleted++;
					}
				}

				loadImages();
				int state = gallery.getChoiceMode();
				gallery.setChoiceMode(state);
				if(numDeleted>0){
					Toast.makeText(this, numDeleted==1?"1 "+getString(R.string.imatge_eliminada):numDeleted+" "+getString(R.string.imatges_eliminades), Toast.LENGTH_LONG).show();
				} else {
					if (gallery.getAdapter().getCount() > 0)
						Toast.makeText(this,getString(R.string.seleccioni_imatges), Toast.LENGTH_LONG).show();
				}
				return true;
			case R.id.iv_menu_photo:
				showChooser();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
