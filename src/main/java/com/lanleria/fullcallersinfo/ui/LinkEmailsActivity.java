/*
 * Lists phone contacts and links one email address to each of them in the local database. Row
 * titles come from the stored link, tapping a row opens a dialog that saves a new address, and a
 * long press removes the link.
 */
package com.lanleria.fullcallersinfo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanleria.fullcallersinfo.ContactEntry;
import com.lanleria.fullcallersinfo.DBAdapter;

public class LinkEmailsActivity extends PhoneContactsViewActivity {

    DBAdapter mDb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDb = new DBAdapter(this);
    }

    @Override
    protected String getContactTitle(ContactEntry e) {
        mDb.Open();
        // The title is whatever getLinkedEMailByContact returns for this contact's id and type,
        // read again each time a row is drawn.
        String title = mDb.getLinkedEMailByContact(e.mId, e.mType);
        mDb.Close();
        return title;
    }

    @Override
    protected void onContactSelected(ContactEntry e) {
        AlertDialog.Builder builder = setupEmailBuilder(e);
        builder.create().show();
    }

    private AlertDialog.Builder setupEmailBuilder(ContactEntry e) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Please, enter email address: ");

        // The EditText is wrapped in a vertical LinearLayout and set as the dialog's view; ce
        // captures the entry for the button listener.
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);
        final EditText emailEdit = new EditText(this);
        l.addView(emailEdit);
        final ContactEntry ce = e;
        builder.setView(l);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String address = emailEdit.getText().toString().replace(" ", "");
                if (address.length() != 0) {
                    mDb.Open();
                    mDb.addEMailContactLink(ce.mId, ce.mType, address);
                    mDb.Close();
                    mListView.invalidateViews();
                }
            }
        });
        // A null listener makes Cancel just dismiss the dialog.
        builder.setNegativeButton("Cancel", null);
        return  builder;
    }

    @Override
    protected void onContactLongClick(ContactEntry e) {
        mDb.Open();
        // The toast and redraw happen only when removeEMailLink returns true; the database is
        // closed in both cases.
        if (mDb.removeEMailLink(e.mId, e.mType)) {
            Toast.makeText(this, "Link removed", Toast.LENGTH_LONG).show();
            mListView.invalidateViews();
        }
        mDb.Close();
    }
}
