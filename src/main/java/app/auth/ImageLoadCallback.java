package app.auth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public final class ImageLoadCallback implements a5.f_2 {
    public final String filePath;
    public final ImageView imageView;

    public ImageLoadCallback(String filePath, ImageView imageView) {
        this.filePath = filePath;
        this.imageView = imageView;
    }

    @Override
    public final void c(Object obj) {
        q7.b_2.a_2 result = (q7.b_2.a_2) obj;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        imageView.setImageBitmap(bitmap);
    }
}
