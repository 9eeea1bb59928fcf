/*
 * Collects the user's email on the signup screen, validates it with a hand-written checker, stores
 * it locally and posts it to the server on a background task, then moves on to ActivityMainMenu.
 * The email can be typed, or filled into the field from a Facebook "me" request after a login that
 * asks for the email permission; the user still has to press Go. onCreate marks the shared AppData
 * active and records the signup screen as current, and onDestroy clears the active flag. The move
 * to the main menu happens whether or not the server save succeeds, because a failure is only
 * printed.
 */
package com.obvenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.obvenix.android.mode.AppData;
import com.obvenix.android.util.AsyncTaskResult;
import com.obvenix.android.util.LibFile;
import com.obvenix.android.util.LibHttp;

import java.util.Arrays;
import java.util.Collections;

public class SignupActivity extends Activity{
    private AppData appData;
    private ProgressDialog progressDialog;
    private boolean finishOnOk=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_signup);
		
		// AppData is a shared instance; its active flag is what SplashActivity checks when it is
		// launched from a notification, so it must be cleared again in onDestroy.
		appData = AppData.getInstance(getApplicationContext());
        appData.setActive(true);
		initView();
		
        // The persisted current screen is what SplashActivity.gotoNext routes on, so a relaunch
        // before signup finishes comes back here.
        LibFile.getInstance(getApplicationContext()).setCurrentScreen(AppData.SCREEN_SIGNUP);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set(Fields.SCREEN_NAME, "Signup");
		easyTracker.send(MapBuilder.createAppView().build());
		
	}
	
	@Override
	public void onStop() {
	   super.onStop();
	   EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // The login screen opened by openFbSso reports back through this result, and the active
	    // session must receive it so its status callback can fire.
	    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        appData.setActive(false);
    }
	
	private void initView(){
		((TextView)findViewById(R.id.tvLabelSignup)).setTypeface(appData.fontNeueUl);
		((TextView)findViewById(R.id.tvLabelUseFb)).setTypeface(appData.fontNeueLt);
		((EditText)findViewById(R.id.etSignupEmail)).setTypeface(appData.fontNeueLt);
		((TextView)findViewById(R.id.tvCopyRight)).setTypeface(appData.fontNeueLt);
		findViewById(R.id.btnSignupGo).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String email = ((EditText)findViewById(R.id.etSignupEmail)).getText().toString();
				if(isValidEmail(email)){
				    // The email is stored locally before the network call, so it is kept even when
				    // the server save fails.
				    LibFile.getInstance(getBaseContext()).storeEmail(email);
                    AsyncHttpSaveEmail asyncTask = new AsyncHttpSaveEmail();
                    asyncTask.execute(new String[]{email});
				}else{
					showOKAlertMsg("Email", "Please enter valid email !");
				}
				
			}
			
		});
		
		findViewById(R.id.btnSignupFb).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				openFbSso();
			}
			
		});
	}
	
	// counts non-overlapping occurrences of sub in s
	private int countSubString(String s, String sub) {
	    // Each search restarts just past the previous match, which keeps matches from overlapping;
	    // for example, "aaaa" with "aa" counts 2.
	    int pos = 0;
	    int n = 0;
	    while (pos != -1) {
	        pos = s.indexOf(sub, pos);
	        if (pos != -1) {
	            n++;
	            pos += sub.length();
	        }
	    }
	    return n;
	}
	
	private boolean isValidEmail(String currentEmailAddress){
		boolean isValid=false;
        int countAtSign=-1, idxAt=-1;
        String user="",dom="";
        String[] arrParts;
        if(currentEmailAddress.length()>=5 && currentEmailAddress.length()<=256){
        	countAtSign = countSubString(currentEmailAddress, "@");
        	if(countAtSign==1){//found one '@' character
        		idxAt = currentEmailAddress.indexOf("@");
        		user = currentEmailAddress.substring(0,idxAt);
        		dom = currentEmailAddress.substring(idxAt+1, currentEmailAddress.length());
        		//the right part of '@' must have at least length 3
        		if(user.length()==0 || dom.length()<3 ){
        			//invalid email
        			return isValid;
        		}
        		//check left part of '@'
        		//format : aa.bb.cc
        		int countUserDot = countSubString(user, ".");
        		// More than 3 dots in the local part is rejected, so it has at most four
        		// dot-separated pieces; a dot or dash may not lead, trail or appear doubled.
        		if(countUserDot>3 || (user.startsWith(".") || 
        				user.endsWith(".") || user.contains("..") || 
        				user.startsWith("-") || user.endsWith("-") || user.contains("--"))){
        			//invalid email
        			return isValid;
        		}
        		//check right part of '@'
        		int countDomDot = countSubString(dom, ".");
        		// The domain needs 1 to 3 dots, that is, 2 to 4 labels, with the same leading,
        		// trailing and doubling rules for dots and dashes as the local part.
        		if(countDomDot<1 || countDomDot>3 || (dom.startsWith(".") || 
        				dom.endsWith(".") || dom.contains("..") || 
        				dom.startsWith("-") || dom.endsWith("-") || dom.contains("--"))){
        			//invalid email
        			return isValid;
        		}
        		// split takes a regex, where a plain "." would match any character, so dots are
        		// turned into '/' and split on that; a '/' already in the domain also acts as a
        		// separator.
        		dom = dom.replace('.', '/');
        		arrParts = dom.split("/");
        		if(arrParts.length>0){
        			for(String sPart:arrParts){
        				// Whole labels are counted, so a label inside another one is no repeat.
        				if(Collections.frequency(Arrays.asList(arrParts), sPart)==1){
        					if(sPart.length()<2){
        						//invalid email, every domain part must have at least 2 chars
        						return isValid;
        					}
        				}else{
        					//invalid email
        					return isValid;
        				}
        			}
        		}
        	}else{
        		//invalid email
        		return isValid;
        	}
        }else{
        	//invalid email
        	return isValid;
        }
        //valid email
        isValid=true;
		return isValid;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
	}
	
	/**
	 * An opened session triggers a Graph "me" request whose callback writes the account email into
	 * the input field; a closed session is only logged.
	 */
	private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
	        Log.v("9DOL", "onSessionStateChange - "+state.toString()+ " - "+exception);
	        if (state.isOpened()) {
	        	Log.v("9DOL", "Session opened");
	        	Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
			        // callback after Graph API response with user object
			        @Override
			        public void onCompleted(GraphUser user, Response response) {
			            // A null user means the request returned no profile, and then nothing
			            // happens.
			            if (user != null) {
			            	TextView etEmail = (TextView)findViewById(R.id.etSignupEmail);
			            	try{
				                Log.v("9DOL", "Facebook Use: "+user.asMap().toString());
				                // If the account map has no email key, get returns null and
				                // toString throws; the catch turns that into an alert asking the
				                // user to type the email.
				                String email = user.asMap().get("email").toString();
				                etEmail.setText(email);
			            	}catch(Exception err){
			            		showOKAlertMsg("Error", "Can not retrieve Email from Facebook account. Please type your email ");
			            	}
			            }
			        }
			    });
			    Request.executeBatchAsync(request);
	        } else if (state.isClosed()) {
	        	Log.v("9DOL", "Session closed");
	        }
	}
	
	/**
	 * Each tap builds a fresh Session and makes it the active one, so onActivityResult forwards
	 * the login result to this session. Only the email permission is requested for reading.
	 */
	private void openFbSso() {
			Session session = new Session(getApplicationContext());
			Session.setActiveSession(session);
			Session.OpenRequest fbReq = new Session.OpenRequest(this);
			fbReq.setCallback(new Session.StatusCallback() {

	            @Override
	            public void call(Session session, SessionState state, Exception exception) {
	                onSessionStateChange(session, state, exception);
	            }
	            
	        });
			fbReq.setPermissions(Arrays.asList(new String[] { "email" } ));
			session.openForRead(fbReq);
	}

	/**
	 * OK dismisses the dialog and also finishes the activity when finishOnOk is true; the flag is
	 * read at click time, not when the dialog is built.
	 */
	private void showOKAlertMsg(String title, String msg){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		dialog.dismiss();
        		if(finishOnOk)
        			finish();
        	}
        });
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(msg);
		dialogBuilder.show();
	}
	
	private void showProgressDialog(String title, String message){
    	// Any dialog still showing is dismissed before the field is replaced, so an older one is
    	// not left on screen without a reference.
    	if(progressDialog!=null && progressDialog.isShowing())
    		progressDialog.dismiss();
    	progressDialog = new ProgressDialog(SignupActivity.this);
    	progressDialog.setTitle(title);
    	progressDialog.setMessage(message);
    	// The dialog is not cancelable, so the user cannot back out while the save is running.
    	progressDialog.setCancelable(false);
    	progressDialog.show();
    }
	
	/***********************************Async Task*********************************************/
    private class AsyncHttpSaveEmail extends AsyncTask<String, Void, AsyncTaskResult<Object>>{

        @Override
        protected void onPreExecute() {
            showProgressDialog("", "Processing...");
        }
        
        /****
         * params[0] = email
         */
        @Override
        protected AsyncTaskResult<Object> doInBackground(String... params) {
            // Either the server reply or the exception is wrapped, because exceptions cannot cross
            // from the worker thread to onPostExecute on the UI thread.
            AsyncTaskResult<Object> result;
            try{
                LibHttp libHttp = new LibHttp();
                result = new AsyncTaskResult<Object>(libHttp.saveEmail(params[0]));
            }catch(Exception err){
                result = new AsyncTaskResult<Object>(err);
            }
            return result;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Object> result) {
            // onPreExecute always created the dialog, so the field is set here.
            progressDialog.dismiss();
            if(result.getError()!=null){
                result.getError().printStackTrace();
            }
            // The screen is set to setup before the main menu is launched, so SplashActivity
            // routes later launches to ActivityMainMenu instead of back here.
            LibFile.getInstance(getApplicationContext()).setCurrentScreen(AppData.SCREEN_SETUP);
            Intent iSetup = new Intent(SignupActivity.this, ActivityMainMenu.class);
            startActivity(iSetup);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            finish();
        }
        
    }//end of class
}
