package app.auth;

import com.renlatia.fgsonlinec.TeacherLogin2;
import com.google.firebase.firestore.FirebaseFirestore;

public final class StaffMobileCheckCallback implements com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.firestore.QuerySnapshot> {
    public final TeacherLogin2 login;

    public StaffMobileCheckCallback(TeacherLogin2 login) {
        this.login = login;
    }

    @Override
    public final void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.firestore.QuerySnapshot> task) {
        if (task.isSuccessful()) {
            com.google.firebase.firestore.QuerySnapshot result = task.getResult();
            // At every stage of the chain, any match stops it with the same already-registered
            // alert and re-enables the form.
            if (result.isEmpty()) {
                FirebaseFirestore.getInstance().collection("Staff").whereEqualTo("mobileNo", login.mobile).get()
                        .addOnCompleteListener(new TeacherMobileCheckCallback(login));
            } else {
                login.showAlert("The entered mobile number is already registered.");
                login.enableForm();
            }
        } else {
            // A query error also stops the chain, so registration goes on only when every check
            // succeeded and found nothing.
            login.showAlert("An error occured. Please try again.");
            login.enableForm();
        }
    }
}
