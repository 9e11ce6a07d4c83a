// Stand-in for the Baidu OCR SDK client: the cloud REST calls go to the host that the system
// property baidu.ocr.host names (see HttpUtil); without it every call ends in onError.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.ui.util.HttpUtil;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;

public final class OCR {
    private static OCR instance;
    private volatile String accessToken;

    private OCR() {}

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) instance = new OCR();
        return instance;
    }

    private interface Work<T> { T run() throws Exception; }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        async(listener, () -> {
            JSONObject json = call("/oauth/2.0/token", "grant_type=client_credentials&client_id="
                    + URLEncoder.encode(ak, "UTF-8") + "&client_secret=" + URLEncoder.encode(sk, "UTF-8"));
            String token = json.optString("access_token", "");
            if (token.isEmpty()) throw new OCRError(110, "no access_token in the answer");
            accessToken = token;
            return new AccessToken(token);
        });
    }

    public void recognizeBankCard(BankCardParams params, OnResultListener<BankCardResult> listener) {
        async(listener, () -> {
            String token = accessToken;
            if (token == null) throw new OCRError(110, "access token not initialised");
            File file = params.getImageFile();
            if (file == null || !file.isFile()) throw new OCRError(216201, "image file missing");
            String image = Base64.encodeToString(readAll(file), Base64.NO_WRAP);
            JSONObject json = call("/rest/2.0/ocr/v1/bankcard?access_token=" + URLEncoder.encode(token, "UTF-8"),
                    "image=" + URLEncoder.encode(image, "UTF-8"));
            JSONObject result = json.optJSONObject("result");
            if (result == null) throw new OCRError(282000, "no result in the answer");
            // Only the card number is carried into the result here, and the bank name and card
            // type in the same answer are left out, unlike the Baidu OCR SDK, whose bank card
            // result also holds them.
            return new BankCardResult(result.optString("bank_card_number", ""));
        });
    }

    private static JSONObject call(String pathAndQuery, String body) throws Exception {
        String text;
        try {
            text = HttpUtil.request(pathAndQuery, body);
        } catch (IOException e) {
            throw new OCRError(283504, "network: " + e.getMessage());
        }
        if (text == null) throw new OCRError(283504, "HTTP error");
        JSONObject json = new JSONObject(text);
        if (json.has("error_code")) throw new OCRError(json.optInt("error_code"), json.optString("error_msg"));
        if (json.has("error")) throw new OCRError(110, json.optString("error_description", json.optString("error")));
        return json;
    }

    private static byte[] readAll(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        return data;
    }

    /** Runs on a worker thread and answers on the main thread, as the callers expect. */
    private static <T> void async(OnResultListener<T> listener, Work<T> work) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                T result = work.run();
                main.post(() -> listener.onResult(result));
            } catch (OCRError e) {
                main.post(() -> listener.onError(e));
            } catch (Exception e) {
                OCRError error = new OCRError(283505, String.valueOf(e.getMessage()));
                main.post(() -> listener.onError(error));
            }
        }, "ocr").start();
    }
}
