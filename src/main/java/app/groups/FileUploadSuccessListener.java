/*
 * Runs once the message document for a file has been written. It closes the upload dialog, leaves
 * reply mode if it is on, and uploads the first selected file to storage under Groups, then the
 * groupId from the intent, then the document id plus file type. Three listeners are then attached
 * to that upload: FileNameMessageListener sends the group notification on success,
 * FileUploadFailureListener handles failure, and FileUploadProgressListener shows the percentage
 * sent. Because the stored name starts with the message document id, each file is named after its
 * own message.
 */
package app.groups;

import android.net.Uri;
import android.view.View;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.TeacherGroupMessages;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.google.android.gms.tasks.OnSuccessListener;

public final class FileUploadSuccessListener implements OnSuccessListener<DocumentReference>
{
    public final TeacherGroupMessages activity;
    public final String fileName;
    
    
    public FileUploadSuccessListener(TeacherGroupMessages activity, String fileName)
    {
        this.activity = activity;
        this.fileName = fileName;
    }
    
    
    @Override
    public final void onSuccess(DocumentReference documentReference)
    {
        activity.fileUploadDialog.dismiss();
        
        // Leaving reply mode clears the reply text, restores the plain typing background and hides
        // the reply bar.
        if (activity.replyMode)
        {
            activity.replyText.setText("");
            activity.messageInput.setBackgroundResource(R.drawable.et_bg_typing);
            activity.replyLayout.setVisibility(View.GONE);
            activity.replyMode = false;
        }
        
        // The stored name is the message document id plus the file type. For example, "abc" and
        // "pdf" give "abc.pdf".
        String reference = documentReference.getId() + "." + activity.fileType;
        // Only the first selected URI is uploaded.
        Uri selectedUri = activity.selectedUris.get(0);
        
        UploadTask uploadTask = FirebaseStorage.getInstance().getReference().child("Groups").child(activity.getIntent()
                                                               .getStringExtra("groupId")).child(reference).putFile(selectedUri);
        
        uploadTask.addOnSuccessListener(new FileNameMessageListener(activity, fileName));
        
        uploadTask.addOnFailureListener(new FileUploadFailureListener(activity));
        
        uploadTask.addOnProgressListener(new FileUploadProgressListener(activity));
    }
}
