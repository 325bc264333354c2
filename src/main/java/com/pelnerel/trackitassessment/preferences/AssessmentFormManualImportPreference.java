/*
 * A settings entry that, when tapped, imports XML assessment forms from the app's Forms folder
 * into the database on a background task while a horizontal progress dialog is shown. onPreExecute
 * shows the dialog with a max of 0. doInBackground lists the files and sets the real max, then
 * parses each file into a document and then an AssessmentForm and gives it to DatabaseManager,
 * publishing progress after each import. onPostExecute closes the dialog.
 */
package com.pelnerel.trackitassessment.preferences;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.Preference;
import android.util.AttributeSet;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.AssessmentForm;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.Utilities;

import java.io.File;
import java.io.FileFilter;

public class AssessmentFormManualImportPreference extends Preference {

	public AssessmentFormManualImportPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}
	
	@Override
	protected void onClick()
	{
		ImportTask task = new ImportTask();
		task.execute();
	}
	
	private class ImportTask extends AsyncTask<Void, Integer, Void>
	{
		private final MaterialProgressDialog progressDialog;
		
		public ImportTask()
		{
			
			progressDialog = new MaterialProgressDialog(getContext());
		}
		
		protected void onPostExecute(Void result)
		{
			
			progressDialog.dismiss();
			
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			
			File sourceFolder = new File(CommonFunctions.StoragePath.MAIN_PATH, "PelnerelAssessment/Forms/");
			
			// If the folder is missing or unreadable, nothing is imported and the dialog just
			// opens and closes.
			if (sourceFolder.exists() == true && sourceFolder.canRead())
			{
				File[] files = sourceFolder.listFiles
				(
					new FileFilter()
					{
						private final String extension = "xml";
						
						public boolean accept(File pathname)
						{
							// The match is case-insensitive and checks only the end of the name,
							// so both "FORM.XML" and "formxml" are accepted.
							return pathname.getName().toLowerCase().endsWith("xml");
						}
					}
				);
				
				// The max can only be set here, once the number of matching files is known.
				progressDialog.setMax(files.length);
				
				for (int i = 0; i < files.length; i++)
				{
					try
					{
						String filepath = files[i].getAbsolutePath();
						
						AssessmentForm assessmentForm = Utilities.convertDocumentToAssessmentForm
						(
							Utilities.convertToDocument(new File(filepath)),
							"");
						
						DatabaseManager.getInstance().importAssessmentForm
						(
							assessmentForm
						);
						
						// Progress is the zero-based index, so with 3 files the last publish is 2.
						// A file that fails publishes nothing.
						publishProgress(i);
					}
					catch(Exception e)
					{
						// A failing file is reported and the loop moves on to the next file, so
						// one bad form does not stop the rest.
						FirebasePostException.postException(e);
					}
				}
			}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			
			progressDialog.setProgress(values[0]);
			
		}

		@Override
		protected void onPreExecute() 
		{
			
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);		
			progressDialog.setMessage(getContext().getResources().getText(R.string.importingAvailableAssessmentForms));
			progressDialog.setCanceledOnTouchOutside(false);
			// This is a placeholder until doInBackground counts the files.
			progressDialog.setMax(0);
			progressDialog.show();
			
		}
	}
}
