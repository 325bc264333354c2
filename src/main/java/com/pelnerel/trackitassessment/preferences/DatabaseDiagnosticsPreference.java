/*
 * A single dialog preference class serves several database actions, chosen by its preference key:
 * backup, restore, delete and defragment. On the positive button, the key is passed to
 * DiagnosticsTask, which runs the action off the UI thread behind a spinner dialog. The background
 * step writes its result message into a shared toast, which onPostExecute shows. For delete, the
 * user is first asked whether attachment files should be removed too, and the answer travels as a
 * second string parameter.
 */
package com.pelnerel.trackitassessment.preferences;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class DatabaseDiagnosticsPreference extends DialogPreference {
	
	private final Context context;

	public DatabaseDiagnosticsPreference(final Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
	}
	
	/**
	 * Only the positive button starts work, but super.onClick still runs for every button.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		if(which == DialogInterface.BUTTON_POSITIVE)
		{
			final String key = this.getKey();
			
			//Determine the key type. If the key is not set, return.
			if(key == null || key.isEmpty())
				return;
			
			// Delete needs a second choice. The answer is sent as Boolean.toString, so
			// doInBackground compares it as the string "true" or "false".
			if (key.equals("delete_database"))
			{
				new AlertDialog.Builder(context)
				.setCancelable(false)
				.setTitle("Delete Event Attachment Files?")
				.setMessage("Would you like to delete any event attachment files associated with the database?")
				.setPositiveButton
				(
					"Yes", 
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							final DiagnosticsTask diagnosticsTask = new DiagnosticsTask();
							final String[] taskParams = new String[] {
								getKey(),
								Boolean.toString(true)
							};
							diagnosticsTask.execute(taskParams);
						}
					}
				)
				.setNegativeButton
				(
					"No", 
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							final DiagnosticsTask diagnosticsTask = new DiagnosticsTask();
							final String[] taskParams = new String[] {
								getKey(),
								Boolean.toString(false)
							};
							diagnosticsTask.execute(taskParams);
						}
					}
				)
				.show();
			}
			else
			{
				// Other keys pass only the key; params[1] is read only in the delete branch.
				final DiagnosticsTask diagnosticsTask = new DiagnosticsTask();
				diagnosticsTask.execute(getKey());
			}
		}
		
		super.onClick(dialog, which);
	}
	
	private class DiagnosticsTask extends AsyncTask<String, Void, Exception> 
	{
		private final MaterialProgressDialog progressDialog;
		/**
		 * The toast is built on the UI thread in the constructor. doInBackground only sets its
		 * text, and onPostExecute shows it.
		 */
		private final Toast toast;
		
		public DiagnosticsTask()
		{
			progressDialog = new MaterialProgressDialog(context);
			toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
		}
		
		protected void onPostExecute(Exception result)
		{	
			progressDialog.dismiss();
			
			// On success, the toast shows the text set in the background step. If no branch
			// matched the key, that text is empty. On failure, the text is replaced with the
			// exception's message.
			if(result == null)
			{	
				toast.show();
			}
			else
			{
				toast.setText(result.getMessage());
				toast.show();
			}
			
			super.onPostExecute(result);
		}
		
		protected void onPreExecute()
		{
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getText(R.string.please_wait));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Exception doInBackground(String... params) 
		{
			final DatabaseManager databaseManager = DatabaseManager.getInstance();
			
			try
			{
				// params[0] is the preference key. A key that matches no branch does nothing and
				// returns null.
				if(params[0].equals("backup_database"))
				{
					Log.d("DBDiagnosticsPref", "DatabaseFunctionTask.checkApplicationVersion() Backup Database");
				    final File backupFile = databaseManager.backupDatabase();
				    toast.setText("Database backup saved to " + backupFile.getAbsolutePath());	
				}
				else if(params[0].equals("restore_database"))
				{
					Log.d("DBDiagnosticsPref", "DatabaseFunctionTask.checkApplicationVersion() Restore Database");
					databaseManager.restoreDatabase(null);
					toast.setText("Database restored");
				}
				else if(params[0].equals("delete_database"))
				{
					Log.d("DBDiagnosticsPref", "DatabaseFunctionTask.checkApplicationVersion() Delete Database");
					
					if(params[1].equals(Boolean.toString(true)))
					{
						Log.d("DBDiagnosticsPref", "DatabaseFunctionTask.checkApplicationVersion() Deleting attachment files.");
						
						final File eventAttachmentsFolder = new File
						(
							CommonFunctions.StoragePath.MAIN_PATH, 
							"PelnerelAssessment/Attachments/"
						);
						
						// Attachments are removed before the database. If this throws an
						// IOException, deleteDatabase is not reached and the database stays.
						FileUtils.deleteDirectory(eventAttachmentsFolder);
					}
					
					databaseManager.deleteDatabase();
					toast.setText("Database deleted successfully");
				}
				else if (params[0].equals("defragment_database")) {
					DatabaseManager.getInstance().getHelper().vacuumDatabase();
					toast.setText("Database defragmentation completed successfully");
				}
			}
			catch (IOException exception)
			{
				FirebasePostException.postException(exception);
				return exception;
			}

			return null;
		}
	}
}
