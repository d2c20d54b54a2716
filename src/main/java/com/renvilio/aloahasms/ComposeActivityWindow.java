/*
 * Provides the screen for writing and sending a single SMS, with the recipient number and the
 * message body in two text fields. On create, the fields are filled from the "phone" and "body"
 * extras of the launching Intent, and the screen binds to SmsService. Sending goes through that
 * service while it is bound; otherwise the text is handed to the system messaging app. Contact
 * picking runs through onActivityResult, and the chosen name, number and photo are applied again
 * in onResume. The "sent" receiver listens only between onResume and onPause, and it closes the
 * screen after a successful send.
 */
package com.renvilio.aloahasms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

public class ComposeActivityWindow extends Activity {
	/**
	 * Request code for the contact picker; onActivityResult only acts on a result that carries
	 * this code and RESULT_OK.
	 */
	private static final int PICK_CONTACT = 1001;
	private static final int DIALOG_CLEAR = 2;
	
	private EditText messageEdit;
	private ImageButton clearBtn;
	private ImageButton pasteBtn;
	private ImageButton contactBtn;
	private Button sendBtn;
	private Button discardBtn;
	private EditText addressEdit;
	private TextView nameText;
	private Resources res;
	/**
	 * Set by the conn callbacks. It is null until the bind completes or after the service
	 * disconnects, and a null value makes the send button fall back to the system app.
	 */
	private SmsService service;
	private String selName;
	private String selNumber;
	private Uri selPhoto;
	/**
	 * Holds the phone numbers of a contact that has more than one. onActivityResult fills it and
	 * onResume turns it into a chooser dialog, because the result arrives before the activity
	 * resumes.
	 */
	private String[] numbers;
	
	/**
	 * Both text fields share this watcher, so every edit to either field re-runs reset and keeps
	 * the button states in step with the text.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			reset();
		}
	};
    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.composewindow);
        res = getResources();
        messageEdit = (EditText)findViewById(R.id.editText1);
        clearBtn = (ImageButton)findViewById(R.id.imageButton1);
        pasteBtn = (ImageButton)findViewById(R.id.imageButton2);
        contactBtn = (ImageButton)findViewById(R.id.contact_btn);
        sendBtn = (Button)findViewById(R.id.send_btn);
        discardBtn = (Button)findViewById(R.id.discard_btn);
        addressEdit = (EditText)findViewById(R.id.address_et);
        nameText = (TextView)findViewById(R.id.name_tv);
        addressEdit.addTextChangedListener(watcher);
        messageEdit.addTextChangedListener(watcher);
        
        // Binding with BIND_AUTO_CREATE starts SmsService if needed. The connection is released
        // only in onDestroy, so service can stay set for the whole life of the screen.
        bindService(new Intent(this, SmsService.class), conn, Context.BIND_AUTO_CREATE);
        try{
        	// The extras pre-fill the fields when another screen opens this one. Any exception
        	// here leaves the field as the layout set it.
        	String PhoneNo = getIntent().getStringExtra("phone");
        	if (PhoneNo != "") {
        		addressEdit.setText(PhoneNo);
        	}
        }
        catch (Exception e ) {
        	// Do nothing
        }
        try{
        	String bodytext = getIntent().getStringExtra("body");
        	if (bodytext != "") {
        		messageEdit.setText(bodytext);
        	}
        }
        catch (Exception e ) {
        	// Do nothing
        }
    }
    
    /**
     * Clear is enabled only while the message has text. Send needs both the message and the
     * address to be non-empty, so an empty address with "hi" as the message keeps Send disabled.
     */
    private void reset() {
    	if (TextUtils.isEmpty(messageEdit.getText()))
    		clearBtn.setEnabled(false);
    	else
    		clearBtn.setEnabled(true);
    	if (TextUtils.isEmpty(messageEdit.getText()) || TextUtils.isEmpty(addressEdit.getText()))
    		sendBtn.setEnabled(false);
    	else
    		sendBtn.setEnabled(true);
    }
    
