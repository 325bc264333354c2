/*
 * Screen for editing a free-text comment and returning it to the caller. The caller may pass title
 * and comment extras; Save returns the text as the comment extra with RESULT_OK, and Cancel
 * returns RESULT_CANCELED. A TextWatcher feeds every edit to updateCharCount, which shows the
 * remaining or excess count and enables Save only while the text fits commentLengthLimit. Presence
 * is reported through StatusManager on resume and stop.
 */
package com.pelnerel.trackitassessment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.CommanFunction;
import com.pelnerel.trackitassessment.FirebaseMessaging.userstatus.StatusManager;

public class CommentActivity extends androidx.appcompat.app.AppCompatActivity {
	/**
	 * Maximum comment length, read from the commentLengthLimit preference in onResume. It is 0
	 * until then, so counts computed while onCreate prefills the text are redone there.
	 */
	private int					commentLengthLimit;
	private TextView			charCountView = null;
	private EditText			commentEditText = null;
	/**
	 * Null until onCreateOptionsMenu runs, hence the null check in updateCharCount.
	 */
	private MenuItem			saveMenuItem = null;
	StatusManager statusManager;

	private final TextWatcher	textWatcher = new TextWatcher() {
		
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			updateCharCount(s.length());
		}
		
		@Override public void afterTextChanged(Editable s) {}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comment_activity);

		statusManager = new StatusManager(getApplicationContext());

		{
			final TextView		titleTextView;
			
			titleTextView = (TextView)findViewById(R.id.titleTextView);

			commentEditText = (EditText)findViewById(R.id.editTextComment);
			commentEditText.addTextChangedListener(textWatcher);
			charCountView = (TextView)findViewById(R.id.charCountTextView);

			{
				final Bundle	extras;

				extras = getIntent().getExtras();

				if (extras != null)
				{
					if (extras.getString("title") != null)
						titleTextView.setText(extras.getString("title"));

					if (extras.getString("comment") != null)
					{
						commentEditText.setText(extras.getString("comment"));

						// Places the cursor after the prefilled text.
						commentEditText.setSelection(commentEditText.getText().length());
					}
				}
			}
		}
	}
	
	/**
	 * There are three bands; with a limit of 4000, a length of 4005 shows "5 characters too many"
	 * in red and disables Save. A length of 3601 falls in the last 10% and shows "399 characters
	 * remaining" in black. Any length of 3600 or less hides the counter but keeps its space,
	 * because it is INVISIBLE rather than GONE.
	 */
	private void updateCharCount(final int textLength)
	{
		if (saveMenuItem != null)
			saveMenuItem.setEnabled(textLength <= commentLengthLimit);

		if (textLength > commentLengthLimit)
		{
			charCountView.setTextColor(0xffff0000);
			charCountView.setVisibility(View.VISIBLE);
			charCountView.setText("(" + (textLength - commentLengthLimit) + " characters too many)");
		}
		else if (textLength > ((double)commentLengthLimit - (double)commentLengthLimit * 0.1))
		{
			charCountView.setTextColor(0xff000000);
			charCountView.setVisibility(View.VISIBLE);
			charCountView.setText("(" + (commentLengthLimit - textLength) + " characters remaining)");
		}
		else
			charCountView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.comment_menu, menu);

		saveMenuItem = menu.findItem(R.id.itemSave);
		saveMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// Sets the initial enabled state from the current text, since the watcher only updates it
		// on later edits.
		saveMenuItem.setEnabled(commentEditText.length() <= commentLengthLimit);

		menu.findItem(R.id.itemCancel).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.itemSave:
			{
				Intent intent;
				
				intent = new Intent();
				intent.putExtra("comment", commentEditText.getText().toString());
				setResult(RESULT_OK, intent);

				finish();
				
				return true;
			}
		case R.id.itemCancel:
			{
				setResult(RESULT_CANCELED);

				finish();

				return true;
			}
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume()
	{
		statusManager.connect();
		((VigilAssessmentApplication)getApplicationContext()).setContext(this);
		CommanFunction.activity = this;

		// Read on every resume so a changed preference applies when returning to this screen. The
		// stored value must be an integer string, or parseInt throws.
		commentLengthLimit = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("commentLengthLimit", "4000"));
		updateCharCount(commentEditText.length());

		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		statusManager.away();
	}
}
