package com.android.SOM_PDA.videoCapture.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.videoCapture.utils.Camera2Listener;
import com.android.SOM_PDA.videoCapture.utils.CameraUtil;
import com.android.SOM_PDA.videoCapture.widget.AutoFitTextureView;
import com.beans.Institucio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Base of the app's video capture: opens the back camera with Camera2, shows its preview in the
 * AutoFitTextureView whose id getTextureResource() gives, and records an mp4 with MediaRecorder
 * into the file getVideoFile() returns. The camera is opened on resume and closed on pause.
 * Sound is recorded only when the institution has audio accepted, and recording stops by itself
 * after the institution's video duration (seconds) when it has one. Camera failures arrive at the
 * Camera2Listener callbacks, which tell the user and log them.
 */
public abstract class Camera2VideoCapture extends Fragment implements Camera2Listener {

    private static final String TAG = "Camera2VideoCapture";

    private static final int REQUEST_VIDEO_PERMISSIONS = 1;
    private static final String[] VIDEO_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    private AutoFitTextureView mTextureView;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mPreviewSession;
    private CaptureRequest.Builder mPreviewBuilder;
    private Size mPreviewSize;
    private Size mVideoSize;
    private MediaRecorder mMediaRecorder;
    private File mCurrentFile;
    private boolean mIsRecordingVideo;
    private boolean mIsFacingFront;
    private String mRationaleMessage = "";

    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;

    /**
     * Held while the camera is being opened or closed, so the fragment is not paused half way.
     */
    private final Semaphore mCameraOpenCloseLock = new Semaphore(1);

    /**
     * The file the next recording is written to. It is called each time recording starts.
     */
    public abstract File getVideoFile(Context context);