    /**
     * Keeps the picked contact across recreation, because the text fields alone do not hold the
     * contact name or the photo URI.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putString("selName", selName);
    	outState.putString("selNumber", selNumber);
    	outState.putParcelable("selPhoto", selPhoto);
    }
    
    @Override
	protected void onRestoreInstanceState(final Bundle state) {
		super.onRestoreInstanceState(state);
		selName = state.getString("selName");
		selNumber = state.getString("selNumber");
		selPhoto = state.getParcelable("selPhoto");
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Sent-result broadcasts only reach this screen while it is in the foreground; onPause
    	// unregisters the receiver.
    	registerReceiver(sent, new IntentFilter(SmsService.ACTION_SENT)); 
    	if (selName != null)
    		nameText.setText(selName);
    	// Each resume writes the saved contact number back into the address field. After a
    	// restore, this is where the saved values become visible again.
    	if (selNumber != null)
    		addressEdit.setText(selNumber);
    	// Reloads the contact photo from the saved URI. If it cannot be read, contactBtn keeps its
    	// default image and visibility.
    	if (selPhoto != null) {
    		InputStream photoIS = Contacts.openContactPhotoInputStream(getContentResolver(), selPhoto);
            if (photoIS != null)
				try {
					contactBtn.setImageBitmap(BitmapFactory.decodeStream(photoIS));
					contactBtn.setVisibility(View.VISIBLE);
	                photoIS.close();
				} catch (Exception e) {}
    	}
    	reset();
    	// Paste is enabled from the app's own stored clipboard text, not the system clipboard, and
    	// it is re-checked on every resume.
    	if (TextUtils.isEmpty(RenvilioSMS.getClipboardData()))
    		pasteBtn.setEnabled(false);
    	else
    		pasteBtn.setEnabled(true);
    	// Example: a contact with three phone rows leaves numbers holding three entries, and the
    	// dialog lists them. Tapping the second one sets selNumber to items[1] and puts it in the
    	// address field.
    	if (numbers != null) {
	    	final String[] items = numbers;
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle("Pick a Number");
	    	builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
			    	selNumber = items[which];
			    	addressEdit.setText(selNumber);
				}
			});
	    	AlertDialog alert = builder.create();
	    	alert.show();
	    	// Cleared so that the chooser appears only once and does not come back on later
	    	// resumes.
	    	numbers = null;
    	}
    }
    
    @Override
    protected void onPause() {
    	// Matches the registerReceiver call in onResume. Each pause and resume pair registers and
    	// unregisters the receiver exactly once.
    	unregisterReceiver(sent);
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	// Releases the binding made in onCreate.
    	unbindService(conn);
    	super.onDestroy();
    }
    
    /**
     * Click handler for the buttons, dispatched on the view id. Ids that are not listed are
     * ignored.
     */
    public void onClick(final View v) {
    	switch (v.getId()) {
			case R.id.send_btn:
				String phoneNumber = addressEdit.getText().toString();
				String message = messageEdit.getText().toString();
				hideKeyboard();
				// When the service is used, the outcome comes back later as a
				// SmsService.ACTION_SENT broadcast to the sent receiver, not as a return value.
				if (service != null) {
					service.sendSMS(phoneNumber, message);
				} else {
		            // Fall back to the system messaging app
		            try {
		            	Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		            	sendIntent.putExtra("address", phoneNumber);
		            	sendIntent.putExtra("sms_body", message);
		            	// The smsto: URI with the mms-sms type goes to the system messaging app.
		            	// The address and body extras pre-fill its compose screen, and if nothing
		            	// can handle the Intent, only a toast is shown.
		            	sendIntent.setDataAndType(Uri.parse("smsto:" + phoneNumber), "vnd.android-dir/mms-sms");
		            	startActivity(sendIntent);
		            } catch (ActivityNotFoundException e) {
		            	Toast.makeText(this, "Unable to send SMS", Toast.LENGTH_SHORT).show();
		            }
				}
				break;
			case R.id.discard_btn:
				hideKeyboard();
				finish();
				break;
			case R.id.imageButton1:
				// When the confirm preference is on, clearing waits for the DIALOG_CLEAR dialog
				// built in onCreateDialog; when it is off, the message is cleared straight away.
				if (RenvilioSMS.showConfirmDialog())
					showDialog(DIALOG_CLEAR);
				else
					messageEdit.setText("");
				break;
			case R.id.imageButton2:
				// Inserts the stored clipboard text at the cursor position in the message field.
				messageEdit.getText().insert(messageEdit.getSelectionStart(), RenvilioSMS.getClipboardData());
				break;
			case R.id.contact_btn:
				try {
	    			// Opens the contacts list. The chosen contact comes back in onActivityResult
	    			// under PICK_CONTACT, and if no picker app exists, the exception is swallowed.
	    			Intent pick = new Intent();
					pick.setAction(Intent.ACTION_PICK);
					pick.setData(Contacts.CONTENT_URI);
					startActivityForResult(pick, PICK_CONTACT);
				} catch (ActivityNotFoundException e) {}
				break;
			default:
				break;
		}
    }
    
