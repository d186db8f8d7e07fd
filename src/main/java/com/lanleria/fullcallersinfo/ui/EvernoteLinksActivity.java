/*
 * Lists phone contacts through the parent PhoneContactsViewActivity and lets the user link
 * Evernote tag names to each contact in the local database. Each row's title is built from the
 * tags stored for that contact. Tapping a row opens a dialog whose text field auto-completes from
 * mTagList, and a long press clears all of that contact's tags. The Evernote wrapper is created in
 * onCreate, where authorization is started if needed, and again in onResume, which fills mTagList
 * in a background task once the wrapper reports it is authorised.
 */
package com.lanleria.fullcallersinfo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.evernote.edam.type.Tag;
import com.lanleria.fullcallersinfo.ContactEntry;
import com.lanleria.fullcallersinfo.DBAdapter;
import com.lanleria.fullcallersinfo.R;
import com.lanleria.social.evernote.EvernoteFacade;

import java.util.ArrayList;
import java.util.List;

public class EvernoteLinksActivity extends PhoneContactsViewActivity {

    static final String TAG = "EVERNOTELINKS";

    DBAdapter db;
    EvernoteFacade mEvernote;
    List<String> mTagList = new ArrayList<String>();


    /**
     * The adapter is built once with this activity as its context and is opened and closed around
     * each use below rather than held open.
     */
    public EvernoteLinksActivity() {
        db = new DBAdapter(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        //  Create evernote api wrapper object
        final String consumerKey = "YOUR_CONSUMER_KEY", consumerSecret = "YOUR_CONSUMER_SECRET", host = "/Android/data/com.lanleria.icaller/evernote";
        // The wrapper is created and authorization started before super.onCreate, so the parent's
        // setup runs after authorize() has been called.
        mEvernote = new EvernoteFacade(this, consumerKey, consumerSecret, host);
        
        if (!mEvernote.isAuthorised())
        {
            mEvernote.authorize();
        }

        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        final String consumerKey = "YOUR_CONSUMER_KEY", consumerSecret = "YOUR_CONSUMER_SECRET", host = "/Android/data/com.lanleria.icaller/evernote";
        // The wrapper is rebuilt on every resume and tags load only when it reports authorization;
        // otherwise mTagList keeps its previous contents, which start empty, so the dialog offers
        // no suggestions.
        mEvernote = new EvernoteFacade(this, consumerKey, consumerSecret, host);

        if (mEvernote.isAuthorised())
        {
            new TagLoadingTask().execute();
        }
    }

    /**
     * Reads the tags from the database on every call and appends each one followed by ';', so tags
     * "work" and "home" give "Tags: work;home;" and an empty list gives "No tags linked".
     */
    protected String getContactTitle(ContactEntry contactEntry) {
        db.Open();
        ArrayList<String> tags = db.getLinkedEvernoteTagsByContact(contactEntry.mId, contactEntry.mType);
        db.Close();

        String ret = "";
        if (tags.size() == 0) {
            ret = "No tags linked";
        }
        else {
            ret = "Tags: ";
            for (String tag : tags) {
                ret += tag + ";";
            }
        }

        return ret;
    }

    protected void onContactSelected(ContactEntry e) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Black_NoTitleBar_Workaround));
        final ContactEntry ce = e;

        final AutoCompleteTextView input = new AutoCompleteTextView(new ContextThemeWrapper(this, R.style.Theme_Black_NoTitleBar_Workaround));
        // The adapter takes mTagList as it is when the dialog opens, so tag names loaded
        // afterwards appear only in dialogs opened later.
        ArrayAdapter<String> arrayAdapter= new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, mTagList);
        input.setAdapter(arrayAdapter);


        builder.setTitle("Please, enter tag name:");
        builder.setView(input);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String tagName = input.getEditableText().toString();
                // Only leading spaces are stripped, so "  work " is stored as "work ", while input
                // made only of spaces becomes empty and shows the toast instead of saving.
                while (tagName.length() > 0 && tagName.charAt(0) == ' ') {
                    tagName = tagName.substring(1);
                }
                if (tagName.length() > 0) {
                    db.Open();
                    db.addEvernoteContactLink(ce.mId, ce.mType, tagName);
                    db.Close();
                    // Redrawing the rows makes getContactTitle read the tags again, so the new tag
                    // shows at once.
                    mListView.invalidateViews();
                }
                else {
                    Toast.makeText(EvernoteLinksActivity.this, "You must enter a valid tag name",
                                Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              // Do nothing.
            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    @Override
    protected void onContactLongClick(ContactEntry e) {
        db.Open();
        // Removes every tag linked to this contact's id and type in one call, with no
        // confirmation.
        db.clearEvernoteTags(e.mId, e.mType);
        db.Close();

        Toast.makeText(this, "Tags removed", Toast.LENGTH_LONG).show();
        mListView.invalidateViews();
    }
    
    /**
     * Runs listTags off the UI thread and collects the tag names, treating a null list as empty;
     * it replaces mTagList with a new list instead of adding to it, and returns the number of
     * names.
     */
    class TagLoadingTask extends AsyncTask <Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... arg0) {
            ArrayList<String> result = new ArrayList<String>();
            List<Tag> tagList = mEvernote.listTags();
            if (tagList != null)
                for (Tag t : tagList)
                {
                    result.add(t.getName());
                }
            mTagList = result;
            return result.size();
        }        
    }
    
}
