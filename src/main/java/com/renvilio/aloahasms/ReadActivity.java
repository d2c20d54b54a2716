/*
 * Shows one SMS picked by the "id" and "uri" extras, decrypting its body through
 * Crypto.DecryptBody and replacing the sender's number with a contact name and photo when one is
 * found. onClick handles the font size, copy, share and reply buttons behind a lock flag. The font
 * size starts from RenvilioSMS.getFontSize, and each change is saved in pixels to RenvilioSMS.sp.
 * Reply first lets Crypto.ExtractPublicKey scan the decrypted body for a key, then opens the
 * compose screen for the sender.
 */
package com.renvilio.aloahasms;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReadActivity extends Activity {

	private TextView bodyText;
	private ImageView contactIV;
	private TextView addressText;
	private RelativeLayout composeView;
	private Button replyBtn;
	private Button discardBtn;
	private Button sendBtn;
	private EditText replyEdit;

	/**
	 * address and body are set only when the query in onCreate finds the row; otherwise they stay
	 * null.
	 */
	private String address;
	private String body;
	private String name;
	private String id;
	private String threadId;
	private Date now;
	private int position;
	private Uri smsUri;

	private String datePatternFull;
	private String datePatternPart;
	private String timePattern;
	private final SimpleDateFormat sdf = new SimpleDateFormat();
	private final Date dt = new Date();
	/**
	 * Set while onClick runs, so a click arriving during another is ignored.
	 */
	private boolean ButtonLock=false;
 
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read);
		bodyText = (TextView)findViewById(R.id.textView1);
	    // The size is applied in pixels, the same unit onClick saves.
	    bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, RenvilioSMS.getFontSize());
		contactIV = (ImageView) findViewById(R.id.contact_iv);
		addressText = (TextView) findViewById(R.id.address_tv);
		
		this.id = getIntent().getStringExtra("id");
		// The uri extra picks the provider table and the id picks the row within it.
		this.smsUri = getIntent().getParcelableExtra("uri");

	    String[] projection = new String[] { "_id", "address", "date", "body" };
        String selection = "_id = ?";
        String[] selectionArgs = new String[] { id };
        // The row is selected by _id, and only the first result is used.
        Cursor c = getContentResolver().query(smsUri, projection, selection, selectionArgs, null);
        if (c.moveToFirst()) {
   			setTitle(c.getString(c.getColumnIndex("address")));
			// The body is decrypted before it is shown; reply later scans this plain text for a
			// key.
			body=Crypto.DecryptBody(c.getString(c.getColumnIndex("body")));
    		bodyText.setText(body);
            address = c.getString(c.getColumnIndex("address"));
        }
        c.close();
		
		
		
		// The contact lookup runs only when a sender address was read.
		if (!TextUtils.isEmpty(address)) {
			addressText.setText(address);
			findContact(address);
		}
	}
	
	/**
	 * Queries RenvilioSMS.ALL_URI for the id, date, body and type of every message with the
	 * current threadId, letting the activity manage the cursor when asked.
	 */
	private Cursor createCursor(boolean startManaging) {
	    String[] projection = new String[] { "_id", "date", "body", "type"};
	    String selection = "thread_id = ?";
	    String[] selectionArgs = new String[] { threadId };

	     Cursor c = getContentResolver().query(RenvilioSMS.ALL_URI, projection, selection, selectionArgs, null);
	    if (startManaging) {
	    startManagingCursor(c);
	    }
	    return c;
	}
	

	public void onClick(View v) {
	       if (!ButtonLock)
	        {
	        ButtonLock = true ;
	        Intent intent ;
		   float f; 
		   switch (v.getId()) {
			case R.id.imageButton2:
				// Grows the text by 3 px and wraps back to 20 above 1000, e.g. 999 becomes 1002
				// and then 20.
				f = bodyText.getTextSize() + 3;
				if (f > 1000) {
					f = 20;
				}
				bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
				// Saves the size read back from the view as a string, e.g. "23.0".
				RenvilioSMS.sp.edit().putString(RenvilioSMS.FONT_SIZE, String.valueOf(bodyText.getTextSize())).commit();
				break;
			case R.id.imageButton1:
				// Shrinks the text by 3 px with a floor of 20, e.g. 22 becomes 19 and is clamped
				// to 20.
				f = bodyText.getTextSize() - 3;
				if (f < 20) {
					f = 20;
				}
				bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
				RenvilioSMS.sp.edit().putString(RenvilioSMS.FONT_SIZE, String.valueOf(bodyText.getTextSize())).commit();
				break;
			case R.id.imageButton3:
				// Copies the decrypted text as it is shown.
				RenvilioSMS.setClipboardData(bodyText.getText().toString());
				Toast.makeText(this, "Copied to Clipboard", Toast.LENGTH_SHORT).show();
				break;
			case R.id.imageButton4: // Share
				intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/*");
				intent.putExtra(Intent.EXTRA_TEXT, bodyText.getText().toString());
				intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
				startActivity(Intent.createChooser(intent, "Share via"));
				break;
			case R.id.imageButton5: // reply
				// Any exception from key extraction is ignored, so the compose screen still opens.
				try {
					if (body!=""&& address!="")
					Crypto.ExtractPublicKey(body,address);
					} catch (Exception e) {
				}			     	         
		         intent = new Intent();
		         intent.setClass(this, ComposeActivityWindow.class);
		         // Only the phone extra is passed; the reply body starts empty.
		         intent.putExtra("phone", address);
		         this.startActivity(intent);
		   				break;
			}
		   ButtonLock = false ;
	   }
	}

	/**
	 * Looks up the number in the phone contacts; on a match it stores the display name, shows it
	 * in place of the number, and shows the contact photo if one can be opened.
	 */
	private void findContact(String number) {

		Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,Uri.encode(number));
		String[] PROJECTION = new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup._ID };
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(contactUri, PROJECTION, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String contactId = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
					String contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
					name = contactName;
					addressText.setText(contactName);
     
					// The contact id column is parsed to a long to build the Contacts URI for the
					// photo stream.
					Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(contactId));
					InputStream photoIS = Contacts.openContactPhotoInputStream(cr, uri);
					if (photoIS != null) {
						try {
							// The photo view is made visible only after a bitmap is set; decode
							// errors are ignored and leave the view as it was.
							contactIV.setImageBitmap(BitmapFactory.decodeStream(photoIS));
							contactIV.setVisibility(View.VISIBLE);
							photoIS.close();
						} catch (Exception e) {}
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
}
