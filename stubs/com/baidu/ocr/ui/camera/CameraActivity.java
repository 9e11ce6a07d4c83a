// Stand-in for the Baidu OCR demo module's camera screen, without a camera device: a picture given
// to savePicture(jpeg) (test hook) is written to the outputFilePath extra and the screen ends with
// RESULT_OK; back ends with RESULT_CANCELED.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity {
    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String CONTENT_TYPE_BANK_CARD = "bankCard";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView hint = new TextView(this);
        hint.setGravity(Gravity.CENTER);
        hint.setText(CONTENT_TYPE_BANK_CARD.equals(getIntent().getStringExtra(KEY_CONTENT_TYPE))
                ? "请将银行卡置于框内" : "请将身份证置于框内");
        setContentView(hint);
    }

    /** Writes the picture to the requested file and returns RESULT_OK (RESULT_CANCELED if it fails). */
    public void savePicture(byte[] jpeg) {
        try (FileOutputStream out = new FileOutputStream(getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH))) {
            out.write(jpeg);
            setResult(RESULT_OK, new Intent().putExtra(KEY_CONTENT_TYPE, getIntent().getStringExtra(KEY_CONTENT_TYPE)));
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
