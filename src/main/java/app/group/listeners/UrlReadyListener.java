/*
 * Success path of fetching a video's download URL for the student messages adapter, handing the
 * URL to the full-screen player.
 */
package app.group.listeners;

import android.content.Intent;
import android.net.Uri;

import com.renlatia.fgsonlinec.FullScreenVideo;
import com.renlatia.fgsonlinec.student.StudentGroupMessagesAdapter;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Closes the progress dialog and plays the video from its download URL: "imageUri" holds the URL
 * and "position" is "urlBased".
 */
public final class UrlReadyListener implements OnSuccessListener<Uri> {
    public final StudentGroupMessagesAdapter adapter;

    @Override
    public final void onSuccess(Uri uri) {
        adapter.progressDialog.dismiss();
        Intent intent = new Intent(adapter.context, FullScreenVideo.class);
        intent.putExtra("imageUri", uri.toString());
        intent.putExtra("position", "urlBased");
        // The player is started from the adapter's context, with no extra intent flags.
        adapter.context.startActivity(intent);
    }

    public UrlReadyListener(StudentGroupMessagesAdapter adapter) {
        this.adapter = adapter;
    }
}
