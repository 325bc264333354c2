/*
 * Configures the server connection settings from a scanned, passcode-protected string. On first
 * creation it starts a scan through ScanIntentLauncher, and onActivityResult keeps the scanned
 * text in mEncryptedString and asks for the passcode. onSaveInstanceState and onCreate carry that
 * text across recreation, so the dialog comes back instead of a new scan. The passcode is hashed
 * by md5Hex into a DES key that decrypts the payload, whose '|'-separated fields overwrite four
 * URL and credential preferences. Any exception reopens the dialog, while Cancel, an empty scan
 * result or a completed attempt ends the activity.
 */
package com.pelnerel.trackitassessment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.CommanFunction;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.PreferenceConnector;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class AutoConfigVigilManagerActivity extends androidx.appcompat.app.AppCompatActivity
{
	private SharedPreferences	preferences;
	/**
	 * Raw scanned text in the form "version|base64 ciphertext". It stays null until a scan
	 * returns, and onCreate uses that to choose between scanning and asking for the passcode.
	 */
	private String mEncryptedString;

	@Override
	protected void onActivityResult(final int request_code, final int result_code, final Intent intent)
	{
		ScanResult scanResult;

		scanResult = ScanIntentLauncher.parseResult(request_code, result_code, intent);

		// A null result or null contents closes the activity without touching any preference.
		if (scanResult != null && scanResult.getContents() != null)
		{
			mEncryptedString = scanResult.getContents();
			showPasscodeDialog(scanResult.getContents());
		}
		else
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		if (savedInstanceState != null && savedInstanceState.containsKey("mEncryptedString"))
			mEncryptedString = savedInstanceState.getString("mEncryptedString");
		else
			mEncryptedString = null;

		if (mEncryptedString == null)
			new ScanIntentLauncher(this).start(ScanIntentLauncher.REQUEST_CODE);
		else
			showPasscodeDialog(mEncryptedString);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommanFunction.activity = this;
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		if (mEncryptedString != null)
			savedInstanceState.putString("mEncryptedString", mEncryptedString);

		super.onSaveInstanceState(savedInstanceState);
	}

	private void showPasscodeDialog(final String encryptedString)
	{
		// Show an EditText to obtain the passcode from the user
		final EditText	passcodeInput = new EditText(this);
		passcodeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// The dialog is not cancelable, so the user must press Ok or Cancel; each wrong attempt
		// shows a fresh dialog from the catch block rather than reusing this one.
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK).setCancelable(false).setTitle("Passcode").setMessage("Enter the passcode").setView(passcodeInput).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					final String	key_string;
					final DESKeySpec		desKeySpec;
					final SecretKeyFactory desKeyFactory;
					final SecretKey	key;
					final String[]	encryptedArray;

					// Get the key string used to derive the decryption key from the passcode
					key_string = md5Hex(passcodeInput.getText().toString());

					desKeySpec = new DESKeySpec(key_string.getBytes(StandardCharsets.UTF_8));
					desKeyFactory = SecretKeyFactory.getInstance("DES");
					key = desKeyFactory.generateSecret(desKeySpec);

					encryptedArray = encryptedString.split("\\|");

					// Check that we're using the expected encryption version
					if (Integer.parseInt(encryptedArray[0]) == 1)
					{
						final byte[]	encryptedBytes;
						final Cipher	desCipher;
						final byte[]	decryptedBytes;
						final String[]	decryptedArray;

						encryptedBytes = Base64.decode(encryptedArray[1].getBytes(), Base64.DEFAULT);

						desCipher = Cipher.getInstance("DES");
						desCipher.init(Cipher.DECRYPT_MODE, key);

						// With a wrong key doFinal can throw, and any exception here lands in the
						// catch below.
						decryptedBytes = desCipher.doFinal(encryptedBytes);

						// The plaintext must hold at least four '|'-separated fields: website URL,
						// web service URL, username and password, in that order. Fewer fields
						// throw ArrayIndexOutOfBoundsException, which is caught below.
						decryptedArray = (new String(decryptedBytes)).split("\\|");

						// The current website URL is kept as old_companyName before it is
						// overwritten, but only when it is not blank.
						if (preferences.getString("vigilManagerWebSiteURL", getString(R.string.vigilManagerWebSiteURL)).trim().length() != 0)
						{
							PreferenceConnector.writeString(AutoConfigVigilManagerActivity.this,
									"old_companyName",
									preferences.getString("vigilManagerWebSiteURL", getString(R.string.vigilManagerWebSiteURL)));
						}
						// Store the new preference values
						{
							final SharedPreferences	.Editor editor;

							editor = preferences.edit();

							editor.putString("vigilManagerWebSiteURL", decryptedArray[0]);

							editor.putString("vigilManagerWebServiceURL", decryptedArray[1]);
							editor.putString("vigilManagerWebServiceUsername", decryptedArray[2]);
							editor.putString("vigilManagerWebServicePassword", decryptedArray[3]);

							editor.apply();
							// apply() updates the in-memory preferences at once, so this read
							// already returns decryptedArray[0].
							PreferenceConnector.writeString(AutoConfigVigilManagerActivity.this,
									"new_companyName",
									preferences.getString("vigilManagerWebSiteURL", getString(R.string.vigilManagerWebSiteURL)));
						}
					}

					finish();
				}
				catch (Exception ex)
				{
                    FirebasePostException.postException(ex);
					Toast.makeText(AutoConfigVigilManagerActivity.this, "Incorrect Passcode", Toast.LENGTH_LONG).show();

					// Reopens the dialog with the same scanned text so the user can retry without
					// rescanning.
					showPasscodeDialog(encryptedString);
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		}).show();
	}

	/**
	 * Returns the MD5 digest of input, encoded with the platform default charset, as lowercase hex
	 * with two characters per byte. For example, byte -1 masks to 255 and gives "ff", and byte 10
	 * gives "a", which is padded to "0a".
	 */
	private static String md5Hex(final String input)
	{
		try
		{
			final MessageDigest messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.update(input.getBytes());

			final byte[]	digestBytes = messageDigest.digest();

			final StringBuffer digest = new StringBuffer();

			for (int i = 0;i < digestBytes.length; i++)
			{
				String	hexadecimal;

				hexadecimal = Integer.toHexString(digestBytes[i] & 0xff);

				while (hexadecimal.length() < 2)
					hexadecimal = "0" + hexadecimal;

				digest.append(hexadecimal);
			}

			return digest.toString();
		}
		catch (NoSuchAlgorithmException ex)
		{
			FirebasePostException.postException(ex);
		}
		return "";
	}
}
