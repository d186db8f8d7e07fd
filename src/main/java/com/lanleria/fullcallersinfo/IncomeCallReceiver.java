/*
 * Reacts to phone-state broadcasts and to one other broadcast kind, logging calls through
 * CallRegFunc and driving the UI. On a ringing state with a known number, it stores the number,
 * clears the firstTime preference and closes the database. It then opens RingActivity with the
 * number and the ring time. On an idle state, it refreshes the app widget a second later from a
 * background thread. Any other action is treated as an outgoing call and stored with the current
 * date.
 */
package com.lanleria.fullcallersinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanleria.fullcallersinfo.ui.RingActivity;

import java.util.Date;

public class IncomeCallReceiver extends BroadcastReceiver { 

//bridge to database
private CallRegFunc func;

/**
 * Public static list of short reply texts for a call that cannot be answered.
 */
public static final String[] shablons = {"I`ll call you back.","I`m busy.",
    "Please, call me latter.", "I can`t answer right now.",
    "I`m on the meeting.", "I `m in the cinema.", "I`m at the class", "I`m driving."};

    @Override
public void onReceive(Context context, Intent intent) 
{        
   // A broadcast without extras is ignored entirely, whatever its action.
   Bundle extras = intent.getExtras();
   if(extras != null){
    // Collects the number and ring time; it is merged into the activity intent by putExtras below.
    Bundle data = new Bundle(); 

	String state = extras.getString(TelephonyManager.EXTRA_STATE); 

   String actionName = intent.getAction();     
      if(actionName.equalsIgnoreCase("android.intent.action.PHONE_STATE"))
         { 

        	 // Only the ringing and idle states are handled; other states fall through with no
        	 // effect.
        	 if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)){ 
        	     
        	           // With no number in the extras, nothing is stored and RingActivity is not
        	           // opened.
        	           String phoneNum = extras.getString("incoming_number");
        	           if (phoneNum != null) {
        	        	   // Taken before the database work, in epoch milliseconds, and sent later
        	        	   // as CALL_TIME.
        	        	   long date = new Date().getTime();	                  
        	               try {
        	            	   	Log.i("DB MANAGER","IncomeCallReceiver Creating conncection!");
        	            	   	// A new CallRegFunc is created for each broadcast, and its adapter
        	            	   	// is closed in the finally block.
        	            	   	func = new CallRegFunc(context);
		    					Log.i("DB MANAGER","IncomeCallReceiver!");		    					
		    				
		    					SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.prefFileName), Context.MODE_PRIVATE);
		    					// A missing key reads as true, so the first stored ringing call
		    					// flips the flag to false; commit writes it synchronously.
		    					boolean firstTime = settings.getBoolean("firstTime", true);
		    					if (firstTime) {
		    						  // Record the fact that it's not the first time.
		    						SharedPreferences.Editor editor = settings.edit();
		    						editor.putBoolean("firstTime", false);
	                                  editor.commit();
		    					}		    					
		    							            	   
	                            	   // Only the number is known at this point and stored here;
	                            	   // every other field is left null.
	                            	   func.MakeData(phoneNum,null,null,null,null,null,null,null,null,null,null,null);
        	               }
        	               catch (Exception e) {
        	            	    Log.e("DB MANAGER", "IncomeCallReceiver: the call was not stored", e);
	                    }
        	               finally {
        	            	    // The null check skips Close when no CallRegFunc was ever assigned
        	            	    // to this receiver.
        	            	    if (func != null) func.dbAdapter.Close();
	                	      } 	
 
				         // Exceptions above are only logged, so RingActivity opens even if the
				         // database write failed. setClass makes this intent explicit, so it
				         // reaches RingActivity rather than a dialer.
				         Intent resultIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNum, null));
        	        	 data.putString("PHONE_NUMBER", phoneNum);
        			     data.putLong("CALL_TIME", date);
	    			  	 // Volume and First are passed as strings, not booleans.
	    			  	 resultIntent.putExtra("Volume", "false");	    			  
	    			  	 resultIntent.putExtra("First", "T");
	    			  	 resultIntent.setClass(context, RingActivity.class);	    			  
	    			  	 // NEW_TASK is needed because the activity is started from a receiver's
	    			  	 // context rather than from an Activity.
	    			  	 resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	    						        | Intent.FLAG_ACTIVITY_CLEAR_TOP
	    						        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
	    						        | Intent.FLAG_ACTIVITY_NO_USER_ACTION
	    						        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    			  	 resultIntent.putExtras(data);	    			  	   		    			  	 
	    			  	 context.startActivity(resultIntent);    			  	 
        	          }      		
            } 
        	 
        else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)){
        	// call finished: wait briefly, then refresh the widget
            Thread thread = new Thread(new Runnable(){
                @Override
                public void run() {
                    try {
                        // Sleeping on a separate thread keeps onReceive from blocking; an
                        // interrupt is swallowed, so the service still starts.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }                  
					context.startService(new Intent(context,                  
                          iCallerAppWidgetProvider.UpdateService.class));
                }
            });
            thread.start();
        }
      }
      else {
    	   // Outgoing number, which may be null and is passed to MakeData as is.
    	   String phoneNum = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
           try {
        	   func = new CallRegFunc(context);        	            	   
        	   //In sent case there is no name and date is always current
        	   func.MakeData(phoneNum,null,new Date(),null,null,null,null,null,null,null,null,null);
			}
			catch (Exception e) {
				Log.e("DB MANAGER", "IncomeCallReceiver: the outgoing call was not stored", e);
				// The finally block still closes the adapter before this return.
				return;
			}
			finally {
				if (func != null) func.dbAdapter.Close();	
			}
      }       

   }
  }  
}
