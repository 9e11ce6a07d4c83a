// Stand-in for MultiImageSelector's MultiImageSelectorActivity: lets the system picker (ACTION_GET_CONTENT) choose the images and returns their file paths.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    /** ArrayList<String> of file paths in the result. */
    public static final String EXTRA_RESULT = "select_result";

    private static final int REQUEST_GET_CONTENT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        // Unlike the library's activity, which shows its own grid of gallery images, this stub
        // leaves the choice to the system picker.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(EXTRA_SELECT_MODE, true));
        try {
            startActivityForResult(pick, REQUEST_GET_CONTENT);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        else if (data != null && data.getData() != null) uris.add(data.getData());
        boolean multi = getIntent().getBooleanExtra(EXTRA_SELECT_MODE, true);
        int max = multi ? Math.max(1, getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9)) : 1;
        ArrayList<String> paths = new ArrayList<String>();
        for (Uri uri : uris) {
            String path = paths.size() < max ? toPath(uri, paths.size()) : null;
            if (path != null) paths.add(path);
        }
        if (resultCode == RESULT_OK && !paths.isEmpty()) {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** A file path for the picked uri: file:// as is, content:// copied into the cache. */
    private String toPath(Uri uri, int index) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // Content picks come back as cache copies, not as the gallery files' own paths the library
        // returns.
        File out = new File(getCacheDir(), "select_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
