/*
 * Shows an incoming-call screen for the number passed in the launch intent and lets the user act
 * on the call by dragging on an overlay. onCreate binds the info views and hands them to
 * CallRegFunc to fill. It also obtains the ITelephony binder by reflection and registers a
 * call-state listener that finishes the screen once the line goes idle. The inner Controller view
 * arms one of four actions in dealAction on ACTION_MOVE and carries it out on ACTION_UP: answer,
 * reject, pick a quick SMS reply, or silence the ringer. A ringer mode changed by the silence
 * gesture is put back on reject, stop and destroy.
 */
package com.lanleria.fullcallersinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FullCallersInfoActivity extends Activity implements View.OnTouchListener{
	private static final String TAG = FullCallersInfoActivity.class.getSimpleName();

	public TextView phoneNumber, 
					callerName,
					
					// Views filled with data from the base
					lastOutgoing, lastIncome, lastMissed,
					lastSms, lastSmsContent,
					lastEmail, lastEmailTheme, lastEmailContent; 

	public ImageView 		callerPhoto; 
	public RelativeLayout 	rLayout;
	
	/**
	 * Screen size in pixels, copied from metrics in onCreate.
	 */
	public Long 	height, width;
	public View 	callController;
	/**
	 * Point the controller bitmap is drawn around; -1000 puts it off screen until a press and
	 * again after each release.
	 */
	public float 	touchX=-1000,
					touchY=-1000;
	/**
	 * Clamped press point that every drag threshold in ACTION_MOVE is measured from.
	 */
	public float 	startPointX,
					startPointY;
	
	/**
	 * dealAction holds the armed gesture: 0 none, 1 answer, 2 reject, 3 SMS reply, 4 silence.
	 * While it is 3, presses do not move the controller.
	 */
	public int 		radius=50, 
					dealAction=0;

	public ContactsContract.CommonDataKinds.Event  cancelEvent;
	public DisplayMetrics metrics;	 
	public ListView smsShablonsList;
	public CallRegFunc functional; 
	
	public Vibrator 	vibrator;
	public AudioManager manager;
	
	/**
	 * Quick replies shown in this order in the dialog opened by the down gesture; the tapped list
	 * position indexes this array directly.
	 */
	public String[] 	shablons = new String[]{"I`ll call you back", "I`m busy", "Please, call me latter", "I can`t answer right now", "I haven`t time rigth now"};
	
	/**
	 * Bitmap drawn by Controller, swapped to an arrow image when a drag passes a threshold and
	 * back to the circle otherwise.
	 */
	public Bitmap 		mapController; 
	public Dialog 		dialog;
	public FullCallersInfoActivity activity;
	public Context 		context;
	public Controller 	controller;
	
	public boolean 		catchDeal, // flag inform us about user when user took action to one of the answers and have to receive or not call
						volumeOff=false,
						smsChooseOut = false,
						answered=false;

	public String 		callNumber;
	
	
	/**
	 * Call time from the CALL_TIME extra; Bundle.getLong gives 0 when it is absent, and 0 makes
	 * onStart skip recording.
	 */
	public long 		incomeDateInLong = 0;
	/** The ringer mode that the up gesture replaced with silent. */
	public int 		savedRingerMode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.main);
	     
	    try 
	    { 			
	    	
	    	functional = new CallRegFunc(this);
		 					
	    	List<TextView> views = new ArrayList<TextView>();
	    	metrics  	= new DisplayMetrics();
	    	
		    getWindowManager().getDefaultDisplay().getMetrics(metrics);

	    	height 		= Long.valueOf( metrics.heightPixels );
	    	width 		= Long.valueOf( metrics.widthPixels );
	    	
	    	mapController  = BitmapFactory.decodeResource(getResources(), R.raw.circle);
	    	
	    	//-- get system services
	    	vibrator	= (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	    	manager		= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			
	    	catchDeal	= false;
	    	
	    	lastOutgoing 	= (TextView) findViewById(R.id.lastOutgoing);
	    	
	    	// list'em - they will be filled in variant cursor loops
	    	views.add(lastOutgoing);
	    	views.add(lastIncome 		= (TextView) findViewById(R.id.lastIncome));
	    	views.add(lastMissed 		= (TextView) findViewById(R.id.lastMissed));
	    	views.add(lastSms 			= (TextView) findViewById(R.id.lastSms));
	    	views.add(lastSmsContent 	= (TextView) findViewById(R.id.lastSmsContent));
	    	views.add(lastEmail 		= (TextView) findViewById(R.id.lastEmail));
	    	views.add(lastEmailTheme 	= (TextView) findViewById(R.id.lastEmailTheme));
	    	views.add(lastEmailContent 	= (TextView) findViewById(R.id.lastEmailContent));
	    	views.add(phoneNumber 		= (TextView)	findViewById(R.id.phoneNumber));
	    	views.add(callerName 		= (TextView)	findViewById(R.id.callerName));
	    	
	    	callerPhoto		= (ImageView) findViewById(R.id.callerPhoto);

	    	rLayout 	= (RelativeLayout) findViewById(R.id.mainLayout);
	    	
	    	smsShablonsList	= new ListView(this);
	    	
	    	context 	= this;	
	         
	    	// The controller is added after the main content so it sits above it, sized with the
	    	// main layout's params, and starts disabled.
	    	controller 		 = new Controller(this);
			controller.setEnabled(false);		
			this.addContentView(controller, rLayout.getLayoutParams());
			
	    	Bundle bundle = getIntent().getExtras();
			callNumber    = bundle.getString("PHONE_NUMBER");	
			
			Log.i("PROVERKA", "got intent" + callNumber);
			
			incomeDateInLong = bundle.getLong("CALL_TIME");
			
			// A failure here is only printed, so the info views are still filled; answer and
			// reject then fail inside their own try blocks because telephonyService stays null.
			try {
				connectToCallService();
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
			functional.GetDataFromBase(callNumber, views, callerPhoto);
			Log.i("PROVERKA", callNumber);
	       	       
	    } 
	    
	    //------------------- ERROR
	    catch (Exception ex) 
	    {
	       Log.e(TAG, ""+ex.getMessage());
	    }
	}
	

	private ITelephony telephonyService;
	
	
	/**
	 * Registers the call-state listener first, then calls TelephonyManager's non-public
	 * getITelephony method through reflection; setAccessible lets that private method be invoked.
	 */
	private void connectToCallService() throws Exception{
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

		// получаем наш callback

		listener = new telephonyListener();
		
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

		// получаем метод из класса
		Class<?> c = Class.forName(telephonyManager.getClass().getName());

		Method m = c.getDeclaredMethod("getITelephony");
		m.setAccessible(true);
		telephonyService = (ITelephony) m.invoke(telephonyManager);
	}
	
	/**
	 * answered is set before answering so later drags no longer vibrate or arm the answer, SMS or
	 * silence gestures. Reject stays available. A failed answer clears it again.
	 */
	private void answerPhoneAidl(Context context) throws Exception {
		  telephonyService.silenceRinger();
		  answered = true;
		  telephonyService.answerRingingCall();
	}
	
	
	/**
	 * The ringer is silenced before endCall, so it stops even if ending the call throws.
	 */
	private void rejectPhoneAidl(Context context) throws Exception
	{
		telephonyService.silenceRinger();
		telephonyService.endCall();
	}
	
	@Override
	public void onStart()
	{
		 // Each start records the call's number and time through CallRegFunc.MakeData, with every
		 // other argument null.
		 super.onStart();

		// Measure income date here
	     if (incomeDateInLong != 0){
	    	
	    	// Simple make measure for incoming date with their phone nuber
	    	functional.MakeData(callNumber, null , null, new Date(incomeDateInLong), null, null, null, null, null, null, null, null );
	     }
	     
	     
	}
	
	public telephonyListener listener;
	
	 public class telephonyListener extends PhoneStateListener {
	        @Override
			public void onCallStateChanged(int state, String incomingNumber) {
			
		            // Any return to idle, whether the call was ended, rejected or missed, closes
		            // the screen.
		            if (state == TelephonyManager.CALL_STATE_IDLE) {

		            	finish();
		        }
	        }
	 }
	
	@Override
	public void onDestroy()
	{		
		 // Restores the saved ringer mode if the silence gesture was used, stops call-state
		 // updates so the listener no longer points at this screen, and closes the CallRegFunc
		 // database if it is open.
		 super.onDestroy();
	
		 if(volumeOff)
 			manager.setRingerMode(savedRingerMode);
		 if(listener != null)
			 ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
		
		 if ( functional.dbAdapter.db != null && functional.dbAdapter.db.isOpen() )
			 functional.dbAdapter.Close();
	}
	
	@Override	
	public void onResume()
	{		
		super.onResume();
	}
	
	@Override
	public void onStop()
	{
	 // Leaving the screen restores the ringer and ends the activity, so it is never resumed later.
	 super.onStop();
	 if(volumeOff)
		manager.setRingerMode(savedRingerMode);
	 
	 finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent  event) {
	    // Back and Home are consumed and return true; every other key goes to default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK)  
	    {
	    	return true;
	    }
	        
	    if ((keyCode == KeyEvent.KEYCODE_HOME)) {
	        return true;
	    }
	   
	    
	    return super.onKeyDown(keyCode, event);
	}
		
	/**
	 * Sends the text as one message with no delivery callbacks, then closes the reply dialog,
	 * which also resets dealAction through its dismiss listener. It then rejects the call and
	 * finishes.
	 */
	public void SendSms(String number, String content)
	{
		 SmsManager sms = SmsManager.getDefault();
	     sms.sendTextMessage(number, null, content, null, null); 
	    	dialog.dismiss();
	     
	     try {
	    	 rejectPhoneAidl(context);
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     }
	     
	     finish();
	} 
	
	/**
	 * Starts an ACTION_ANSWER activity in a new task; any exception is silently dropped.
	 */
	public void AnswerCall()
	{
	 try{		
			Intent myIntent = new Intent(Intent.ACTION_ANSWER);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_DEBUG_LOG_RESOLUTION|Intent.FLAG_FROM_BACKGROUND);
			Log.i("CALL", "ANSWER!");
		 context.startActivity(myIntent);
	    
	 }
	 catch (Exception e)
	 {
		 
	 }
	}
	
	public class Controller extends View {

		public Controller (Context context) {
			super(context);
		}
		
		 @Override
		 protected void onDraw(Canvas canvas) {
			 // Draws the bitmap with its top-left corner 100 px left of and above the touch point;
			 // the press clamps keep that corner at 0 or more.
			 canvas.drawBitmap(mapController, touchX-100, touchY-100, null);
		 }	
		 
		 @Override
		 public boolean onTouchEvent(MotionEvent event) {
			 if (event.getAction()==MotionEvent.ACTION_DOWN) {
				 if (dealAction!=3/*dircect to not sending sms after action */) {  
					 touchX	= event.getX();
					 touchY	= event.getY();
					 
					 // Clamp example on a 480x800 screen: a press at (40, 700) becomes (100, 600),
					 // since the bottom limit is 800-200 and the right limit is 480-120.
					 if (touchY<100) {
						 touchY =100;
					 }
					 
					 if (touchX <100) {
						 touchX =100;
					 }
					 
					 if (touchY > metrics.heightPixels-200) {
						 touchY = (metrics.heightPixels-200);
					 }
					 
					 if (touchX > metrics.widthPixels-120) {
						 touchX = (metrics.widthPixels-120);
					 }
					 
					 startPointX = touchX;
					 startPointY = touchY;
					 
					 // A new press always starts from the neutral circle image.
					 mapController  = BitmapFactory.decodeResource(getResources(), R.raw.circle);	 
					 invalidate();	
					   
				 }	
			 }
			 
			 if (event.getAction()==MotionEvent.ACTION_UP) {
				 	touchX=-1000; 
				 	touchY=-1000;
				 	invalidate();
				 
				 // Only an armed gesture acts. catchDeal reflects the last ACTION_MOVE, so
				 // releasing after dragging back inside the thresholds does nothing.
				 if (catchDeal) {
					 switch(dealAction) {
						 case 1:
									 try {
										 Log.i("ANSWERING","START");
										 answerPhoneAidl(context);
										 Log.i("ANSWERING","END");
										 catchDeal = false;
									 } catch(Exception ex) {
										 answered = false;
										 ex.printStackTrace();
									 }
								break;
								
						case 2:
							 try {
								 rejectPhoneAidl(context);
							 } catch (Exception e) {
								 e.printStackTrace();
							 }
							 // After a reject the ringer goes back to the mode it had before the call
							 // was silenced.
							 if(volumeOff)
								 manager.setRingerMode(savedRingerMode);
							 finish();
								break;
								
						case 3:
								 smsChooseOut = true;
								 smsShablonsList = new ListView(context); // a view has one dialog as its parent
								 AlertDialog.Builder builder = new AlertDialog.Builder(context); 
								 builder.setTitle("Choose sms for quick send");
								 
								 smsShablonsList.setAdapter(new ArrayAdapter<String>(context, R.layout.smslist, shablons));	
								 smsShablonsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
								 
								 smsShablonsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									 @Override
									 public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
										 String choosenShablon = shablons[position];
										 SendSms(phoneNumber.getText().toString(), choosenShablon);
									 }
								 });
										
								 builder.setView(smsShablonsList);
								 dialog = builder.create();
								 // Closed without a pick, the dialog hands the controller back to the next press.
								 dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									 @Override
									 public void onDismiss(DialogInterface d) {
										 dealAction = 0;
									 }
								 });
								 dialog.show();
								 break;
							
						case 4: 
							 	// The mode is saved only on the first silence, so a second up
							 	// gesture cannot overwrite it with SILENT and lose the mode to
							 	// restore.
							 	if(!volumeOff)
							 		savedRingerMode = manager.getRingerMode();
							 	manager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
							 	volumeOff = true;
								break;							
						}
						catchDeal = false;
					 }
				}
			
			
			if (event.getAction()==MotionEvent.ACTION_MOVE) {
			
				 float currentX = event.getX();
				 float currentY = event.getY();
				 
				 // After a press, touchX and touchY equal the start point, so comparing the two
				 // distances picks the dominant axis.
				 float difX = Math.abs(currentX-touchX);
				 float difY = Math.abs(currentY-touchY);
				 
				 // Each move disarms and resets the image; only a move past a threshold re-arms,
				 // so the latest position decides what ACTION_UP does.
				 catchDeal=false;
				 mapController  = BitmapFactory.decodeResource(getResources(), R.raw.circle);
				 
				 // Example: start (300, 500), move to (360, 510). difX 60 beats difY 10, and 360
				 // is past 300+50, so the right arrow shows and answer (1) is armed. Reject needs
				 // 35 px left, SMS 40 px down, silence 35 px up.
				 if (currentX>touchX) {
					 if (difX>difY) 
					 	{
						 	if (currentX>(startPointX+50)) {
						 		mapController  = BitmapFactory.decodeResource(getResources(), R.raw.right);
						 		if (!answered) {
						 			vibrator.vibrate(800);
						 			catchDeal = true;
						 			dealAction = 1;
						 		}
						 }
					 		
					 }	 		 
				 }
				 
				 if (currentX<touchX) {
					 if (difX>difY) 
					 	{
						 	if (currentX<(startPointX-35)) {
					 		mapController  = BitmapFactory.decodeResource(getResources(), R.raw.left);
					 		// Unlike the other gestures, reject is armed even after answering;
					 		// only the vibration is skipped.
					 		if (!answered) vibrator.vibrate(800);
					 		catchDeal	 = true;
					 		dealAction   = 2;
					 		}
					 	}	 
				 }
				
				 
				 if (currentY>touchY) {
						if (difY>difX) 
					 	{
						 	if (currentY>(startPointY+40)) {
							 	mapController  = BitmapFactory.decodeResource(getResources(), R.raw.down);
							 	if (!answered) {
							 		vibrator.vibrate(800);
							 		catchDeal = true;
							 		dealAction = 3;
							 	}   
							}
					 	}	 
				 }
				 
				 if (currentY<touchY) {
					 if (difY>difX) 
					 	{
						 	if (currentY<(startPointY-35)) {
						 		
						 		mapController  = BitmapFactory.decodeResource(getResources(), R.raw.up);
						 		if (!answered) {
						 			vibrator.vibrate(800);
						 			catchDeal = true;
						 			dealAction =4;
						 		}
						 	
						 	}
					 	}	 
				 }
				 	
			invalidate();
		}
		
		return true;
	}

}

/**
 * For a view this listener is set on: a press stores the point, sets the controller visibility to
 * 100 and redraws it; a release makes the controller visible.
 */
@Override
public boolean onTouch(View v, MotionEvent event) {
	int Action = event.getAction();
	
	 switch(Action)
	 {
		case MotionEvent.ACTION_DOWN:
			if (controller.getVisibility() != 100) {
        		controller.setVisibility(100);
		     }
			touchX 			= event.getX();
			touchY 			= event.getY();
			controller.invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (controller.getVisibility() != View.VISIBLE) {
        		controller.setVisibility(View.VISIBLE);
		     }
		}
	 
	 return true;
	}
}
