package app.auth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public final class ImageLoadCallback implements com.google.android.gms.tasks.OnSuccessListener<Object> {
    public final String filePath;
    public final ImageView imageView;

    public ImageLoadCallback(String filePath, ImageView imageView) {
        this.filePath = filePath;
        this.imageView = imageView;
    }

    @Override
    public final void onSuccess(Object obj) {
        com.google.firebase.storage.FileDownloadTask.TaskSnapshot result = (com.google.firebase.storage.FileDownloadTask.TaskSnapshot) obj;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        imageView.setImageBitmap(bitmap);
    }
}
