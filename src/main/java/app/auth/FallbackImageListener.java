/*
 * When the watched task fails, gives the image view the default group drawable as its background
 * instead of leaving it blank.
 */
package app.auth;

import android.widget.ImageView;

import com.renlatia.fgsonlinec.R;

public final class FallbackImageListener implements com.google.android.gms.tasks.OnFailureListener {
    public final ImageView imageView;

    public FallbackImageListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void onFailure(Exception e) {
        imageView.setBackgroundResource(R.drawable.group_img);
    }
}
