/*
 * Screen that shows the public key held by Crypto and lets the user copy it, send it to the
 * compose screen, export the key pair to files on external storage, or import a pair from those
 * files. KeyClick is the one click handler for all of these buttons and switches on the clicked
 * view's id. Every click first runs LoadKeys, which refreshes the key text view. A lock flag makes
 * the handler ignore clicks until the current one has finished. Import reads both files whole and
 * hands the two strings to Crypto.LoadKeyPair.
 */
package com.renvilio.aloahasms;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CryptoSettings extends Activity {

	private Resources res;
	private TextView keyText;
	/**
	 * Set true at the start of KeyClick and false at its end; while it is true, further clicks do
	 * nothing.
	 */
	private boolean ButtonGenerateLock;
	/**
	 * Makes the "Key generated" toast appear only on the first successful LoadKeys of this
	 * activity instance.
	 */
	private boolean displayed=false;

	private View.OnClickListener myOnlyhandler = null; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crypto_settings);
		res = getResources();
		// The view stays empty until the first click, because LoadKeys fills it.
		keyText = (TextView)findViewById(R.id.PubKey);
  }

  public void KeyClick(View v)
  {
   if (!ButtonGenerateLock)
   {
    ButtonGenerateLock = true ;
    // Runs before every action, so the shown key is refreshed; it returns "" if Crypto throws.
    String PubKey = LoadKeys();
    Crypto crypt = new Crypto();
    switch (v.getId())
    {
     case R.id.copy2clipboard:
      if (PubKey != "")
      {
       // The "PubKey:" prefix is the marker SmsService.sendSMS checks in the first seven
       // characters to send a message unencrypted.
       RenvilioSMS.setClipboardData("PubKey:"+PubKey);
       Toast.makeText(this, "Key copied to clipboard", Toast.LENGTH_SHORT).show();
      }
     break ;
     case R.id.sendkey:
         Intent intent2 = new Intent();
         intent2.setClass(this, ComposeActivityWindow.class);
         // The compose screen receives the key with the same "PubKey:" prefix as its body text.
         intent2.putExtra("body", "PubKey:"+PubKey);
         this.startActivity(intent2);

     break ;
     case R.id.exbut:
     	if (isExternalStorageWritable())
     	{
        try {
           
          // The public key goes to the root of external storage, while the private key goes to
          // this app's own external files directory.
          File pub = new File(Environment.getExternalStorageDirectory(),"RenvilioPublic.key");
          File priv = new File(getExternalFilesDir(null),"RenvilioPrivate.key");
          // Existing files are removed first, so the export replaces any earlier pair.
          if (pub.exists())
                {pub.delete();}
          if (priv.exists())
                {priv.delete();}
        
          FileOutputStream fospub = new FileOutputStream (pub);
          FileOutputStream fospriv = new FileOutputStream (priv);

          // Keys are written as the default-charset bytes of Crypto's strings; import decodes them
          // as ASCII.
          fospub.write(crypt.getPUBLICKEY().getBytes());
          fospriv.write(crypt.getPRIVATEKEY().getBytes());
          fospub.close();
          fospriv.close();
          Toast.makeText(this, "Key Exported", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
          Toast.makeText(this, "Key not Exported", Toast.LENGTH_LONG).show();
        }
     	}
     	break ;
    case R.id.imbut:
     	if (isExternalStorageReadable())
     	{
        try {
          File pub = new File(Environment.getExternalStorageDirectory(),"RenvilioPublic.key");
          File priv = new File(getExternalFilesDir(null),"RenvilioPrivate.key");
          // Both files must exist; this break leaves the switch, so the lock is still released
          // after it.
          if (pub.exists()==false||priv.exists()==false)
          { Toast.makeText(this, "Key not Imported", Toast.LENGTH_LONG).show(); break;}
                
          // Any file of 10 bytes or fewer is rejected as too short to hold a key.
          if (pub.length()<=10||priv.length()<=10)
          { Toast.makeText(this, "Key not Imported", Toast.LENGTH_LONG).show(); break;}
          FileInputStream fispub = new FileInputStream (pub);
          FileInputStream fispriv = new FileInputStream (priv);
          
          // Each buffer is sized to the whole file, so one read is meant to take the full
          // contents.
          byte[] pubba = new byte[ (int)pub.length()];
          byte[] privba = new byte[ (int)priv.length()];

          fispub.read(pubba);
          fispriv.read(privba);
          fispub.close();
          fispriv.close();
          
          String PrivSTR = new String(privba, "ASCII");
          String PubSTR = new String(pubba, "ASCII");
          if (PrivSTR =="" || PubSTR == "")
          {Toast.makeText(this, "Key not Imported", Toast.LENGTH_LONG).show(); break;}
          // LoadKeyPair's boolean result decides which toast is shown.
          if (crypt.LoadKeyPair(PubSTR,PrivSTR)==true)
          {
          Toast.makeText(this, "Key Imported", Toast.LENGTH_SHORT).show();
          } else {
              Toast.makeText(this, "Key not Imported", Toast.LENGTH_LONG).show();
          }
        } catch (Exception e) {
          Toast.makeText(this, "Key not Imported", Toast.LENGTH_LONG).show();
        }
     	}
        break ;
    }
    // Reached after every case, including the early breaks, so the next click is handled.
    ButtonGenerateLock = false ;
   }
     
  }
  
  /**
   * True only for MEDIA_MOUNTED; a read-only mount counts as not writable.
   */
  public boolean isExternalStorageWritable() {
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state)) {
          return true;
      }
      return false;
  }
/* Checks if external storage is available to at least read */
  public boolean isExternalStorageReadable() {
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state) ||
          Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
          return true;
      }
      return false;
  } 
	
	/**
	 * Reads the public key from a new Crypto, shows it in keyText and returns it; the view is
	 * cleared first, so on an exception it stays empty and "" is returned.
	 */
	private String LoadKeys() {
	  String result = "";
	  try {

	     keyText.setText("");
	     Crypto crypt = new Crypto();
	     result = crypt.getPUBLICKEY();
	     keyText.setText(result);
	     if (displayed==false)
	     {
	    	 displayed = true ;
		     Toast.makeText(this, "Key generated", Toast.LENGTH_SHORT).show();
	     }

	   } catch(Exception e) {
	     result="";
	   }
	  return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_crypto_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is marked handled without doing anything else.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
