package app.auth;

import android.widget.ImageView;

import com.renlatia.fgsonlinec.R;

public final class FallbackImageListener implements a5.e_2 {
    public final ImageView imageView;

    public FallbackImageListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void d(Exception e) {
        imageView.setBackgroundResource(R.drawable.group_img);
    }
}
