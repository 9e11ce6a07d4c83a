/*
 * Shows a result card whose views are filled by separate setters after construction; its only
 * button dismisses it. The type text is stored as well as displayed, so callers can read back
 * which kind of clock-in was recorded. The type row shows that stored text with a fixed success
 * suffix.
 */
package com.solrotra.hjtworker.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.hjtworker.R;

/**
 * Card shown after an online clock-in: face photo, in/out label, project and time.
 */
public class AtteSignSuccessDialog extends Dialog {
    private final ImageView mImgFace;
    private final TextView mTextType;
    private final TextView mTextName;
    private final TextView mTextTime;
    /**
     * Starts as an empty string, so getType never returns null, even before setType is called.
     */
    private String mType = "";

    public AtteSignSuccessDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_atte_sign_success);
        mImgFace = findViewById(R.id.imgFace);
        mTextType = findViewById(R.id.textType);
        mTextName = findViewById(R.id.textName);
        mTextTime = findViewById(R.id.textTime);
        findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** The photo; null hides the image. */
    public void setImg(Bitmap bitmap) {
        mImgFace.setImageBitmap(bitmap);
        mImgFace.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
    }

    /**
     * The parameter holds the project text, which is shown in the textName view.
     */
    public void setName(String project) {
        mTextName.setText(project);
    }

    public void setTime(String time) {
        mTextTime.setText(time);
    }

    /** "上班打卡" or "下班打卡". */
    public String getType() {
        return mType;
    }

    public void setType(String type) {
        // A null type is stored as an empty string, so the label then shows only the suffix and
        // getType returns an empty string.
        mType = type == null ? "" : type;
        mTextType.setText(mType + "成功");
    }
}