    private void hideKeyboard() {
    	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageEdit.getApplicationWindowToken(), 0);
    }
    
    @Override
	protected Dialog onCreateDialog(final int id) {
		// The managed-dialog mechanism calls this once per id and reuses the dialog afterwards.
		// Only DIALOG_CLEAR is built here, and other ids go to the superclass.
		Dialog dialog;
		switch (id) {
		    case DIALOG_CLEAR:
		    	 String clearTitle="Clear Message", clearMsg="Are you sure?";
		    	 AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(clearTitle).setMessage(clearMsg)
		   	    		.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(true)
		   	    		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				   	    	   	public void onClick(final DialogInterface dialog, int id) {
				   	    	   		messageEdit.setText("");
				   	    	   	}
		   	    		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			   	    	   	public void onClick(final DialogInterface dialog, int id) {
			   	    	   		dialog.dismiss();
			   	    	   	}
		   	    		});
		   	     dialog = builder.create();
		         break;
		    default:
		         dialog = super.onCreateDialog(id);
		}
		return dialog;
	}


	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Results that are cancelled or carry an unknown request code change nothing.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
				case PICK_CONTACT:
		        	if (data != null && data.getData() != null) {
			        	Cursor phone = null;
			        	Uri result = data.getData();
						// The last path segment of the picked contact URI is used as the contact
						// id. It builds the photo URI and filters the phone query, and
						// Long.parseLong throws if the segment is not numeric.
						String contactId = result.getLastPathSegment();
						final ContentResolver cr = getContentResolver();
						Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(contactId));
						InputStream photoIS = Contacts.openContactPhotoInputStream(cr, contactUri);
			            if (photoIS != null) {
							try {
								contactBtn.setImageBitmap(BitmapFactory.decodeStream(photoIS));
								contactBtn.setVisibility(View.VISIBLE);
			                    photoIS.close();
			                    // selPhoto is set only after the photo has decoded, so onResume
			                    // never retries a contact that has no photo.
			                    selPhoto = contactUri;
							} catch (Exception e) {}
			            }
						try {
							phone = getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI,
									new String[] {CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.NUMBER},
									CommonDataKinds.Phone.CONTACT_ID +" = ?", new String[] {contactId}, null);
							// If one - select automatically and present name, if more - give option to select one and present name  
							if (phone != null && phone.moveToFirst()) {
								selName = phone.getString(0);
								nameText.setText(selName);
								int n = phone.getCount();
								if (n == 1) {
									selNumber = phone.getString(1);
									addressEdit.setText(selNumber);
								} else {
									numbers = new String[n];
									for (int i = 0; i < n; i++) {
										numbers[i] = phone.getString(1);
										phone.moveToNext();
									}
								}
							}
						} finally {
							// Closed in finally, so the cursor is released even when reading a row
							// throws.
							if (phone != null)
								phone.close();
						}
		        	}
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Connection callbacks that set and clear service. sendSMS is called only while the service is
	 * connected.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder binder) {
			service = ((SmsService.SmsBinder)binder).getService();
		}
		@Override
		public void onServiceDisconnected(final ComponentName name) {
			service = null;
		}
	};
	
	/**
	 * Receives the sent-status broadcast. RESULT_OK shows a toast and closes the screen; the four
	 * listed SmsManager errors show an error toast and keep the text so the user can retry.
	 */
	private BroadcastReceiver sent = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Result codes not listed here get no feedback at all.
			switch(getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(getApplicationContext(), "Sent successfully", Toast.LENGTH_SHORT).show();
					finish();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(getApplicationContext(), "Error sending SMS", Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
	
}
