/*
 * Connects to an IMAPS mail store when constructed and searches its Inbox for messages from a
 * given address. The host comes from the mail.imaps.host system property, defaulting to
 * imap.gmail.com. The constructor sets mail.store.protocol on the global System properties that
 * back the default Session. A failed connect is logged and leaves isConnected false.
 */
package com.lanleria.fullcallersinfo;

import android.util.Log;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.search.FromTerm;

   public class GMailReader extends Authenticator{

       private String mailhost = System.getProperty("mail.imaps.host", "imap.gmail.com");
       private Session session;
       private Store store;
       /** The Inbox, opened once and kept open so that the messages handed out stay readable. */
       private Folder inbox;

       boolean mConnected = false;
       
       private static final String TAG = "GMailReader";
    
       public GMailReader(final String user, final String password)  {
    	    Properties props = System.getProperties();

    	    if (props == null) {
    	        Log.e(TAG, "Properties are null !!");
    	    } else {
    	        props.setProperty("mail.store.protocol", "imaps");  
    	    }
    	    session = Session.getDefaultInstance(props, null);

    	    try {
				store = session.getStore("imaps");
				store.connect(mailhost, user, password);
				mConnected = true;
			} catch (MessagingException e) {
				mConnected	= false;
				Log.e(TAG, e.getMessage());
			}
       }

       
       /**
        * Returns null when not connected or when opening or searching fails. The Inbox is fetched
        * and opened read-only on first use and reopened if closed; synchronized so that callers
        * share that one folder.
        */
       public synchronized  Message[] readMailFrom(final String who) {
    	   
    	   Message[] messages	= null;
    	   
    	   if (mConnected) {
    	   
	           try 
	           {
		           if (inbox == null) inbox = store.getFolder("Inbox");
		           if (!inbox.isOpen()) inbox.open(Folder.READ_ONLY);
		           messages = inbox.search(new FromTerm(new InternetAddress(who)));
		           
	           } catch (Exception ex) { 
				   Log.e("readMail", ex.getMessage(), ex);
	           } 		   
    	   }
           return messages;
       } 
       
       
       public boolean isConnected() {
    	   return mConnected;
       }
       
   }
