package com.sydador.skutils.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.sydador.skutils.permissions.PermissionManager;

/**
 * Opens the system share chooser for a text, a link and an optional picture.
 */
public final class ShareContentUtility {

    private ShareContentUtility() {
    }

    /**
     * @param image        picture to attach, or null to share text only. It is saved to the
     *                     shared pictures store, which needs WRITE_EXTERNAL_STORAGE before
     *                     Android 10: without it the permission is requested and nothing is
     *                     shared; the caller shares again once it is granted.
     * @param text         message body
     * @param chooserTitle title of the chooser dialog
     * @param url          link to share, added to the message when it is not already in it
     * @param subject      subject line (mail and similar apps)
     */
    public static void navigateToSharingContent(Activity activity, Bitmap image, String text, String chooserTitle,
                                                String url, String subject) {
        Uri imageUri = null;
        if (image != null) {
            PermissionManager permissionManager = PermissionManager.getInstance(activity);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    && !permissionManager.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionManager.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return;
            }
            String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, subject, text);
            if (path != null) {
                imageUri = Uri.parse(path);
            }
        }

        String body = text;
        if (url != null && !url.isEmpty() && (body == null || !body.contains(url))) {
            body = (body == null || body.isEmpty()) ? url : body + "\n" + url;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (imageUri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
