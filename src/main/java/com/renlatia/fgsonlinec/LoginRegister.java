package com.renlatia.fgsonlinec;

import android.os.Bundle;

import e.g_2;

public class LoginRegister extends g_2 {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
    }
}
