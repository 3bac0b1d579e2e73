package app.auth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public final class ImageLoadCallback implements com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.storage.FileDownloadTask.TaskSnapshot> {
    public final String filePath;
    public final ImageView imageView;

    public ImageLoadCallback(String filePath, ImageView imageView) {
        this.filePath = filePath;
        this.imageView = imageView;
    }

    @Override
    public final void onSuccess(com.google.firebase.storage.FileDownloadTask.TaskSnapshot result) {
        // The image is read from disk, so filePath must be the path the download wrote to;
        // decodeFile returns null for an unreadable file, which leaves the view with no bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        imageView.setImageBitmap(bitmap);
    }
}