    /**
     * Id of the AutoFitTextureView, in the fragment's view, that shows the preview.
     */
    public abstract int getTextureResource();

    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice cameraDevice) {
            mCameraDevice = cameraDevice;
            startPreview();
            mCameraOpenCloseLock.release();
            if (mTextureView != null) {
                configureTransform(mTextureView.getWidth(), mTextureView.getHeight());
            }
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            mCameraOpenCloseLock.release();
            cameraDevice.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            mCameraOpenCloseLock.release();
            cameraDevice.close();
            mCameraDevice = null;
            onConfigurationFailed();
        }
    };

    /**
     * Message shown, before asking again, when the user has already refused the camera or the
     * microphone.
     */
    public void setRationaleMessage(String message) {
        mRationaleMessage = message;
    }

    public boolean isRecording() {
        return mIsRecordingVideo;
    }

    /**
     * The file of the recording in progress, or of the last one; null before the first.
     */
    public File getCurrentFile() {
        return mCurrentFile;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTextureView = (AutoFitTextureView) view.findViewById(getTextureResource());
    }

    @Override
    public void onResume() {
        super.onResume();
        startBackgroundThread();
        if (mTextureView == null)
            return;
        if (mTextureView.isAvailable()) {
            openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        if (mIsRecordingVideo) {
            stopRecordingVideo();
        }
        closeCamera();
        stopBackgroundThread();
        super.onPause();
    }

    // ---- permissions ----

    private String[] requiredPermissions() {
        if (grabaAudio())
            return VIDEO_PERMISSIONS;
        return new String[]{Manifest.permission.CAMERA};
    }

    private void requestVideoPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        final String[] permissions = requiredPermissions();
        if (CameraUtil.shouldShowRequestPermissionRationale(this, permissions)
                && mRationaleMessage != null && mRationaleMessage.length() > 0) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(mRationaleMessage)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(permissions, REQUEST_VIDEO_PERMISSIONS);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            requestPermissions(permissions, REQUEST_VIDEO_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_VIDEO_PERMISSIONS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            // Without the microphone the video is still recorded, silent.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && Manifest.permission.CAMERA.equals(permissions[i])) {
                Toast.makeText(getActivity(), mRationaleMessage, Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (mTextureView != null && mTextureView.isAvailable()) {
            openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        }
    }

    private boolean grabaAudio() {
        Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
        return institucio != null && institucio.getIsGrabAudio();
    }

    // ---- camera ----

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread == null)
            return;
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
        } catch (InterruptedException e) {
            onInterruptedException(e);
        }
        mBackgroundThread = null;
        mBackgroundHandler = null;
    }

    /**
     * Opens the first back camera (the first camera when there is none), with a 4:3 video size
     * and the preview size that best fits the view for it.
     */
    private void openCamera(int width, int height) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
            return;
        if (!CameraUtil.hasPermissionsGranted(activity, new String[]{Manifest.permission.CAMERA})) {
            requestVideoPermissions();
            return;
        }
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new InterruptedException("Time out waiting to lock camera opening.");
            }
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                mCameraOpenCloseLock.release();
                onConfigurationFailed();
                return;
            }
            String cameraId = ids[0];
            for (String id : ids) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            mIsFacingFront = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                throw new NullPointerException("Cannot get available preview/video sizes");
            }
            mVideoSize = CameraUtil.chooseVideoSize(map.getOutputSizes(MediaRecorder.class));
            mPreviewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height, mVideoSize);

            if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                mTextureView.setAspectRatio(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            } else {
                mTextureView.setAspectRatio(mPreviewSize.getHeight(), mPreviewSize.getWidth());
            }
            configureTransform(width, height);
            mMediaRecorder = new MediaRecorder();
            manager.openCamera(cameraId, mStateCallback, null);
        } catch (CameraAccessException e) {
            mCameraOpenCloseLock.release();
            onCameraException(e);
        } catch (NullPointerException e) {
            mCameraOpenCloseLock.release();
            onNullPointerException(e);
        } catch (InterruptedException e) {
            onInterruptedException(e);
        } catch (SecurityException e) {
            mCameraOpenCloseLock.release();
            requestVideoPermissions();
        }
    }

    private void closeCamera() {
        try {
            mCameraOpenCloseLock.acquire();
            closePreviewSession();
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        } catch (InterruptedException e) {
            onInterruptedException(e);
        } finally {
            mCameraOpenCloseLock.release();
        }
    }

    private void startPreview() {
        if (mCameraDevice == null || mTextureView == null || !mTextureView.isAvailable() || mPreviewSize == null)
            return;
        try {
            closePreviewSession();
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            Surface previewSurface = new Surface(texture);
            mPreviewBuilder.addTarget(previewSurface);
            mCameraDevice.createCaptureSession(Collections.singletonList(previewSurface),
                    new CameraCaptureSession.StateCallback() {

                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            mPreviewSession = session;
                            updatePreview();
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            onConfigurationFailed();
                        }
                    }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            onCameraException(e);
        }
    }

    private void updatePreview() {
        if (mCameraDevice == null || mPreviewSession == null)
            return;
        try {
            mPreviewBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);
        } catch (CameraAccessException e) {
            onCameraException(e);
        }
    }

    private void closePreviewSession() {
        if (mPreviewSession != null) {
            mPreviewSession.close();
            mPreviewSession = null;
        }
    }

    /**
     * Rotates and scales the preview so it stays upright and fills the view in landscape.
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        Activity activity = getActivity();
        if (mTextureView == null || mPreviewSize == null || activity == null)
            return;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF bufferRect = new RectF(0, 0, mPreviewSize.getHeight(), mPreviewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max(
                    (float) viewHeight / mPreviewSize.getHeight(),
                    (float) viewWidth / mPreviewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        mTextureView.setTransform(matrix);
    }

    /**
     * The smallest size with the video's aspect ratio that is at least as big as the view; the
     * first size when none has that ratio and size.
     */
    private static Size chooseOptimalSize(Size[] choices, int width, int height, Size aspectRatio) {
        List<Size> bigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : choices) {
            if (option.getHeight() == option.getWidth() * h / w
                    && option.getWidth() >= width && option.getHeight() >= height) {
                bigEnough.add(option);
            }
        }
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new Comparator<Size>() {
                @Override
                public int compare(Size lhs, Size rhs) {
                    return Long.signum((long) lhs.getWidth() * lhs.getHeight()
                            - (long) rhs.getWidth() * rhs.getHeight());
                }
            });
        }
        return choices[0];
    }

    // ---- recording ----

    private void setUpMediaRecorder() throws IOException {
        final Activity activity = getActivity();
        if (activity == null)
            return;
        boolean audio = grabaAudio()
                && CameraUtil.hasPermissionsGranted(activity, new String[]{Manifest.permission.RECORD_AUDIO});
        if (audio)
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mCurrentFile = getVideoFile(activity);
        mMediaRecorder.setOutputFile(mCurrentFile.getAbsolutePath());
        mMediaRecorder.setVideoEncodingBitRate(10000000);
        mMediaRecorder.setVideoFrameRate(30);
        mMediaRecorder.setVideoSize(mVideoSize.getWidth(), mVideoSize.getHeight());
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (audio)
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        mMediaRecorder.setOrientationHint(CameraUtil.getOrientation(rotation, mIsFacingFront));

        Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
        if (institucio != null && institucio.getVideoGrabDuration() > 0) {
            mMediaRecorder.setMaxDuration(institucio.getVideoGrabDuration() * 1000);
            mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && mIsRecordingVideo) {
                        Activity a = getActivity();
                        if (a != null) {
                            a.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mIsRecordingVideo)
                                        stopRecordingVideo();
                                }
                            });
                        }
                    }
                }
            });
        }
        mMediaRecorder.prepare();
    }

    /**
     * Starts recording into a new getVideoFile() file, with the preview still showing.
     */
    public void startRecordingVideo() {
        if (mCameraDevice == null || mTextureView == null || !mTextureView.isAvailable() || mPreviewSize == null) {
            return;
        }
        try {
            closePreviewSession();
            setUpMediaRecorder();
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

            Surface previewSurface = new Surface(texture);
            mPreviewBuilder.addTarget(previewSurface);
            Surface recorderSurface = mMediaRecorder.getSurface();
            mPreviewBuilder.addTarget(recorderSurface);
            List<Surface> surfaces = Arrays.asList(previewSurface, recorderSurface);

            mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {

                @Override
                public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                    mPreviewSession = cameraCaptureSession;
                    updatePreview();
                    Activity activity = getActivity();
                    if (activity == null)
                        return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mMediaRecorder.start();
                                mIsRecordingVideo = true;
                            } catch (IllegalStateException e) {
                                Log.e(TAG, "start: " + e.getMessage());
                                onConfigurationFailed();
                            }
                        }
                    });
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                    onConfigurationFailed();
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            onCameraException(e);
        } catch (IOException e) {
            onIOException(e);
            // the recorder could not be prepared: back to the plain preview
            mMediaRecorder.reset();
            startPreview();
        }
    }

    /**
     * Stops the recording, closing its file, and goes back to the plain preview.
     */
    public void stopRecordingVideo() {
        mIsRecordingVideo = false;
        try {
            closePreviewSession();
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
                mMediaRecorder.reset();
            }
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded; the empty file is of no use.
            Log.e(TAG, "stop: " + e.getMessage());
            if (mMediaRecorder != null)
                mMediaRecorder.reset();
            if (mCurrentFile != null && mCurrentFile.length() == 0)
                mCurrentFile.delete();
        }
        if (mCurrentFile != null)
            Log.d(TAG, "Video saved: " + mCurrentFile.getAbsolutePath());
        startPreview();
    }

    // ---- Camera2Listener ----

    private void avisar(final String missatge) {
        final Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, missatge, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCameraException(CameraAccessException e) {
        Log.e(TAG, "Camera: " + e.getMessage());
        avisar("Camera: " + e.getMessage());
    }

    @Override
    public void onIOException(IOException e) {
        Log.e(TAG, "IO: " + e.getMessage());
        avisar("Video: " + e.getMessage());
    }

    @Override
    public void onInterruptedException(InterruptedException e) {
        Log.e(TAG, "Interrupted: " + e.getMessage());
    }

    @Override
    public void onNullPointerException(NullPointerException e) {
        Log.e(TAG, "Camera not available: " + e.getMessage());
        avisar("Camera not available");
    }

    @Override
    public void onConfigurationFailed() {
        Log.e(TAG, "Camera configuration failed");
        avisar("Camera configuration failed");
    }
}
