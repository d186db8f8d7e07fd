/*
 * An abstract activity that lists contacts under a search box, built in code as a vertical layout.
 * Typed text goes to the adapter's filter, and taps and long taps pass the filtered entry to
 * subclass hooks, which also supply each row's two texts. A subclass installs an adapter with
 * setContactAdapter and then supplies contacts through setContactAdapterContacts. Until the
 * adapter is set, typing and taps are ignored.
 */
package com.lanleria.fullcallersinfo.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanleria.fullcallersinfo.ContactEntry;
import com.lanleria.fullcallersinfo.TwolineListViewAdapter;

import java.util.ArrayList;
import java.util.Collections;

public abstract class ContactsViewActivity extends Activity {
  
    ListView mListView;
    EditText mEdit;
    ContactAdapter mAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEdit = new EditText(this);
        mEdit.setHint("Search");
        
        mEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-filters, so the list follows the box's full current text.
                if (mAdapter!=null)
                    mAdapter.setFilter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        
        mListView = new ListView(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener () {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (mAdapter!=null)
                    onContactSelected(mAdapter.getItem(position));

            }

        });     
        
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (mAdapter!=null) {
                    onContactLongClick(mAdapter.getItem(position));
                    return true;
                }
                // Without an adapter the long press is reported as unhandled.
                return false;
            }
            
        });
        
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mEdit);
        layout.addView(mListView);
        setContentView(layout);
    }

    public void setContactAdapter(ContactAdapter adapter) {
        // Must follow onCreate, which creates mListView.
        mAdapter = adapter;
        mListView.setAdapter(mAdapter);
    }
    
    /**
     * setContactAdapter must come first, or mAdapter is null. Callable from any thread: the list
     * is handed over, and the ListView told, on the UI thread.
     */
    public void setContactAdapterContacts(final ArrayList<ContactEntry> contacts) {
        runOnUiThread(new Runnable() {
            public void run() {
                mAdapter.setContacts(contacts);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
    
    protected abstract void onContactSelected(ContactEntry contact);
    protected abstract void onContactLongClick(ContactEntry contact);
    protected abstract String getContactCaption(ContactEntry contact);
    protected abstract String getContactTitle(ContactEntry contact);
    
    /**
     * Keeps the full sorted contact list and a filtered list. Positions, counts, items and ids all
     * refer to the filtered list.
     */
    public class ContactAdapter extends TwolineListViewAdapter {
        
        ArrayList<ContactEntry> mPeople = new ArrayList<ContactEntry>();
        ArrayList<ContactEntry> mFiltered = new ArrayList<ContactEntry>();
        /**
         * Holds the upper-cased filter, or null when no filter applies.
         */
        String mFilter="";
        
        public ContactAdapter(Context context) {
            super(context);
        }
        
        public void setContacts(ArrayList<ContactEntry> contacts) {
            if (contacts != null) {
                // The caller's list is kept and sorted in place, and the current filter applied to
                // it; null is ignored.
                mPeople = contacts;
                // Sorting uses ContactEntry's natural ordering.
                Collections.sort(mPeople);
                setFilter(mFilter);
            }
        }
        
        public void setFilter(String filter) {
            // For example, "jo" becomes "JO" and matches "Mary Jones" through the "JONES" part.
            // The split keeps at most three parts, so "Ann Lee Van Dyke" gives ANN, LEE and "VAN
            // DYKE", and "DY" does not match it.
            if (filter!=null && filter.length()!=0) {
                mFilter = filter.toUpperCase();
                mFiltered.clear();
                for (ContactEntry ce : mPeople) {
                    // match the filter against the start of any of the first name parts
                    String[] names=ce.mName.toUpperCase().split(" ", 3);
                    for (String name : names)
                        if (name.startsWith(mFilter)) {
                            mFiltered.add(ce); 
                            // Stops at the first matching part, so a contact is added once.
                            break;
                        }
                }
            }
            else {
                mFilter=null;
                // With an empty or null filter, the filtered list becomes a shallow copy of all
                // contacts.
                mFiltered = (ArrayList<ContactEntry>) mPeople.clone();
            }
            // Observers are told the data is invalidated after every filter change, including one
            // made from setContacts.
            notifyDataSetInvalidated();
            
        }
        
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getCount() {
            return mFiltered!=null?mFiltered.size():0;
        }

        @Override
        public ContactEntry getItem(int position) {
            return mFiltered.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row's position in the current filtered list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row has its texts replaced; otherwise a new two-line view is built.
            View v = convertView;
            if (v == null) {
                v = getGenericView(getContactCaption(mFiltered.get(position)), getContactTitle(mFiltered.get(position)));
            } else {
                setViewTexts(v, getContactCaption(mFiltered.get(position)), getContactTitle(mFiltered.get(position)));
            }
            return v;
        }

    }
}
