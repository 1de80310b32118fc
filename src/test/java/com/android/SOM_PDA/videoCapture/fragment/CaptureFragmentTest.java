package com.android.SOM_PDA.videoCapture.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.TextureView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.SingletonDenuncia;
import com.android.SOM_PDA.TabFlow;
import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.FotosZB;
import com.android.SOM_PDA.NovaDenTab;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.beans.Item;
import com.android.SOM_PDA.videoCapture.activity.PlayVideoActivity;
import com.beans.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Video of a ticket: CaptureFragment (on Camera2VideoCapture) in the photos screen records it with
 * the camera, the gallery lists it and PlayVideoActivity plays it. Camera, recorder and player are
 * Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
    }

    /**
     * A blue-zone ticket's "fotos" tab records a video with the back camera and lists it; its play
     * button plays it.
     */
    @Test
    public void videoRecordedInTheFotosTabIsListedAndPlayed() throws IOException {
        Principal menu = AppEnv.menu("2001", "zonablava");
        SingletonInstitucion.getInstance().getInstitucio().setIsVideoGrab(true);
        NovaDenTab tab = open(menu, ConstMENU.ZBDEN_ID);
        String butlleti = SingletonDenuncia.getInstance().getDenuncia().getButlleti();
        for (File f : videos(butlleti)) f.delete();
        addBackCamera();
        FotosZB fotos = TabFlow.tab(tab, "fotos", FotosZB.class).get();

        fotos.findViewById(R.id.btn_fotos_video).performClick();
        settle();
        // the preview's surface comes up (Robolectric draws no TextureView)
        TextureView preview = fotos.findViewById(R.id.camera_preview);
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, preview.getWidth(), preview.getHeight());
        settle();

        ImageView control = fotos.findViewById(R.id.camera_control);
        control.performClick();
        settle();
        assertEquals(R.drawable.ic_video_stop_record, shadowOf(control.getDrawable()).getCreatedFromResId());
        control.performClick();
        settle();
        assertEquals(R.drawable.ic_video_record, shadowOf(control.getDrawable()).getCreatedFromResId());
        File[] recorded = videos(butlleti);
        assertEquals(1, recorded.length);
        assertTrue(recorded[0].getName().matches(butlleti + "_\\d{13}\\.mp4"));
        // what Robolectric's recorder does not do: write the frames, and the length they last
        try (FileOutputStream out = new FileOutputStream(recorded[0])) {
            out.write(new byte[2048]);
        }
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(fotos, Uri.fromFile(recorded[0])),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");

        fotos.onBackPressed();
        settle();
        GridView grid = fotos.findViewById(R.id.gv_fotos);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getCount());
        grid.getChildAt(0).findViewById(R.id.a_glide_video_play).performClick();
        Intent play = shadowOf(fotos).getNextStartedActivity();
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        ShadowVideoView video = Shadow.extract(player.findViewById(R.id.vv_PlayVideoView));
        assertEquals(recorded[0].getPath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    /** Without the microphone the capture shows it is off, and says why when tapped. */
    @Test
    public void withoutMicrophoneTheCaptureShowsItRecordsNoSound() {
        Principal menu = AppEnv.menu("2001", "zonablava");
        SingletonInstitucion.getInstance().getInstitucio().setIsVideoGrab(true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        FotosZB fotos = TabFlow.tab(open(menu, ConstMENU.ZBDEN_ID), "fotos", FotosZB.class).get();

        fotos.findViewById(R.id.btn_fotos_video).performClick();
        settle();
        View microphoneOff = fotos.findViewById(R.id.iv_camera_nomicrofon);
        assertEquals(View.VISIBLE, microphoneOff.getVisibility());
        microphoneOff.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(fotos.getString(R.string.cf_audio_denegado_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** Camera work runs on the capture's own thread and comes back to the screen. */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(25); } catch (InterruptedException e) { }
        }
        ShadowLooper.idleMainLooper();
    }

    private static NovaDenTab open(Principal menu, String menuId) {
        ListView list = menu.findViewById(R.id.ListMenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Item) list.getAdapter().getItem(i)).getId().equals(menuId)) {
                shadowOf(list).performItemClick(i);
            }
        }
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        ActivityController<NovaDenTab> controller = Robolectric.buildActivity(NovaDenTab.class, intent);
        controller.setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static void addBackCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1280, 960)).addOutputSize(new Size(640, 480)).build());
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", characteristics);
    }

    private static File[] videos(String butlleti) {
        File[] files = new File(Session.getArrelApp_temp()).listFiles((dir, name) -> name.contains(butlleti) && name.endsWith(".mp4"));
        return files == null ? new File[0] : files;
    }
}
