package app.groups;

import com.renlatia.fgsonlinec.teacher.TeacherGroupMessages;

public final class FileUploadProgressListener implements q7.g_2
{
    public final TeacherGroupMessages activity;
    
    
    public FileUploadProgressListener(TeacherGroupMessages activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public final void a(Object progressSnapshot)
    {
        q7.u_2.b_2 snapshot = (q7.u_2.b_2) progressSnapshot;
        TeacherGroupMessages activity = this.activity;
        // Percent of total. For example, 250 of 1000 gives 25.0; the int cast truncates, so 99.9
        // shows as 99.
        double progress = (100.0 * snapshot.b) / snapshot.this$0.n;
        activity.sendingText.setText((int) progress + "% uploaded");
    }
}
