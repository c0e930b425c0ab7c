package com.renlenor.mybuilder.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.renlenor.mybuilder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    /**
     * True when the active network is a connected mobile (cellular) one.
     */
    public static boolean isConnectedToData(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Clears every SharedPreferences file, deletes every database and every file of the app.
     */
    public static void deleteAppData(Context context) {
        File prefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        String[] prefs = prefsDir.list();
        if (prefs != null) {
            for (String name : prefs) {
                if (name.endsWith(".xml")) {
                    context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE)
                            .edit().clear().commit();
                }
            }
        }
        for (String db : context.databaseList()) {
            context.deleteDatabase(db);
        }
        deleteContents(context.getFilesDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) deleteContents(file);
            file.delete();
        }
    }

    /**
     * True for an absolute http or https URL with a host.
     */
    public static boolean isValidUrl(String url) {
        if (url == null) return false;
        try {
            URL parsed = new URL(url);
            return ("http".equals(parsed.getProtocol()) || "https".equals(parsed.getProtocol()))
                    && !parsed.getHost().isEmpty();
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Lower-case hex HmacSHA256 of data keyed with secret; null when either is null or the key is
     * unusable.
     */
    public static String encodeHMAC(String secret, String data) {
        if (secret == null || data == null) return null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * True for a string that is not null and not blank.
     */
    public static boolean isValidString(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /** The side, in pixels, of the square avatar images. */
    private static final int AVATAR_SIZE = 512;

    /**
     * The image file at path, turned upright as its EXIF orientation says, decoded no larger than
     * needed for an avatar; null when path is null or not an image.
     */
    public static Bitmap rotateBitmap(String path) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / AVATAR_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) matrix.postRotate(90);
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) matrix.postRotate(180);
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) matrix.postRotate(270);
        else return bitmap;
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The largest centred square of bitmap, scaled to AVATAR_SIZE pixels a side; null for null.
     */
    public static Bitmap cropAndResize(Bitmap bitmap) {
        if (bitmap == null) return null;
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
    }

    /**
     * Saves bitmap as the avatar JPEG in the app's pictures folder (replacing the last one) and
     * returns its content Uri from the FileProvider named by R.string.fileprovider.
     */
    public static Uri getImageUri(Context context, Bitmap bitmap) throws IOException {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "avatar.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return FileProvider.getUriForFile(context, context.getString(R.string.fileprovider), file);
    }

    /**
     * A file path holding the image of uri: its own path for a file Uri, else a copy of its content
     * in the cache folder (which also keeps the EXIF data); null when it cannot be read.
     */
    public static String getRealPathFromURI(Activity activity, Uri uri) {
        if (activity == null || uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File copy = new File(activity.getCacheDir(), "picked_image");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return copy.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * A square avatar showing the initials of name, e.g. "AL" for "Ann Lee".
     */
    public static Drawable rectIconFromName(String name) {
        return initialsIcon(name, false);
    }

    /**
     * A round avatar showing the initials of name.
     */
    public static Drawable iconFromName(String name) {
        return initialsIcon(name, true);
    }

    private static Drawable initialsIcon(String name, boolean round) {
        Bitmap bitmap = Bitmap.createBitmap(AVATAR_SIZE, AVATAR_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        if (round) canvas.drawCircle(AVATAR_SIZE / 2f, AVATAR_SIZE / 2f, AVATAR_SIZE / 2f, paint);
        else canvas.drawColor(Color.GRAY);
        StringBuilder initials = new StringBuilder();
        for (String word : name.trim().split("\\s+")) {
            if (!word.isEmpty() && initials.length() < 2) initials.append(word.charAt(0));
        }
        paint.setColor(Color.WHITE);
        paint.setTextSize(AVATAR_SIZE / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(initials.toString().toUpperCase(), AVATAR_SIZE / 2f, AVATAR_SIZE / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }
}
