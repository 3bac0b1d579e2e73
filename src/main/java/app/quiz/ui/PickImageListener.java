/*
 * Starts picking a question image from the gallery when the needed permissions are held, and
 * otherwise asks for them. A click clears the shared input, marks the group's upload source as an
 * image with a png extension, then checks the storage, media-location and camera permissions. If
 * all are granted it launches the gallery picker with request code 10. Otherwise it requests the
 * permissions with request code 100. Both results are delivered back to the group activity.
 */
package app.quiz.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;

import androidx.core.content.ContextCompat;

public final class PickImageListener implements View.OnClickListener {
    public void onClick(final View view) {
        this.quizGroup.draftText = "";
        this.input.setText("");
        this.input.setHint("");
        final Context context = this.quizGroup;
        // allGranted is true only when all four checks return PERMISSION_GRANTED.
        // ACCESS_MEDIA_LOCATION is checked only from API 29 and otherwise counts as granted.
        // From API 33 the storage permissions are never granted and the picker needs none, so they
        // count as granted there and only CAMERA is asked for.
        final int readState = Build.VERSION.SDK_INT >= 33 ? PackageManager.PERMISSION_GRANTED : ContextCompat.checkSelfPermission(context.getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE");
        // Like readState, this skips the check from API 33 and treats the permission as granted.
        final int writeState = Build.VERSION.SDK_INT >= 33 ? PackageManager.PERMISSION_GRANTED : ContextCompat.checkSelfPermission(context.getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
        final int mediaLocationState = Build.VERSION.SDK_INT >= 29
                ? ContextCompat.checkSelfPermission(context.getApplicationContext(), "android.permission.ACCESS_MEDIA_LOCATION") : PackageManager.PERMISSION_GRANTED;
        final int cameraState = ContextCompat.checkSelfPermission(context.getApplicationContext(), "android.permission.CAMERA");
        final boolean allGranted = readState == PackageManager.PERMISSION_GRANTED && writeState == PackageManager.PERMISSION_GRANTED
                && cameraState == PackageManager.PERMISSION_GRANTED && mediaLocationState == PackageManager.PERMISSION_GRANTED;
        // These are set before the permission check, so they already hold even when this click
        // only requests permissions.
        quizGroup.uploadSource = "Image";
        quizGroup.imageExtension = "png";
        if (allGranted) {
            // ACTION_PICK on the external images URI limits the choice to images in shared media.
            final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 10 lets the group activity recognise this pick when the result comes
            // back.
            quizGroup.startActivityForResult(intent, 10);
        }
        else {
            // Below API 33 both storage permissions and CAMERA are requested together, all under
            // request code 100.
            quizGroup.requestPermissions(Build.VERSION.SDK_INT >= 33 ? new String[] { "android.permission.CAMERA" } : new String[] { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA" }, 100);
        }
    }

    public PickImageListener(final TeacherQuizGroup quizGroup, final EditText input) {
        super();
        this.quizGroup = quizGroup;
        this.input = input;
    }

    public final EditText input;
    public final TeacherQuizGroup quizGroup;
}
