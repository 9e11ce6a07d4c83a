/*
 * Runs a front-camera face check. Once the permission callback reports 1 and FaceCheckSdk
 * initialises, it binds a CameraX preview and an analysis stream. Each frame that startInputData
 * admits is turned from NV21 into a rotated bitmap, saved as a PNG and sent to
 * FaceCheckSdk.checkFaceColors. The first element of the callback's int array drives the on-screen
 * prompt. A value of 1 stores the face box, file path and bitmap in FaceBackModel's static fields,
 * stops checking and hands the bitmap to dealAfterCheck. Leaving through the toolbar or the back
 * key deletes saved images and finishes with result 0.
 */
package com.solrotra.hjtworker.thface;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.Image;
import android.os.Bundle;
import android.os.Environment;
import android.util.Size;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.solrotra.hjtworker.util.AsyncUtil;
import com.solrotra.hjtworker.util.FileUtil;
import com.solrotra.hjtworker.util.LogUtils;
import com.google.common.util.concurrent.ListenableFuture;
import com.welrivik.faceCheck.shangtang.BaseFaceCheckActivity;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class THFaceCheckActivity extends BaseFaceCheckActivity {
    PreviewView mPreviewView;
    TextView remindText;

    /**
     * A single thread runs the analyzer, so frames are analysed one at a time in arrival order;
     * onDestroy shuts it down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    int index = 0;

    @Override
    public int getLayoutId() {
        return com.solrotra.hjtworker.R.layout.activity_th_face_check;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        mPreviewView = findViewById(com.solrotra.hjtworker.R.id.viewFinder);
        remindText = findViewById(com.solrotra.hjtworker.R.id.remind_text);

        findViewById(com.solrotra.gxbworker.R.id.toolbar).setOnClickListener(view -> {
            finishCheck(0);
        });

        // Clears images left by an earlier check before a new one starts.
        deleteFiles();
        requestStorageAndCamera("获取权限失败", integer -> {
            // Only a callback value of 1 goes on to SDK initialisation; any other value leaves the
            // screen idle.
            if(integer == 1) {
                showLoadingDialog();
                FaceCheckSdk.getInstance().initSDK(this, success -> {
                    dismissLoadingDialog();
                    if(success) {
                        // The camera starts only after the SDK reports success, so no frame
                        // reaches analysis before initialisation.
                        startCheckFace();
                        startCamera();
                    }
                });
            }
            return null;
        });
    }

    void initTitle() {
        Toolbar toolbar = findViewById(com.solrotra.gxbworker.R.id.toolbar);
        setSupportActionBar(toolbar);
        getImmersionBar()
            .titleBar(toolbar)
            .statusBarDarkFont(true, 0.2f)
            .init();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }

    private void finishCheck(int i) {
        deleteFiles();
        setResult(i);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // FaceBackModel is reset so no earlier result is read after backing out; super is not
            // called for the back key.
            FaceBackModel.init();
            finishCheck(0);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void startCamera() {
        // The provider future completes asynchronously; the listener runs on the main executor
        // because CameraX binds use cases on the main thread.
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    bindPreview(cameraProvider);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    void bindPreview(ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder()
            .build();

        CameraSelector cameraSelector = new CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
            .build();

        // Keep-only-latest drops frames that arrive while one is still being analysed instead of
        // queueing them, so analysis never falls behind the camera.
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
            .setTargetResolution(new Size(640, 480))
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build();

        // Every path closes the ImageProxy (null image, startInputData refusing, or the analysis
        // callback); an unclosed proxy stops CameraX from delivering further frames.
        imageAnalysis.setAnalyzer(executor, imageProxy -> {
            Image image = imageProxy.getImage();
            if(null == image) {
                imageProxy.close();
                return;
            }

            if(!startInputData()) {
                imageProxy.close();
                return;
            }

            LogUtils.d("###  北分开始人脸识别2");

            AsyncUtil.async(emitter -> {
                analyzeImage(image, (faceBitmap, faceFilePath, returnArray) -> {
                    // Closed only here, after analyzeImage has finished reading the Image's
                    // planes.
                    imageProxy.close();
                    // A state of 1 means a face passed; elements 1–4 are copied as left, top,
                    // right and bottom before checking stops.
                    if(returnArray[0] == 1) {
                        FaceBackModel.state = returnArray[0];
                        FaceBackModel.left = returnArray[1];
                        FaceBackModel.top = returnArray[2];
                        FaceBackModel.right = returnArray[3];
                        FaceBackModel.bottom = returnArray[4];
                        FaceBackModel.imagePath = faceFilePath;
                        FaceBackModel.faceBitmap = faceBitmap;
                        stopCheckFace();
                    }
                    emitter.onNext(returnArray[0]);
                });
            }, integer -> {
                // Every emitted state updates the prompt; only state 1 continues to dealAfterCheck
                // with the stored bitmap.
                showCheckPrompt(integer);
                if(integer == 1) {
                    dealAfterCheck(FaceBackModel.faceBitmap);
                }
            });
        });
        preview.setSurfaceProvider(mPreviewView.getSurfaceProvider());

        // Unbinding first keeps a repeated startCamera from binding the same use cases twice.
        cameraProvider.unbindAll();
        cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);
    }

    private void analyzeImage(Image image, FaceCheckCallBack faceCheckCallBack) {
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            LogUtils.d("### analyzeImage width = " + width + ";height = " + height);
            //将Image转换为byte[]
            byte[] imageData = ImageUtil.getBytesFromImageAsType(image, ImageUtil.COLOR_FORMAT_NV21);
            //YUV转bitmap
            int[] mRgb = ImageUtil.decodeYUV420SP(imageData, width, height);
            // The ints from decodeYUV420SP become an RGB_565 bitmap with a stride equal to the
            // width.
            Bitmap orgImg = Bitmap.createBitmap(mRgb, 0, width, width, height, Bitmap.Config.RGB_565);
            //旋转图像
            Bitmap bitmap = rotateBitmap(orgImg, -90);
            try {
                //保存bitmap到指定目录
                String foldName = FileUtil.getSDCardAppRootDir(this) + "/FaceImage/";
                // The millisecond timestamp keeps file names distinct between frames.
                String fileName = "image" + System.currentTimeMillis() + ".png";
                ImageUtil.savePic(bitmap, foldName, fileName);
                String tempFilePath = foldName + fileName;
                FaceCheckSdk.getInstance().checkFaceColors(this, bitmap, tempFilePath, faceCheckCallBack);
            } catch (Exception e) {
                e.printStackTrace();
                // A frame that fails still reports 0 (failed), so its proxy is closed.
                faceCheckCallBack.onBack(null, null, new int[5]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Five zeros give state 0, which shows the "校验失败" prompt, and bindPreview's callback
            // still closes the proxy.
            faceCheckCallBack.onBack(null, null, new int[5]);
        }
    }

    /**
     * 判断检测单项
     */
    public void showCheckPrompt(int state) {
        // Codes -4 and -3 share the no-face message with -9; codes not listed show the "正在识别"
        // prompt.
        if (state == -4 || state == -3) {
            remindText.setText("未检测到人脸,请把人脸对准识别框.");
        } else {
            switch (state) {
                case -11:
                    remindText.setText("人脸不符合检测要求,请把人脸对正识别框.");
                    return;
                case -10:
                    remindText.setText("脸部有遮挡请把人脸对正识别框.");
                    return;
                case -9:
                    remindText.setText("未检测到人脸,请把人脸对准识别框.");
                    return;
                case -8:
                    remindText.setText("当前环境亮度不符合要求,请站在正常亮度的地方.");
                    return;
                case -7:
                    remindText.setText("当前环境太亮请站在正常亮度的地方.");
                    return;
                case -6:
                    remindText.setText("当前环境太暗请站在明亮的地方.");
                    return;
                case 0:
                    remindText.setText("校验失败,请把人脸对准识别框.");
                    return;
                case 1:
                    remindText.setText("校验成功.");
                    return;
                default:
                    remindText.setText("正在识别，请保持...");
            }
        }
    }

    private Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.setRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
        // createBitmap can return the same instance when the transform changes nothing, and
        // recycling it then would destroy the result.
        if (rotated.equals(bitmap)) {
            return rotated;
        }
        bitmap.recycle();
        return rotated;
    }

    private void deleteFiles() {
        String file_path = Environment.getExternalStorageDirectory() + "/FaceImage/";
        File file = new File(file_path);
        deleteFile(file);
    }

    /**
     * 删除文件
     */
    public void deleteFile(File file) {
        // Recurses depth-first and deletes only files; directories, including the top one, are
        // left in place.
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                deleteFile(f);
            }
        } else if (file.exists()) { //判断是否存在
            file.delete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets a running analysis finish but accepts no new frames.
        executor.shutdown();
    }
}
