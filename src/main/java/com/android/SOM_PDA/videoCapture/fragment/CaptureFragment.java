/*
 * Records video through the Camera2 base class and decides whether to show a no-microphone icon.
 * onViewCreated wires the record button to onCameraControlClick, which swaps the button icon and
 * starts or stops recording through the base class. getVideoFile and getTextureResource are
 * overrides that supply the output file and the preview view id. Audio state is shared through
 * singletons: each onResume checks the stored denial flag and the RECORD_AUDIO permission, writes
 * the result to the institution and sets the icon again.
 */
package com.android.SOM_PDA.videoCapture.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.PermissionChecker;

import com.SessionSingleton;
import com.SingletonDenuncia;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.videoCapture.utils.Camera2Listener;

import java.io.File;
import java.util.Date;

/**
 * Camera2 video capture
 * 功能：打开相机，拍摄视频</br>
 */

public class CaptureFragment extends Camera2VideoCapture implements Camera2Listener {

    /**
     * Set in onViewCreated and read on each onResume; the fragment lifecycle runs onViewCreated
     * first, so it is not null when checkAudioPermissions uses it.
     */
    ImageView iv_camera_nomicrofon;

    /**
     * Kept public and empty because the framework recreates fragments through the no-argument
     * constructor, for example after a configuration change.
     */
    public CaptureFragment() {

    }



    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setRationaleMessage("Hey man, we need to use your camera please!");
    }

    @Override
    public void onResume() {
        // Checked on every resume so that a permission changed in system settings while the
        // fragment was paused shows up in the icon and in the institution flag.
        super.onResume();

        //获取麦克风权限
        checkAudioPermissions();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_capture, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        iv_camera_nomicrofon = view.findViewById(R.id.iv_camera_nomicrofon);

        //obtenemos el icono de camara_gravar
        final ImageView view_control = view.findViewById(R.id.camera_control);

        view_control.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onCameraControlClick((ImageView)view);
            }
        });

        // This sets only the first visibility: onResume runs after onViewCreated and sets the icon
        // again from the permission check.
        if(SingletonInstitucion.getInstance().getInstitucio().getIsGrabAudio()){

            iv_camera_nomicrofon.setVisibility(View.GONE);
        }else{

            iv_camera_nomicrofon.setVisibility(View.VISIBLE);
        }

       // --GRAVAR AUDIO ----
         iv_camera_nomicrofon.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 String mensaje =
                 getResources().getString(R.string.cf_enable_audio);
                 String mensajelargo =
                 getResources().getString(R.string.cf_enable_audio_message);
                 String btn_ok =
                 getResources().getString(R.string.cf_btn_settings_name);

                 SharedPreferences settings = getActivity().getSharedPreferences("AUDIO_DENIDED_APP_OP", android.content.Context.MODE_PRIVATE);
                 settings.getBoolean("AUDIO_DENIDED_APP_OP",false);

                 // the dialog always reports the audio as denied
                 btn_ok = "Ok";
                 mensaje = getResources().getString(R.string.cf_audio_denegado);
                 mensajelargo =
                         getResources().getString(R.string.cf_audio_denegado_message);

                 AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                 dialog.setTitle(mensaje);
                 dialog.setMessage(mensajelargo);

                 // Copied to a final local because the anonymous listener can only capture final
                 // or effectively final variables.
                 String finalBtn_ok = btn_ok;
                 dialog.setPositiveButton(btn_ok, new DialogInterface.OnClickListener() {

                     public void onClick(DialogInterface dialog, int which) {
                         //Obtenemos el botón aceptar
                         String selectedText = finalBtn_ok;
                         boolean isIgual = false;
                         if(selectedText.equals("Ok")){
                             isIgual = true;
                         }
                         //Si selecciona Ok se cierra el alert
                         if ( isIgual ) {

                             dialog.cancel();

                         } else {

                             Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                     .setData(Uri.parse("package:" + getActivity().getPackageName()));
                             startActivity(settingsIntent);

                         }
                     }
                 });
                 dialog.show();
             }
         });
     }

    /**
     * The file is named butlleti + "_" + the epoch millis + ".mp4", under the session temp root.
     * For example, millis 123456789 gives "<butlleti>_123456789.mp4".
     */
    @Override
    public File getVideoFile(Context context) {

        File vv  = null;
        // Any exception in the try falls through to the fallback file, such as a null denuncia or
        // session from the singletons or an IOException from createNewFile.
        try{

            String butlleti = SingletonDenuncia.getInstance().getDenuncia().getButlleti();

            String timeInMilis = String.valueOf(new Date().getTime());

            // The full millis, so a later recording of the same butlleti gets its own name.
            String stamp = timeInMilis;


            Log.d("TEST","File stamp: "+stamp);


            // The root string is joined without a separator, so getArrelAppTemp must already end
            // with one for the file to land inside that folder rather than beside it.
            vv = new File(SessionSingleton.getInstance().getSession().getArrelAppTemp()+butlleti+"_"+stamp+".mp4");
            // createNewFile returns false without throwing when the file already exists, and that
            // existing file is then returned.
            vv.createNewFile();
        }catch(Exception ex){

            // The fallback name is only the epoch millis, with no butlleti, under the app's
            // external files directory for video, and here the file is not created.
            vv = new File(context.getExternalFilesDir("video"),
                    String.valueOf(new Date().getTime()) + ".mp4");

            Log.d("TEST", "File saved: " + getCurrentFile().getName());
        }

        return vv;
    }


    /**
     * The icon is swapped before the call so that it shows the action the next tap will take: stop
     * while recording, record while idle.
     */
    public void onCameraControlClick(ImageView view) {

        if (isRecording()) {

            // 录像完成，更换按钮图标
            Log.d("TEST", "Error getVideoFile: " + getCurrentFile().getName());

            view.setImageResource(R.drawable.ic_video_record);

            //停止录制
            stopRecordingVideo();

        } else {
            // 开始录像，更换按钮图标
            view.setImageResource(R.drawable.ic_video_stop_record);

            startRecordingVideo();
        }
    }


    /**
     * A stored denial flag wins: when the private preference AUDIO_DENIDED_APP_OP is true, the
     * system is not asked at all. Otherwise only the two PermissionChecker denial codes count as
     * refusal, so an app-op denial of RECORD_AUDIO refuses audio even when the manifest permission
     * is granted. This class only reads that flag.
     */
    public boolean audioCheckPermissions() {

        SharedPreferences settings = getActivity().getSharedPreferences("AUDIO_DENIDED_APP_OP", android.content.Context.MODE_PRIVATE);
        boolean audio_denied = settings.getBoolean("AUDIO_DENIDED_APP_OP",false);
        if(audio_denied){

            return false;
        }else{

            //check if accept audio permission

            int permissionCheck = PermissionChecker.checkSelfPermission(
                    getActivity().getBaseContext(), Manifest.permission.RECORD_AUDIO);

            if (permissionCheck != PermissionChecker.PERMISSION_DENIED && permissionCheck != PermissionChecker.PERMISSION_DENIED_APP_OP) {

                return true;
            }else{

                return false;
            }
        }
    }

    /**
     * Writes the check result to the institution's grab-audio-accepted flag and shows the
     * no-microphone icon exactly when audio is refused.
     */
    public void checkAudioPermissions(){

        if(audioCheckPermissions()){

            SingletonInstitucion.getInstance().getInstitucio().setGrabAudioAccepted(true);
            iv_camera_nomicrofon.setVisibility(View.GONE);
        }else{

            SingletonInstitucion.getInstance().getInstitucio().setGrabAudioAccepted(false);
            iv_camera_nomicrofon.setVisibility(View.VISIBLE);
        }
    }


    // 录制监听
    public static class VideoRecordListener implements MediaRecorder.OnInfoListener {
        private final ImageView view;

        public VideoRecordListener(ImageView view) {
            this.view = view;
        }

        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            // Every info event becomes a simulated tap, whatever its what and extra codes. When
            // the camera control button is passed in, this runs onCameraControlClick and toggles
            // recording.
            view.performClick();
        }
    }

    @Override
    public int getTextureResource() {
        // The preview view's id, which must exist in the fragment_capture layout that onCreateView
        // inflates.
        return R.id.camera_preview;
    }
}
