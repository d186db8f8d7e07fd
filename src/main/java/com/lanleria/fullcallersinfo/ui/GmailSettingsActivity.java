/*
 * Edits a login and a password kept in the app's shared preferences under "gmail-login" and
 * "gmail-password". Each field's watcher removes its key before every edit and writes the text
 * back after it, so an emptied field leaves no key at all. refreshLoginPass fills the screen from
 * preferences: the login is shown as text, while the password is never shown, only a hint that one
 * is set. The OK button opens the LINKEMAILS action and closes this screen.
 */
package com.lanleria.fullcallersinfo.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.lanleria.fullcallersinfo.R;

public class GmailSettingsActivity extends Activity {

    EditText mLogin, mPass;
    SharedPreferences mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gmailsettings);
        mSettings = getSharedPreferences(getString(R.string.prefFileName), MODE_PRIVATE);

        mLogin = (EditText)findViewById(R.id.gmailLogin);
        mLogin.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Removing the key before each change and storing only non-empty text afterwards
                // means clearing the field leaves the key absent rather than holding an empty
                // string.
                mSettings.edit().remove("gmail-login").commit();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0)
                    mSettings.edit().putString("gmail-login", s.toString()).commit();
            }
        });
        mPass = (EditText)findViewById(R.id.gmailPassword);
        mPass.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mSettings.edit().remove("gmail-password").commit();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0)
                    mSettings.edit().putString("gmail-password", s.toString()).commit();
            }
        });

        // Runs after the watchers are attached, so setting the saved login fires them and removes
        // and stores the same value again.
        refreshLoginPass();

        findViewById(R.id.gmailClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both keys are removed, then the refresh empties the login field; that fires the
                // login watcher, which removes the key again and stores nothing because the text
                // is empty.
                mSettings.edit().remove("gmail-login").remove("gmail-password").commit();
                refreshLoginPass();
            }
        });

        findViewById(R.id.gmailOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent("com.lanleria.social.LINKEMAILS"));
                finish();
            }
        });
    }

    private void refreshLoginPass() {
        mLogin.setText(mSettings.getString("gmail-login", null));
        // The stored password is never copied into the field; if none is stored the field is
        // cleared, which fires its watcher and removes the already absent key.
        if (mSettings.contains("gmail-password")) {
            mPass.setHint("password is set");
        }
        else {
            mPass.getText().clear();
            mPass.setHint(null);
        }
    }
}
