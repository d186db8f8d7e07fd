/*
 * Runs a full-screen incoming-call screen that shows what is known about the caller and lets the
 * user answer, reject, send a template SMS or mute by dragging. onCreate reads the number from the
 * launching intent, builds one content view per description, groups the views by fetcher name in
 * viewsMap and keeps one fetcher per name. startFetchers runs one task per fetcher, and the
 * handler sends each MSG_REFRESH_UI message to refreshUI, which refreshes every view registered
 * under that fetcher's name. The Controller overlay turns drag gestures into dealAction codes and
 * acts on them when the finger lifts. Pausing without finishing relaunches the screen through
 * reload, so it stays in front.
 */
package com.lanleria.fullcallersinfo;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lanleria.android.common.helper.DpHelper;
import com.lanleria.android.common.ui.FullScreenActivity;
import com.lanleria.fullcallersinfo.content.ContentDescription;
import com.lanleria.fullcallersinfo.content.fetcher.CallerInfo;
import com.lanleria.fullcallersinfo.content.fetcher.ContentFetcherFactory;
import com.lanleria.fullcallersinfo.content.fetcher.ContentFetcherTask;
import com.lanleria.fullcallersinfo.content.fetcher.IContentFetcher;
import com.lanleria.fullcallersinfo.content.ui.CallContentView;
import com.lanleria.fullcallersinfo.content.ui.ContactPhotoContentView;
import com.lanleria.fullcallersinfo.content.ui.ContentViewAdapter;
import com.lanleria.fullcallersinfo.content.ui.ContentViewFactory;
import com.lanleria.fullcallersinfo.content.ui.IContentView;
import com.lanleria.fullcallersinfo.content.ui.MessageContentView;
import com.lanleria.fullcallersinfo.content.ui.TextHolderContentView;
import com.lanleria.fullcallersinfo.content.ui.ThemeHolder;
import com.lanleria.fullcallersinfo.content.ui.ThemeStyle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class FullCallersInformationActivity extends FullScreenActivity
{
	public DisplayMetrics	metrics;
	public Controller		controller;
	public Context			context;
	public Bitmap			mapController;
	public Vibrator			vibrator;
	/**
	 * -1000 puts the drag circle far off screen; ACTION_UP sets this back to hide it again.
	 */
	public float			touchX	= -1000;
	public float			touchY	= -1000;
	public float			centerX, centerY;
	public int				radius	= 50;
	/**
	 * Gesture code: 1 answer, 2 reject, 3 SMS template, 4 mute. ACTION_MOVE sets it and ACTION_UP
	 * acts on it; while it is 3, touch-down does not bring the icons back until the dialog's
	 * dismiss listener resets it to 0.
	 */
	public int				dealAction;
	/**
	 * True only while the latest move ended inside an icon zone, so lifting elsewhere does
	 * nothing.
	 */
	public boolean			catchDeal;
	public CallRegFunc		functional;
	public ListView			smsShablonsList;
	public Dialog			dialog;
	/**
	 * True until the first touch-down, which hides the ring hint; reload passes it on as the
	 * "First" extra so a relaunched instance skips the hint.
	 */
	public boolean			firstClick	= true;
	public boolean 			smsChooseOut=false;
	/**
	 * Set by answerCall; after that, moves into the answer, SMS and mute zones no longer arm an
	 * action, though the reject zone still does.
	 */
	public boolean			answered	= false;
	/**
	 * Comes from the CALL_TIME extra and is written as a Date with the call record.
	 */
	long					callTime	= 0;
	public long				incomeDateInLong=0;

	/**
	 * Six grid blocks, each pairing view params, a fetcher name and a view class; array order is
	 * grid order. When the screen is judged too small, the last two (both message views) are
	 * dropped.
	 */
	static ContentDescription[] staticDescriptions =
			{ new ContentDescription( FullCallersInformationActivity.getMapForTextParam( "last_missed" ), "dbFetcher", CallContentView.class )
					, new ContentDescription( null, "contactFetcher", ContactPhotoContentView.class )
					, new ContentDescription( FullCallersInformationActivity.getMapForTextParam( "last_income" ), "dbFetcher", CallContentView.class )
					, new ContentDescription( FullCallersInformationActivity.getMapForTextParam( "last_outgoing" ), "dbFetcher", CallContentView.class )
					, new ContentDescription( FullCallersInformationActivity.getMessageMapForTextParam( "last_sms", "last_sms_content" ), "dbFetcher",
							MessageContentView.class )
					, new ContentDescription( FullCallersInformationActivity.getMessageMapForTextParam( "last_out_sms", "last_out_sms_content" ), "dbFetcher",
							MessageContentView.class ) };
	GridView				gridView;
	List<IContentView>		views;
	Map<String, IContentFetcher> fetchers;
	Map<String, List<IContentView>> viewsMap;
	Handler					handler;
	private static final String TAG = FullCallersInformationActivity.class.getSimpleName();
	public ringIcon ringIcon;

	public FrameLayout fLayout;
	public FunctionIcon anw;
	public FunctionIcon dec;
	public FunctionIcon mute;
	/**
	 * The only message code the handler built in onCreate acts on; it sends these to refreshUI.
	 */
	public final static int MSG_REFRESH_UI = 1;
	public static String[] smsShablons;
	/**
	 * Bundle keys that refreshUI reads: a serializable params map and the name of the fetcher that
	 * produced it.
	 */
	public static final String MSG_CONTENT_PARAM = "content";
	public static final String MSG_FETCHER_NAME = "fetcherName";
	CallHandler callHandler;
	public static final String[] shablons = { "I`ll call you back.", "I`m busy.", "Please, call me latter.", "I can`t answer right now.", "I`m on the meeting.", "I `m in the cinema.",
			"I`m at the class", "I`m driving." };
	CallerInfo callerInfo;
	public Long height, width;
	public String phone;
	public ContactsContract.CommonDataKinds.Event cancelEvent;
	public Map<String, String> themeParams;
	public float positionX, positionY;
	public float startPointX, startPointY;
	public FunctionIcon send;
	public FullCallersInformationActivity activity;
	public ArrayList<Map<String, String>> blocksList;
	public FullCallersInfoActivity.telephonyListener listener;

	public ActivityManager activityManager;
	KeyguardManager.KeyguardLock screenLocker;
	
	public static final int MSG_RUN_NEXT_TASK = 2;



	/**
	 * Builds the params for a message view: "date" and "text" hold the names of the values to
	 * show, not the values themselves.
	 */
	private static Map<String, Object> getMessageMapForTextParam( String date, String text )
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put( "date", date );
		params.put( "text", text );

		return params;
	}

	/**
	 * Builds params whose "text" entry names the value a call view shows.
	 */
	private static Map<String, Object> getMapForTextParam( String paramName )
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put( "text", paramName );
		return params;
	}

	/**
	 * Order matters here: viewsMap and fetchers must exist before initContentView runs, and the
	 * handler must exist before startFetchers, because each task is given it.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.main_screen );
		callHandler = new CallHandler(this);
		ThemeStyle themeStyle = new ThemeStyle();
		
		try
		{
			// On an XML error the trace is printed and setup carries on with whatever blocks
			// themeStyle holds.
			themeStyle.getFromXml( this );
		} catch( XmlPullParserException e1 )
		{
			e1.printStackTrace();
		} catch( IOException e1 )
		{
			e1.printStackTrace();
		}

		blocksList = themeStyle.getBlocks();
		themeParams = ThemeHolder.getInstance().getMainScreenParam();

		// getExtras() can return null, so every later use of extras must check for null.
		Bundle extras = getIntent().getExtras();

		phone = null;

		if( extras != null )
		{
			phone = extras.getString( "PHONE_NUMBER" );
			Log.i(TAG, "got intent" + phone );
			callTime = extras.getLong( "CALL_TIME" );
		}
		// With no number supplied, a fixed placeholder keeps the rest of setup working with a
		// non-null phone.
		if( phone == null )

		{
			phone = "+70000000000";
		}
		// Opens the database only long enough to load the SMS templates; the finally block closes
		// it even if reading fails.
		try
		{
			Log.i( "DATA_BASE", "try to open" );
			functional = new CallRegFunc( this );

			Log.i( "DATA_BASE", "made to open" );

			// Stored in a static field; the SMS dialog's adapter and its click handler both index
			// into this array.
			smsShablons = functional.dbAdapter.getAllSmsShablons();
		} finally
		{
			functional.dbAdapter.Close();
		}

		gridView = (GridView) findViewById( R.id.grid );
		views = new ArrayList<IContentView>();
		fetchers = new HashMap<String, IContentFetcher>();
		callerInfo = new CallerInfo(phone);

		viewsMap = new HashMap<String, List<IContentView>>();

		ContentDescription[] descriptions = getDescriptions();

		// Width per column is widthPixels/2 - 10; e.g. 480 wide gives 230. Only the width is used
		// below.
		int elementMaxWidth = calculateMaxWidth();
		int elementMaxHeight = calculateMaxHeight();

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics( metrics );

		// Integer division before widening; e.g. 480x800 gives centerX 240 and centerY 400, the
		// anchor for all icon positions and drag zones.
		centerX = metrics.widthPixels / 2;
		centerY = metrics.heightPixels / 2;

		// on small displays the last two blocks are left out
		int scroll = 0;
		// Example: width 480 gives 230*3-1 = 689, so an 800-pixel-tall screen keeps all six blocks
		// and a 640-pixel-tall one drops two.
		if( ( elementMaxWidth * 3 - 1 ) >= metrics.heightPixels )
		{
			scroll = 2;
		}

		metrics = new DisplayMetrics();

		height = (long) metrics.heightPixels;
		width = (long) metrics.widthPixels;

		activity = this;

		// Circle bitmap drawn under the finger by Controller.onDraw.
		mapController = BitmapFactory.decodeResource( this.getResources(), R.raw.circle );

		vibrator = (Vibrator) getSystemService( Context.VIBRATOR_SERVICE );
		catchDeal = false;

		// Each icon's drawable name comes from the theme. Because getIdentifier gets a null type
		// here, the name must carry its type, as in "drawable/name". All four icons start at
		// -1000,-1000, off screen.
		String ansName = themeParams.get( "answer_icon" );
		int iconResource = getResources().getIdentifier( ansName, null, getPackageName() );
		Drawable iconDrawable = getResources().getDrawable( iconResource );
		Bitmap iconImage = ( (BitmapDrawable) iconDrawable ).getBitmap();
		anw = new FunctionIcon( this, iconImage, -1000, -1000 );

		String rejectName = themeParams.get( "reject_icon" );
		iconResource = getResources().getIdentifier( rejectName, null, getPackageName() );
		iconDrawable = getResources().getDrawable( iconResource );
		iconImage = ( (BitmapDrawable) iconDrawable ).getBitmap();
		dec = new FunctionIcon( this, iconImage, -1000, -1000 );

		String messageName = themeParams.get( "message_icon" );
		iconResource = getResources().getIdentifier( messageName, null, getPackageName() );
		iconDrawable = getResources().getDrawable( iconResource );
		iconImage = ( (BitmapDrawable) iconDrawable ).getBitmap();
		send = new FunctionIcon( this, iconImage, -1000, -1000 ); // bottom icon: drag down opens the SMS list

		String disableIconName = themeParams.get( "mute_icon" );
		iconResource = getResources().getIdentifier( disableIconName, null, getPackageName() );
		iconDrawable = getResources().getDrawable( iconResource );
		iconImage = ( (BitmapDrawable) iconDrawable ).getBitmap();
		mute = new FunctionIcon( this, iconImage, -1000, -1000 ); // top icon: drag up mutes

		fLayout = (FrameLayout) findViewById( R.id.front );
		// Overlays share the front frame's layout params; later additions draw above earlier ones,
		// so the controller sits above the four icons.
		addContentView( anw, fLayout.getLayoutParams() );
		addContentView( dec, fLayout.getLayoutParams() );
		addContentView( mute, fLayout.getLayoutParams() );
		addContentView( send, fLayout.getLayoutParams() );

		context = this;

		controller = new Controller( this );
		controller.setEnabled( false );
		addContentView( controller, fLayout.getLayoutParams() );

		// "F" marks a relaunch after the first touch, so no ring hint is created. ringIcon stays
		// null then, which holds because Controller only touches it while firstClick is true.
		if( extras != null	&& extras.getString( "First" ).equals( "F" ) )
		{
			firstClick = false;
		} else
		{
			ringIcon = new ringIcon( this );
			addContentView( ringIcon, fLayout.getLayoutParams() );
			ringIcon.setLoc( centerX, centerY );
			ringIcon.invalidate();
		}

		// The index i is passed as each view's position; scroll trims the tail of the description
		// array.
		for( int i = 0; i < descriptions.length - scroll; i++ )
		{
			IContentView view = ContentViewFactory.getInstance().createContentView( this, descriptions[i].getContentViewClass(), i );
			view.setParams( descriptions[i].getParams() );
			views.add( view );

			initContentView( view, descriptions[i].getContentFetcherName() );
		}

		// init contactName view
		IContentView view = ContentViewFactory.getInstance().createContentView( this, TextHolderContentView.class, 0 );
		Map<String, Object> params = new HashMap<String, Object>();
		params.put( "textField", findViewById( R.id.contactName ) );
		params.put( "text", "personName" );
		view.setParams( params );
		initContentView( view, "contactFetcher" );

		// init contactPhone view
		view = ContentViewFactory.getInstance().createContentView( this, TextHolderContentView.class, 0 );
		params.clear();
		params.put( "textField", findViewById( R.id.contactPhone ) );
		params.put( "text", "personPhone" );
		view.setParams( params );
		initContentView( view, "contactFetcher" );

		ListAdapter adapter = new ContentViewAdapter( this, views );

		gridView.setNumColumns( ThemeHolder.COLUMN_COUNT );
		// Returning true for moves consumes them so the grid does not scroll; other actions pass
		// through.
		gridView.setOnTouchListener( new View.OnTouchListener()
		{
			public boolean onTouch( View v, MotionEvent event )
			{
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		} );

		gridView.setHorizontalSpacing( DpHelper.convertToPx( this, 8 ) );
		gridView.setVerticalSpacing( DpHelper.convertToPx( this, 8 ) );
		gridView.setGravity( Gravity.CENTER_VERTICAL );
		gridView.setAdapter( adapter );

		// Built on the main thread in onCreate, so messages from the fetcher tasks run refreshUI
		// on the UI thread. Codes other than MSG_REFRESH_UI are ignored.
		handler = new Handler()
		{
			@Override
			public void dispatchMessage( Message msg )
			{
				switch( msg.what )
				{
					case MSG_REFRESH_UI:
						refreshUI( msg );
						break;
				}			
			}
		};

		startFetchers();
		// A non-empty "backgound" image set afterwards replaces the plain background colour.
		gridView.setBackgroundColor( Color.parseColor( themeParams.get( "bgcolor" ) ) );

		String imageName = themeParams.get( "backgound" );
		if( imageName != null && !imageName.equals( "" ) )
		{
			int bgImage = getResources().getIdentifier( imageName, null, getPackageName() );

			Drawable drawImage = this.getResources().getDrawable( bgImage );

			gridView.setBackgroundDrawable( drawImage );

		}

	}

	/**
	 * The keyguard is disabled on every start, and onDestroy re-enables it through the same lock
	 * object.
	 */
	public void onStart()
	{
		super.onStart();
		screenLocker = ( (KeyguardManager) getSystemService( Context.KEYGUARD_SERVICE ) ).newKeyguardLock( "FLAG_DISMISS_KEYGUARD" );
		screenLocker.disableKeyguard();
	}

	public void onDestroy()
	{
		super.onDestroy();
		callHandler.onDestroy();
		screenLocker.reenableKeyguard();
	}

	public void onResume()
	{

		super.onResume();
	}

	/**
	 * When finishing, the call is logged to the database with its time; any error is swallowed and
	 * the database is closed if open. Otherwise the screen is relaunched.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
        if(isFinishing()){
    		try
    		{
    			functional = new CallRegFunc( this );
    			functional.MakeData( phone, null, null, new Date( callTime ), null, null, null, null, null, null, null, null );
    		}catch(Exception e){
    			
    		}

    		finally
    		{
    			if(functional.dbAdapter.db!=null){
	    			if( functional.dbAdapter.db.isOpen() )
	    			{
	    				functional.dbAdapter.Close();
	    			}
    			}	
    		}
    		
    		
        }else{
        	// keep the screen in front while the call is still ringing
      reload();
        }


	}

	/**
	 * Reuses the launching intent, so the number and CALL_TIME carry over, and adds the current
	 * firstClick as "First". Passing 0,0 to overridePendingTransition around finish and start
	 * suppresses the transition animations.
	 */
	public void reload()
	{
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		callHandler.reload(intent);
	    intent.putExtra("First", firstClick?"T":"F");
	    intent.setAction(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
	                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    finish();
	    overridePendingTransition(0, 0);
	    startActivity(intent);
	}
	/**
	 * Leaving the screen ends it; combined with onPause this keeps at most one instance alive.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
        finish();
	}



	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{

		// Back and Home are consumed so the keys cannot close the screen; other keys reach the
		// default handling.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			return true;
		} else if( keyCode == KeyEvent.KEYCODE_HOME )
		{
			return true;
		} 
		
		return super.onKeyDown( keyCode, event );

	}
	

	
	private int calculateMaxWidth()
	{
		Resources r = this.getResources();
		DisplayMetrics dm = r.getDisplayMetrics();
		int maxWidth = ( dm.widthPixels / 2 - 10 );
		return maxWidth;
	}

	/**
	 * Example: height 800 at density 1.5 makes 50dp = 75 px, so (800-75)/3 - 10 = 231.
	 */
	private int calculateMaxHeight()
	{
		Resources r = this.getResources();
		DisplayMetrics dm = r.getDisplayMetrics();
		int maxHeight = ( dm.heightPixels - DpHelper.convertToPx( this, 50 ) ) / 3;
		return maxHeight - 10;

	}
	
	/**
	 * Appends the view to its fetcher's list, creating the list if absent. Because the factory is
	 * asked only for a name not yet in fetchers, views with the same fetcher name share one
	 * fetcher and one fetch.
	 */
	private void initContentView( IContentView view, String fetcherName )
	{
		List<IContentView> fetcherViews = null;
		if( viewsMap.containsKey( fetcherName ) )
		{
			fetcherViews = viewsMap.get( fetcherName );
		}

		if( fetcherViews == null )
		{
			fetcherViews = new ArrayList<IContentView>();
		}

		fetcherViews.add( view );
		viewsMap.put( fetcherName, fetcherViews );

		if( !fetchers.containsKey( fetcherName ) )
		{
			fetchers.put( fetcherName, ContentFetcherFactory.getInstance().getContentFetcher( fetcherName ) );
		}
	}
	 
	 /**
	  * Overlay that draws the drag circle at the finger and turns gestures into call actions.
	  */
	 public class Controller extends View
	 {

		public Controller( Context context )
		{
			super( context );
		}

		@Override
		protected void onDraw( Canvas c )
		{
			 // Draws the circle bitmap with its top-left corner 39 px up and left of the touch
			 // point.
			 c.drawBitmap( mapController, touchX - 39, touchY - 39, null );
		 }

		 public boolean onTouchEvent(MotionEvent event)
			{

				if ( event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if (firstClick)
					{

						ringIcon.setLoc( -1000, -1000 );
						ringIcon.invalidate(); 
						firstClick = false;
					}
					// While the SMS choice is pending (3), touch-down leaves the icons and circle
					// alone.
					if (dealAction != 3)
					{
						// The down point becomes positionX/Y, the reference that ACTION_MOVE uses
						// to judge drag direction.
						touchX = event.getX();
						touchY = event.getY();
						positionX = touchX;
						positionY = touchY;
						startPointX = touchX;
						startPointY = touchY;
						
						mapController = BitmapFactory.decodeResource( getResources(), R.raw.circle );

						// slide the four icons in from the screen edges
						TranslateAnimation answerAnimation = new TranslateAnimation( -centerX + 41 + DpHelper.convertToPx( activity, 20 ), 0, 0, 0 );
						answerAnimation.setDuration( 250 );
						anw.makePosition( centerX * 2 - 41, centerY );
						anw.setAnimation( answerAnimation );
						anw.invalidate();

						TranslateAnimation rejectAnimation = new TranslateAnimation( centerX - 41 - DpHelper.convertToPx( activity, 20 ), 0, 0, 0 );
						rejectAnimation.setDuration( 250 );
						dec.makePosition( 41, centerY );
						dec.setAnimation( rejectAnimation );
						dec.invalidate();
						
						TranslateAnimation muteAnimation = new TranslateAnimation( 0, 0, centerY - 41 - DpHelper.convertToPx( activity, 20 ), 0 );
						muteAnimation.setDuration( 250 );
						mute.makePosition( centerX, 41 );
						mute.setAnimation( muteAnimation );
						mute.invalidate();
						
						TranslateAnimation messageAnimation = new TranslateAnimation( 0, 0, -centerY + 41 + DpHelper.convertToPx( activity, 20 ), 0 );
						messageAnimation.setDuration( 250 );
						send.makePosition( centerX, centerY*2 - 41 );
						send.setAnimation( messageAnimation );
						send.invalidate();

						invalidate();
					}
				}
				
				// Hides the circle and all four icons first, then acts only if the last move left
				// an action armed.
				if( event.getAction() == MotionEvent.ACTION_UP )
				{
					touchX = -1000;
					touchY = -1000;
					invalidate();
					
					anw.makePosition( -1000, -1000 );
					anw.invalidate();
					dec.makePosition( -1000, -1000 );
					dec.invalidate();
					mute.makePosition( -1000, -1000 );
					mute.invalidate();
					send.makePosition( -1000, -1000 );
					send.invalidate();
					invalidate();
					if( catchDeal )
					{
						try
						{
							Thread.sleep(200);
						}
						catch( InterruptedException e1 )
						{
							e1.printStackTrace();
						}
						switch( dealAction )
						{
							// Template SMS, Pro only: a single-choice list of smsShablons is shown
							// in a dialog.
							case 3:
								if( VersionAnalyzer.isProVersion( FullCallersInformationActivity.this ) )
								{

									AlertDialog.Builder adb = new AlertDialog.Builder( context );
									adb.setTitle( "Choose sms for quick send" );
									smsShablonsList = new ListView( context ); // a view has one dialog as its parent
									smsShablonsList.setAdapter( new ArrayAdapter<String>( context, R.layout.smslist, smsShablons ) );
									smsShablonsList.setChoiceMode( ListView.CHOICE_MODE_SINGLE );

									smsShablonsList.setOnItemClickListener( new AdapterView.OnItemClickListener()
									{

										public void onItemClick( AdapterView<?> arg0, View arg1, int position, long arg3 )
										{
											// The adapter was built from smsShablons, so the
											// position lines up with it.
											String chosenSms = smsShablons[position];

											callHandler.sendSms( phone, chosenSms );
				
										
											// Sending an SMS also writes the call record, like a
											// finishing onPause; errors are swallowed and the
											// database is closed if open.
											try
								    		{
												// to write in db
								    			functional = new CallRegFunc( context );								    		
								    			functional.MakeData( phone, null, null, new Date( callTime ), null, null, null, null, null, null, null, null );
								    		}catch(Exception e){
								    			
								    		}
								    		finally
								    		{
								    			if(functional.dbAdapter.db!=null){
									    			if( functional.dbAdapter.db.isOpen() )
									    			{
									    				functional.dbAdapter.Close();
									    			}
								    			}	
								    		}
										}

									} );

									// OnKeyListener resolves to View.OnKeyListener because
									// Controller extends View.
									smsShablonsList.setOnKeyListener( new OnKeyListener()
									{

										public boolean onKey( View arg0, int keyCode, KeyEvent arg2 )
										{
											
											// Back closes the dialog, which resets dealAction
											// through the dismiss listener, then relaunches the
											// screen.
											if( keyCode == KeyEvent.KEYCODE_BACK )
											{

												dialog.dismiss();
												reload();
												return true;
											}
											
											// Home rejects the ringing call and ends the screen.
											if( keyCode == KeyEvent.KEYCODE_HOME ){
												callHandler.rejectRingingCall();
												finish();
											return true;
											}

											return false;
										}

									} );
									adb.setView( smsShablonsList );
									dialog = adb.create();
									// Closed without a pick, the dialog hands the icons back to the next touch.
									dialog.setOnDismissListener( new DialogInterface.OnDismissListener()
									{
										public void onDismiss( DialogInterface d )
										{
											dealAction = 0;
										}
									} );
									dialog.show();

								} else
								{
									Toast.makeText( context, "Available only in Pro version!", Toast.LENGTH_SHORT ).show();
								}
								break;

							// answerCall sets answered before anything can throw, so later drags
							// cannot arm answer, SMS or mute even if answering fails.
							case 1:
								try
								{
									Log.i("ANSWERING", "START");
									answerCall(context);
									Log.i("ANSWERING", "END");
									catchDeal=false;

								}
								catch( Exception e )
								{
									e.printStackTrace();

								}
								break;
							// The screen finishes after a reject attempt even when rejectCall
							// throws.
							case 2:
								try
								{
									rejectCall( context );
								}
								catch( Exception e )
								{
									e.printStackTrace();
								}

								finish();
								break;
							case 4:
								if( VersionAnalyzer.isProVersion( FullCallersInformationActivity.this ) )
								{
									callHandler.mute();
								} else
								{
									Toast.makeText( context, "Available only in Pro version!", Toast.LENGTH_SHORT ).show();
								}
								break;
						}
						catchDeal = false;
					}
				}
				
				// catchDeal is cleared first, so only the latest position can arm an action.
				if ( event.getAction() == MotionEvent.ACTION_MOVE)
				{						

					float newX = event.getX();
					float newY = event.getY();
					float dx = Math.abs(newX-positionX);
					float dy = Math.abs(newY-positionY);
					
					catchDeal = false;
					mapController = BitmapFactory.decodeResource( getResources(), R.raw.circle );
					invalidate();
					touchX = newX;
					touchY = newY;
					// highlight the icon the finger was dragged onto
					if ( ( newX > positionX) && (dx > dy)
							&& newX >= 2 * centerX - 70 && newY >= centerY - 37 && newY < centerY + 37 )
					{
						if (!answered)
						{
							anw.mPaint.setARGB( 230, 0, 255, 255 );
							vibrator.vibrate( 400 );
							catchDeal = true;
							dealAction = 1;
						}
					} else if ( (newX < positionX) && (dx > dy)
							&& newX <= 70 && newY >= centerY - 37 && newY < centerY + 37 )
					{
						if (!answered)
						{
							vibrator.vibrate( 400 );
						}
						dec.mPaint.setARGB( 230, 0, 255, 255 );
						catchDeal = true;
						dealAction = 2;
					} else if( ( newY > positionY) && (dx < dy)
							&& newY >= 2 * centerY - 70 && newX >= centerX - 37 && newX < centerX + 37 )
					{
						if (!answered)
						{
							send.mPaint.setARGB( 230, 0, 255, 255 );
							vibrator.vibrate( 400 );
							catchDeal = true;
							dealAction = 3;
						}
					} else if( ( newY < positionY) && (dx < dy)
							&& newY <= 70 && newX >= centerX - 37 && newX < centerX + 37 )
					{
						if (!answered)
						{
							mute.mPaint.setARGB( 230, 0, 255, 255 );
							vibrator.vibrate( 400 );
							catchDeal = true;
							dealAction = 4;
						}
					} 						
					else {
						makeAllIconsHalfVisible();
					}
					invalidate();

				}
				// Returning true for every event, including ACTION_DOWN, keeps the rest of the
				// gesture coming to this view.
				return true;
			}
		 
		/**
		 * Resets to the same ARGB values FunctionIcon's constructor sets.
		 */
		public void makeAllIconsHalfVisible()
		{
			
			anw.mPaint.setARGB( 150, 171, 130, 255 );
			dec.mPaint.setARGB( 150, 171, 130, 255 );
			send.mPaint.setARGB( 150, 171, 130, 255 );
			mute.mPaint.setARGB( 150, 171, 130, 255 );
		}
	}
	 
	 /**
	  * Ring hint shown until the first touch; setLoc(-1000,-1000) moves it off screen.
	  */
	 public class ringIcon extends View
		{

			private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			public Bitmap      iconImage;
			public float       x, y;
			
			public ringIcon( Context context )
			{
				super( context );
			}
			
			public void setLoc(float x, float y)
			{
				this.x = x;
				this.y = y;
			}
			
			@Override
			protected void onDraw( Canvas canvas )
			{
				
				mPaint.setAlpha( 150 );
				iconImage = BitmapFactory.decodeResource( this.getResources(), R.raw.ring );
				
				// The bitmap's top-left is drawn 30dp up and left of (x,y), with alpha 150.
				canvas.drawBitmap( iconImage, x-DpHelper.convertToPx( activity,  30 ), y-DpHelper.convertToPx( activity,  30 ), mPaint );
			}
		}
	 
	 /**
	  * Edge icon drawn as a 40dp circle in mPaint with its bitmap on top. mPaint is private, but
	  * Controller can change its colour because both are nested in the same top-level class.
	  */
	 public class FunctionIcon extends View
		{

			private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			public Bitmap      iconImage;
			public float       x, y;
			
			public FunctionIcon( Context context, Bitmap img, float x, float y )
			{
				super( context );
				this.iconImage = img;
				this.x = x;
				this.y = y;
				this.mPaint.setARGB( 150, 171, 130,  255 );
			}
			
			/**
			 * Only stores the centre; callers invalidate afterwards to redraw.
			 */
			public void makePosition( float x, float y )
			{
				this.x = x;
				this.y = y;
			}
			
			@Override
			protected void onDraw( Canvas canvas )
			{
				canvas.drawCircle( x, y, DpHelper.convertToPx( activity, 40 ), mPaint );
				canvas.drawBitmap( iconImage, x-DpHelper.convertToPx( activity, 15 ), y-DpHelper.convertToPx( activity, 12 ), null );
			}
		}
	 
	 /**
	  * Synchronized and unchecked cast. A message without params or fetcher name, or naming a
	  * fetcher with no views, is dropped quietly. Otherwise every view under that name gets the
	  * same params map.
	  */
	 protected synchronized void refreshUI( Message msg )
		{
			Map<String, Object> contentParams = (Map<String, Object>) msg.getData().getSerializable( MSG_CONTENT_PARAM );
			String fetcherName = msg.getData().getString( MSG_FETCHER_NAME );
			
			if( fetcherName == null || contentParams == null )
			{
				return;
			}

			List<IContentView> fetcherViews = viewsMap.get( fetcherName );
			
			if( fetcherViews == null )
			{
				return;
			}

			for( IContentView view : fetcherViews )
			{
				view.refresh( contentParams );
			}
		}

		/**
		 * Returns the first grid view whose class matches exactly (subclasses do not match), or
		 * null if none does.
		 */
		private IContentView getView( Class<? extends IContentView> viewClass )
		{

			for( IContentView view : views )
			{
				if( view.getClass().equals( viewClass ) )
				{
					return view;
				}
			}

			return null;
		}
		
		/**
		 * One task per distinct fetcher name, all sharing callerInfo; the shown descriptions use
		 * dbFetcher and contactFetcher, which gives two tasks.
		 */
		private void startFetchers()
		{
			for( Map.Entry<String, IContentFetcher> entry : fetchers.entrySet() )
			{
				ContentFetcherTask callerInfoTask = new ContentFetcherTask( handler, this, entry.getValue() );
				callerInfoTask.execute( callerInfo );
			}
		}
		
		private void rejectCall( Context context ) throws Exception
		{
			callHandler.rejectRingingCall();

		}
		 
		/**
		 * Returns the shared static array itself, so changing an element changes it for every
		 * instance.
		 */
		private ContentDescription[] getDescriptions()
		{
			return staticDescriptions;
		}

		private void answerCall(Context context) throws Exception {
			answered=true;

			callHandler.answerRingingCall();
		}
}
