/*
 * Shows event-log records as rows of a RecyclerView table whose columns come from a LoggerTab, and
 * lets one row at a time be edited inline and sent to the server. LogViewHolder builds one view
 * per tab field, each after a divider. onBindViewHolder copies each field value into the view of
 * its type and switches the row between read-only and edit mode. saveEdits reads the views back in
 * the same order, and submitUpdate posts the log with Volley and asks the host fragment to reload.
 * Static isEditing and editingLog carry the edit state, and the matrix-cell fields carry a
 * risk-matrix choice to saveEdits.
 */
package com.pelnerel.trackitassessment.EventLogger;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.EventLogger.model.Category;
import com.pelnerel.trackitassessment.EventLogger.model.DateCounter;
import com.pelnerel.trackitassessment.EventLogger.model.EventLog;
import com.pelnerel.trackitassessment.EventLogger.model.Location;
import com.pelnerel.trackitassessment.EventLogger.model.LoggerTab;
import com.pelnerel.trackitassessment.EventLogger.model.Status;
import com.pelnerel.trackitassessment.EventLogger.model.TabField;
import com.pelnerel.trackitassessment.tasklist.MatrixCellData;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.Utilities;
import com.pelnerel.trackitassessment.utilities.tableviewutil.listener.ITableViewListener;

import app.assessment.matrix.CellViewHolder;
import app.assessment.matrix.RiskMatrixDialog;

import app.assessment.confirmation.CommentsDialog;
import app.assessment.confirmation.ImagePreviewDialog2;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filterable supplies the text search, and ITableViewListener lets the adapter receive cell taps
 * from the risk-matrix dialog's table.
 */
public class EventLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, ITableViewListener {
	private final EventLoggerFragment host;
	/**
	 * allLogs holds every loaded log and visibleLogs is what the rows show. They start as the same
	 * list object, so an unfiltered addLog also grows allLogs. After a non-empty search,
	 * visibleLogs is a separate filtered list.
	 */
	ArrayList<EventLog> allLogs;
	ArrayList<EventLog> visibleLogs;
	final Context context;
	private final LayoutInflater inflater;
	private final LoggerTab tab;
	/**
	 * Static, so only one row may be in edit mode at a time. Bind sets it from the row's edit flag
	 * and clears it only when no row of this adapter is in edit mode.
	 */
	static boolean isEditing;
	/**
	 * The log whose values are shown while its row is in edit mode. The edit button sets it to the
	 * row's own log object, and a map tap replaces it with the values read back from the row's
	 * views.
	 */
	static EventLog editingLog;
	private final SharedPreferences preferences;
	private final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
	/**
	 * The Z in both patterns is a quoted literal, so the zone comes from setTimeZone, which
	 * formatDate and saveEdits set to GMT before use.
	 */
	private final SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
	private final SimpleDateFormat apiDateFormatMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
	/**
	 * When true, the last position is drawn as the progress row (view type 1). addNewEntry sets it
	 * and removePageEntry clears it.
	 */
	public boolean hasNewEntry = false;
	private RiskMatrixDialog matrixDialog;
	private int themeId;
	private final DatabaseHelper databaseHelper;
	/**
	 * saveEdits replaces this with a new dialog on each save, and the response callbacks dismiss
	 * whichever dialog the field holds at that moment. fileOpener keeps the instance made in the
	 * constructor.
	 */
	private MaterialProgressDialog progressDialog;
	private final S3FileTransferHelper fileOpener;
	/**
	 * firstMatrixCell and secondMatrixCell hold the cells chosen for the first and the later
	 * matrix column during an edit. saveEdits writes them into the fields and then clears them,
	 * and Cancel also clears them. pendingMatrixCell is the cell tapped in the open dialog;
	 * onCellClicked sets it and the dialog's OK button adopts it.
	 */
	MatrixCellData firstMatrixCell, secondMatrixCell, pendingMatrixCell;
	/**
	 * The cell currently showing the tick in the matrix dialog, kept so the next tap can hide that
	 * tick.
	 */
	private CellViewHolder selectedHolder;


	public EventLogAdapter(Context context, EventLoggerFragment host, ArrayList<EventLog> allLogs, LoggerTab tab, SharedPreferences preferences) {
		this.allLogs = allLogs;
		this.visibleLogs = allLogs;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.tab = tab;
		this.preferences = preferences;
		this.host=host;
		Context applicationContext = context.getApplicationContext();
		// Fails fast with a NullPointerException before the database helper is fetched.
		Objects.requireNonNull(applicationContext);
		this.databaseHelper = DatabaseHelper.getInstance(applicationContext);
		progressDialog = new MaterialProgressDialog(context);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		fileOpener = new S3FileTransferHelper(progressDialog, context, null);
	}

	/**
	 * Scans allLogs rather than visibleLogs, so a row in edit mode that a search has hidden still
	 * counts.
	 */
	private boolean anyRowInEditMode() {
		for (EventLog log : allLogs) {
			if (log.isInEditMode()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the field at filePosition of the visible log at adapterPosition has a non-empty
	 * stored value. Returns false when that log has no fields.
	 */
	private boolean hasFieldValue(int adapterPosition, int filePosition) {
		if (visibleLogs.get(adapterPosition).getEventFields() != null) {
			return !visibleLogs.get(adapterPosition).getEventFields().get(filePosition).getValue().isEmpty();
		}
		return false;
	}

	/**
	 * Writes value into one field of the visible log and rebinds that row. An out-of-range
	 * position skips the write, because getLog returns null, but the notify still runs.
	 */
	public void updateFieldValue(int logPosition, String value, int fieldPosition) {
		if (getLog(logPosition) != null) {
			getLog(logPosition).getEventFields().get(fieldPosition).setValue(value);
		}
		this.notifyItemChanged(logPosition);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence input) {
				String searchString = input.toString();
				ArrayList<EventLog> matchedLogs;
				if (searchString.isEmpty()) {
					matchedLogs = allLogs;
				} else {
					ArrayList<EventLog> filteredEvents = new ArrayList<>();
					for (EventLog log : allLogs) {
						ArrayList<TabField> logFields = log.getEventFields();
						if (logFields != null) {
							for (int j = 0; j < logFields.size(); j++) {
								if (logFields.get(j).getValue().toLowerCase().contains(searchString.toLowerCase())) {
									filteredEvents.add(log);
									break;
								}
							}
						}
					}
					matchedLogs = filteredEvents;
				}
				FilterResults filterResults = new FilterResults();
				filterResults.values = matchedLogs;
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
				// Runs on the UI thread and swaps the row list wholesale. While a search is
				// active, logs appended through addLog go only to the filtered list.
				visibleLogs = (ArrayList<EventLog>) filterResults.values;
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * Attaches a suggestion list to currentView by type: UserId, vehicle_name or route_id,
	 * compared ignoring case. Each list is a copy of a static cache in EventsLoggerActivity. The
	 * cache is loaded from the database when it is found empty. Any other type leaves the view
	 * without suggestions.
	 */
	private void setupAutoComplete(final AutoCompleteTextView currentView, String type) {
		ArrayAdapter<String> aAdapter = null;
		if (type.equalsIgnoreCase("UserId")) {
			if (EventsLoggerActivity.userNames.isEmpty()) {
				EventsLoggerActivity.userNames = databaseHelper.getAllUsersWithIds(true);
			}
			ArrayList<String> usersList = new ArrayList<String>(EventsLoggerActivity.userNames);
			aAdapter = new EventsLoggerActivity.FilterableArrayAdapter(context, R.layout.logger_spinner_item, usersList);
		} else if (type.equalsIgnoreCase("vehicle_name")) {
			if (EventsLoggerActivity.vehicleNames.isEmpty()) {
				EventsLoggerActivity.vehicleNames = databaseHelper.getLoggerVehicles_Names();
			}
			ArrayList<String> vehicleList = new ArrayList<String>(EventsLoggerActivity.vehicleNames);
			aAdapter = new EventsLoggerActivity.FilterableArrayAdapter(context, R.layout.logger_spinner_item, vehicleList);
		} else if (type.equalsIgnoreCase("route_id")) {
			if (EventsLoggerActivity.routeNames.isEmpty()) {
				EventsLoggerActivity.routeNames = databaseHelper.getLoggerRouteDetails();
			}
			ArrayList<String> routeList = new ArrayList<String>(EventsLoggerActivity.routeNames);
			aAdapter = new EventsLoggerActivity.FilterableArrayAdapter(context, R.layout.logger_spinner_item, routeList);
		}
		if (aAdapter != null) {
			currentView.setAdapter(aAdapter);
		}
		// Suggestions appear after the first typed character.
		currentView.setThreshold(1);
	}

	/**
	 * Builds the target path in the public Downloads directory under the same file name. Nothing
	 * is created here.
	 */
	private File getDownloadFile(String fileName) {
		File localFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
		Log.e("File", localFile.getAbsolutePath());
		return localFile;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: with 21 logs and hasNewEntry true, position 20 is type 1 (progress) and
		// positions 0 to 19 are type 0.
		return position == visibleLogs.size() - 1 && hasNewEntry ? 1 : 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Type 0 is a full log row and type 1 is a progress row with no fields. Any other type
		// returns null.
		switch (viewType) {
			case 0 -> {
				View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.logger_item, parent, false);
				viewHolder = new LogViewHolder(mView);
			}
			case 1 -> {
				View v2 = inflater.inflate(R.layout.item_progress, parent, false);
				viewHolder = new ProgressViewHolder(v2);
			}
			default -> viewHolder = null;
		}
		return viewHolder;
	}

	/**
	 * Appends to visibleLogs and notifies only the new last position. Does nothing while the list
	 * is null.
	 */
	public void addLog(EventLog log) {
		if (visibleLogs != null) {
			visibleLogs.add(log);
			notifyItemInserted(visibleLogs.size() - 1);
		}
	}

	@Override
	public int getItemCount() {
		return visibleLogs == null ? 0 : visibleLogs.size();
	}

	/**
	 * Adds a 1-pixel-wide gray column. LogViewHolder calls it before every column, which puts
	 * field views at odd child indexes.
	 */
	void addDivider(ViewGroup view) {
		View v = inflater.inflate(R.layout.logger_divider, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
		v.setBackgroundColor(context.getResources().getColor(R.color.colorgray));
		view.addView(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
		// Each counter is 1-based and indexes the holder's list for its type as count - 1. This
		// pairs the n-th field of a type in the log with the n-th view of that type built from the
		// tab. Example: with two unnamed Text fields and a Time field between them, the second
		// Text field binds to textInputs.get(1).
		int editableTextCount = 1, matrixCellCount = 1, mapCount = 1, dropdownCount = 1, dateCount = 1, timeCount = 1, fileCount = 1;
		List<Integer> filePositions = new ArrayList<>();
		// The view type comes from the holder's current adapter position, while the listeners
		// below capture the position passed to this call, so a row must be rebound after it moves.
		switch (getItemViewType(holder.getAdapterPosition())) {
			case 0: {
				LogViewHolder logHolder = (LogViewHolder) holder;
				if (visibleLogs.get(holder.getAdapterPosition()).getEventFields() != null) {
					for (int i = 0; i < visibleLogs.get(holder.getAdapterPosition()).getEventFields().size(); i++) {
						EventLog log;
						// A row in edit mode binds from the static editingLog, so values read back
						// by readRowValues survive a rebind. Other rows bind from their own log.
						if (!visibleLogs.get(position).isInEditMode()) {
							log = visibleLogs.get(position);
						} else {
							log = editingLog;
						}
						switch (log.getEventFields().get(i).getDataType()) {
							case "Text": {
								String fieldName = log.getEventFields().get(i).getName();
								EditText editText;
								// Named text fields go to their dedicated views from LogViewHolder
								// and do not advance editableTextCount. This matches the
								// constructor, which does not add them to textInputs.
								switch (fieldName) {
									case "assessed_id":
										logHolder.assessedIdInput.setText(log.getEventFields().get(i).getValue());
										break;
									case "supervisor_id":
										logHolder.supervisorInput.setText(log.getEventFields().get(i).getValue());
										break;
									case "document_number":
										logHolder.documentNumberView.setText(log.getEventFields().get(i).getValue());
										break;
									case "vehicle_name":
										logHolder.vehicleInput.setText(log.getEventFields().get(i).getValue());
										break;
									case "route_id":
										logHolder.routeInput.setText(log.getEventFields().get(i).getValue());
										break;
									case "comments":
										if (logHolder.commentsView != null) {
											logHolder.commentsView.setText(log.getEventFields().get(i).getValue());
											logHolder.commentsCountView.setText(String.valueOf(log.getComments().size()));
											// The comments dialog uses the Material dialog theme
											// on Lollipop and later and Holo light before that. It
											// opens on the log at the bound position and receives
											// tab.isEditData().
											themeId = android.R.style.Theme_Holo_Light_Dialog;
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
												themeId = android.R.style.Theme_Material_Dialog;
											}
											logHolder.commentsView.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													CommentsDialog commentsDialog = new CommentsDialog((AppCompatActivity) (context), visibleLogs.get(position), themeId, tab.isEditData());
													commentsDialog.show();
												}
											});
										}
										break;
									default:
										// Any other text field takes the next generic EditText.
										editText = logHolder.textInputs.get(editableTextCount - 1);
										editText.setText(log.getEventFields().get(i).getValue());
										editableTextCount++;
										break;
								}

								break;
							}
							case "Time": {
								TextView textView = logHolder.timeViews.get(timeCount - 1);
								textView.setText(log.getEventFields().get(i).getValue());
								textView.setPadding(7, 0, 7, 0);
								timeCount++;
								break;
							}
							case "Date": {
								String fieldName = log.getEventFields().get(i).getName();
								// date_counter holds a DateCounter as JSON. The row shows its
								// start date and one of Permanent, Expired or the days left. Other
								// Date fields fill the next plain date view when the holder has
								// any.
								if (fieldName.equals("date_counter")) {
									if (logHolder.startDateView != null) {
										DateCounter dateCounter = new Gson().fromJson(log.getEventFields().get(i).getValue(), DateCounter.class);
										if (dateCounter != null) {
											logHolder.startDateView.setText("Start Date: " + dateCounter.getStartDate());
											if (dateCounter.isPermanent()) {
												logHolder.showStatusView.setText("Permanent");
												logHolder.showStatusView.setBackground(context.getResources().getDrawable(R.drawable.red_bg_rounded));
											} else {
												SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
												Date endDate = null;
												try {
													Date openingDate = new Date();
													endDate = dateFormatter.parse(dateCounter.getEndDate());
													if (endDate != null) {
														// Whole days left are truncated toward zero, then
														// one is added for any future remainder. Example: an
														// end 36 hours ahead gives 1 + 1 = 2, shown as "2
														// days pending". An end 36 hours past gives -1,
														// shown as Expired.
														long timeDiff = endDate.getTime() - openingDate.getTime();
														// Convert to days, adding one for any remaining future time
														long daysDiff = timeDiff / (1000 * 60 * 60 * 24);
														if (timeDiff > 0) daysDiff += 1;
														if (daysDiff < 0) {
															logHolder.showStatusView.setText("Expired");
														} else if (daysDiff == 1) {
															logHolder.showStatusView.setText(daysDiff + " day pending");
														} else {
															logHolder.showStatusView.setText(daysDiff + " days pending");
														}
													}
												} catch (ParseException e) {
													// An end date that does not parse as dd-MMM-yyyy is
													// rethrown unchecked and escapes onBindViewHolder.
													throw new RuntimeException(e);
												}
												logHolder.showStatusView.setBackground(context.getResources().getDrawable(R.drawable.green_bg_rounded));
											}

										} else {
											// No counter object, for example from an empty value,
											// shows today's date and Expired.
											logHolder.startDateView.setText("Start Date: " + displayDateFormat.format(new Date()));
											logHolder.showStatusView.setText("Expired");
										}
									}
								} else if (!logHolder.dateViews.isEmpty()) {
									TextView textView = logHolder.dateViews.get(dateCount - 1);
									textView.setText(log.getEventFields().get(i).getValue());
									textView.setPadding(7, 0, 7, 0);
									dateCount++;
								}

								break;
							}
							case "Spinner": {
								// Matched by id against the spinner's items; no match selects the
								// placeholder at index 0. When the tab has statuses, any Spinner field
								// not named Category is treated as Status.
								if (tab.hasCategory() && log.getEventFields().get(i).getName().equals("Category")) {
									logHolder.categorySpinner.setSelection(0);
									for (int j = 0; j < logHolder.categorySpinner.getAdapter().getCount(); j++) {
										if (((Category) logHolder.categorySpinner.getAdapter().getItem(j)).getId().equals(log.getEventFields().get(i).getValue())) {
											logHolder.categorySpinner.setSelection(j);
											break;
										}
									}
								} else if(tab.hasStatus()){
									logHolder.statusSpinner.setSelection(0);
									for (int j = 0; j < logHolder.statusSpinner.getAdapter().getCount(); j++) {
										if (((Status) logHolder.statusSpinner.getAdapter().getItem(j)).getId().equals(log.getEventFields().get(i).getValue())) {
											logHolder.statusSpinner.setSelection(j);
											break;
										}
									}
								}
								break;
							}
							case "Dropdown": {
								String val = log.getEventFields().get(i).getValue();
								// A non-empty value shows the spinner and selects the first item
								// equal to the value.
								if (!val.isEmpty()) {
									logHolder.dropdownSpinners.get(dropdownCount - 1).setVisibility(View.VISIBLE);
									for (int j = 0; j < logHolder.dropdownSpinners.get(dropdownCount - 1).getAdapter().getCount(); j++) {
										if (logHolder.dropdownSpinners.get(dropdownCount - 1).getAdapter().getItem(j).equals(val)) {
											logHolder.dropdownSpinners.get(dropdownCount - 1).setSelection(j);
											break;
										}
									}
								} else {
									// An empty value resets the spinner to the Select placeholder
									// and hides it while keeping its space (INVISIBLE).
									logHolder.dropdownSpinners.get(dropdownCount - 1).setSelection(0);
									logHolder.dropdownSpinners.get(dropdownCount - 1).setVisibility(View.INVISIBLE);
								}
								dropdownCount++;
								break;
							}
							case "Map": {
								if (!log.getEventFields().get(i).getValue().isEmpty()) {
									try {
										// A value containing formatted_address is a JSON Location.
										// Anything else is treated as a plain address and wrapped
										// in a new Location. Either way, the Location goes into
										// the view's tag for the click handler.
										if (log.getEventFields().get(i).getValue().contains("formatted_address")) {
											Location location = new Gson().fromJson(log.getEventFields().get(i).getValue(), Location.class);
											logHolder.mapViews.get(mapCount - 1).setText(location.getFormattedAddress());
											logHolder.mapViews.get(mapCount - 1).setTag(location);
										} else {
											logHolder.mapViews.get(mapCount - 1).setText(log.getEventFields().get(i).getValue());
											Location location = new Location();
											location.setFormattedAddress(log.getEventFields().get(i).getValue());
											logHolder.mapViews.get(mapCount - 1).setTag(location);
										}
										logHolder.mapViews.get(mapCount - 1).setTextColor(context.getResources().getColor(R.color.android_navy_blue_dark));
									}catch (Exception e){
										// If the JSON cannot be parsed, the raw value is shown.
										logHolder.mapViews.get(mapCount - 1).setText(log.getEventFields().get(i).getValue());
									}
								} else {
									logHolder.mapViews.get(mapCount - 1).setText("");
									logHolder.mapViews.get(mapCount - 1).setTag(null);
								}
								final int fieldPosition = i;
								final EventLog logCopy = log;
								logHolder.mapViews.get(mapCount - 1).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// In edit mode a tap first checks connectivity, then opens
										// EventLoggerMapActivity for a result. It passes the
										// current Location, the row position, the field index i
										// and the row's current values. Outside edit mode the tap
										// opens the address through a geo: query in a maps app.
										if (logCopy.isInEditMode()) {
											ConnectionDetector detector = new ConnectionDetector(context);
											if (detector.isConnectingToInternet()) {
												Intent intent = new Intent(context, EventLoggerMapActivity.class);
												intent.putExtra("Location", (Location) v.getTag());
												intent.putExtra("AdapterPosition", position);
												intent.putExtra("ViewPosition", fieldPosition);
												// Reads unsaved input from the row into the log and
												// makes it editingLog, so a later rebind of this row
												// shows that input rather than the stored values.
												EventLog log = readRowValues(logHolder, logCopy, false);
												editingLog = log;
												intent.putExtra("EditingObj", log);
												((EventsLoggerActivity) context).startActivityForResult(intent, 1111);
											} else {
												Toast.makeText(context, "Check internet connection", Toast.LENGTH_SHORT).show();
											}
										} else {
											Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(((Location) v.getTag()).getFormattedAddress()));
											Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
											mapIntent.setPackage("com.google.android.apps.maps");
											context.startActivity(mapIntent);
										}
									}
								});
								mapCount++;
								break;
							}
							case "File": {
								// File rows have a fixed shape. Child 0 is a group holding the
								// icon at 0, the name at 1 and the delete control at 2. Child 1 of
								// the row is the upload text used in edit mode.
								ImageView fileImage = (ImageView) ((ViewGroup) logHolder.fileRows.get(fileCount - 1).getChildAt(0)).getChildAt(0);
								TextView fileText = (TextView) ((ViewGroup) logHolder.fileRows.get(fileCount - 1).getChildAt(0)).getChildAt(1);
								// Holds the field indexes of File fields in order. The edit-mode
								// block and DeleteFileClickListener map a file row index to its
								// field through this list. Example: fields Text, File, Text, File
								// give [1, 3].
								filePositions.add(i);
								if (!log.getEventFields().get(i).getValue().isEmpty()) {
									logHolder.fileRows.get(fileCount - 1).findViewById(R.id.fileLyt).setVisibility(View.VISIBLE);
									String value = log.getEventFields().get(i).getValue();
									String url = log.getEventFields().get(i).getExtraData();
									// value is the file name. url, taken from extraData, is what
									// Glide loads for the preview. localUrl, built as
									// siteCode/EventLogger/name, is the path passed to
									// fileOpener.downloadFile.
									String localUrl = ((EventsLoggerActivity) context).getSiteCode() + File.separator + "EventLogger" + File.separator + value;
									// The kind is picked by substring of the lowercased name,
									// checked in the order image, document, pdf; for instance
									// "notes.docx" contains doc and gets the document icon. A name
									// matching none of them gets the generic icon and no download
									// handler.
									if (value.toLowerCase().contains("jpg") || value.toLowerCase().contains("jpeg") || value.toLowerCase().contains("png")) {
										// Returning true from onLoadFailed tells Glide the failure
										// is handled, so the image-type icon set here stays.
										// Returning false from onResourceReady lets Glide set the
										// loaded image.
										Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
											@Override
											public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
												fileImage.setImageResource(R.drawable.ic_image_type);
												return true;
											}

											@Override
											public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
												return false;
											}
										}).into(fileImage);
										fileImage.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												ImagePreviewDialog2 dialog = new ImagePreviewDialog2(context, url);

											}
										});
										// Tapping the name downloads the file into Downloads under
										// the same name. Errors are only printed.
										fileText.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												try {
													fileOpener.downloadFile(localUrl, getDownloadFile(value));
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
									} else if (value.toLowerCase().contains("doc") | value.toLowerCase().contains("docx")) {
										fileImage.setImageResource(R.drawable.ic_doc);
										fileText.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												try {
													fileOpener.downloadFile(localUrl, getDownloadFile(value));
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
									} else if (value.toLowerCase().contains("pdf")) {
										fileImage.setImageResource(R.drawable.ic_pdf);
										fileText.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												try {
													fileOpener.downloadFile(localUrl, getDownloadFile(value));
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
									} else {
										fileImage.setImageResource(R.drawable.ic_attachment_file);
									}
								} else {
									logHolder.fileRows.get(fileCount - 1).findViewById(R.id.fileLyt).setVisibility(View.INVISIBLE);
								}
								fileCount++;
								break;
							}
							case "matrix": {


								// The first matrix field binds to matrixCellOne and every later
								// one to matrixCellTwo. Stored values look like
								// label|color|id|..., as written by saveEdits, and only values
								// with more than two parts set the text and color.
								if (matrixCellCount == 1) {//set the first cell
									if (!log.getEventFields().get(i).getValue().isEmpty()) {
										try {
											String[] value = log.getEventFields().get(i).getValue().split("\\|");
											if (value.length > 2) {
												logHolder.matrixCellOne.setText(value[0]);
												logHolder.matrixCellOne.setBackgroundColor(Color.parseColor(value[1]));
											}
											logHolder.matrixCellOne.setTag(log.getEventFields().get(i));
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										logHolder.matrixCellOne.setText("?");
										logHolder.matrixCellOne.setTag(null);
										logHolder.matrixCellOne.setBackground(null);
									}
									logHolder.matrixCellOne.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											// The pending cell is cleared so that OK needs a tap
											// during this opening of the dialog. The dialog gets
											// firstMatrixCell as the current choice and this
											// adapter as its listener.
											pendingMatrixCell = null;
											matrixDialog = RiskMatrixDialog.newInstanceWithEventTrackerAlt(EventsLoggerActivity.rowData,
													EventsLoggerActivity.columnData,
													EventsLoggerActivity.matrixCellMap, firstMatrixCell, EventLogAdapter.this, EventLogAdapter.this, new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															if (pendingMatrixCell == null) { // user has to select the 'risk matrix'
																Toast.makeText(context, "Risk matrix selection is required.", Toast.LENGTH_SHORT).show();
															} else { //'risk matrix' already selected
																// OK copies the pending cell into firstMatrixCell,
																// which saveEdits later writes into the field. The
																// cell is recolored now so the choice shows before
																// saving.
																firstMatrixCell = pendingMatrixCell;

																logHolder.matrixCellOne.setBackgroundColor(Color.parseColor(pendingMatrixCell.getColorCode()));

																// ELIMINATED cells show E. Other cells show
																// getsOrder() + getpOrder().
																if (firstMatrixCell.getValue().equals("ELIMINATED")) {
																	logHolder.matrixCellOne.setText("E");
																} else {
																	logHolder.matrixCellOne.setText(firstMatrixCell.getsOrder() + firstMatrixCell.getpOrder());
																}

																logHolder.matrixCellOne.setTextColor(Color.BLACK);
																matrixDialog.dismiss();
															}
														}
													}, new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															// Cancel clears the choice only when a cell was
															// tapped during this opening. Otherwise a choice
															// from an earlier opening is kept.
															if (pendingMatrixCell != null) { //clear the 'risk matrix' selected
																pendingMatrixCell = null;
																firstMatrixCell = null;
															}
															matrixDialog.dismiss();
														}
													});

											matrixDialog.show(((EventsLoggerActivity) context).getSupportFragmentManager(), matrixDialog.getClass().getSimpleName());
										}
									});
								} else { //if second cell
									// Handled like the first cell, except that "?" also counts as
									// empty.
									if (!log.getEventFields().get(i).getValue().isEmpty() && !log.getEventFields().get(i).getValue().equalsIgnoreCase("?")) {
										try {
											String[] value = log.getEventFields().get(i).getValue().split("\\|");
											if (value.length > 2) {
												logHolder.matrixCellTwo.setText(value[0]);
												logHolder.matrixCellTwo.setBackgroundColor(Color.parseColor(value[1]));
											}
											logHolder.matrixCellTwo.setTag(log.getEventFields().get(i));
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										logHolder.matrixCellTwo.setText("?");
										logHolder.matrixCellTwo.setTag(null);
										logHolder.matrixCellTwo.setBackground(null);
									}
									logHolder.matrixCellTwo.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											pendingMatrixCell = null;
											matrixDialog = RiskMatrixDialog.newInstanceWithEventTrackerAlt(EventsLoggerActivity.rowData,
													EventsLoggerActivity.columnData,
													EventsLoggerActivity.matrixCellMap, secondMatrixCell, EventLogAdapter.this, EventLogAdapter.this, new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															if (pendingMatrixCell == null) { // user has to select the 'risk matrix'
																Toast.makeText(context, "Risk matrix selection is required.", Toast.LENGTH_SHORT).show();
															} else { //'risk matrix' already selected
																// OK stores the choice in secondMatrixCell for
																// saveEdits.
																secondMatrixCell = pendingMatrixCell;

																logHolder.matrixCellTwo.setBackgroundColor(Color.parseColor(pendingMatrixCell.getColorCode()));

																if (secondMatrixCell.getValue().equals("ELIMINATED")) {
																	logHolder.matrixCellTwo.setText("E");
																} else {
																	logHolder.matrixCellTwo.setText(secondMatrixCell.getsOrder() + secondMatrixCell.getpOrder());
																}

																logHolder.matrixCellTwo.setTextColor(Color.BLACK);
																matrixDialog.dismiss();
															}
														}
													}, new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															if (pendingMatrixCell != null) { //clear the 'risk matrix' selected
																pendingMatrixCell = null;
																secondMatrixCell = null;
															}
															matrixDialog.dismiss();
														}
													});

											matrixDialog.show(((EventsLoggerActivity) context).getSupportFragmentManager(), matrixDialog.getClass().getSimpleName());
										}
									});
								}
								matrixCellCount++;
								break;
							}
							default: {
								EditText editText = logHolder.textInputs.get(editableTextCount - 1);
								editText.setText(log.getEventFields().get(i).getValue());
								editableTextCount++;
								break;
							}
						}
					}
				}

				try {
					// Created and modified stamps are shown only when present and not the literal
					// string "null". formatDate turns them into dd-MMM-yyyy, or an empty string if
					// they do not parse. Any exception is printed and leaves the view as it was.
					if (visibleLogs.get(holder.getAdapterPosition()).getCreatedOn() != null && !visibleLogs.get(position).getCreatedOn().equals("null")) {
						((LogViewHolder) holder).createdOnView.setText(formatDate(apiDateFormat, visibleLogs.get(position).getCreatedOn()));
						((LogViewHolder) holder).createdOnView.setVisibility(View.VISIBLE);
					} else {
						((LogViewHolder) holder).createdOnView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (visibleLogs.get(holder.getAdapterPosition()).getModifiedOn() != null && !visibleLogs.get(position).getModifiedOn().equals("null")) {
						((LogViewHolder) holder).modifiedOnView.setText(formatDate(apiDateFormat, visibleLogs.get(position).getModifiedOn()));
						((LogViewHolder) holder).modifiedOnView.setVisibility(View.VISIBLE);
					} else {
						((LogViewHolder) holder).modifiedOnView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// In edit mode the row is highlighted, the edit button is swapped for update and
				// cancel, and every field view is enabled with a border.
				if (visibleLogs.get(holder.getAdapterPosition()).isInEditMode()) {
					isEditing = true;
					logHolder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.eventLogEditBG));
					logHolder.editButton.setVisibility(View.GONE);
					logHolder.updateButton.setVisibility(View.VISIBLE);
					logHolder.cancelButton.setVisibility(View.VISIBLE);

					// Field views sit at odd child indexes and dividers at even ones, because
					// LogViewHolder adds a divider before each column. Example: the third field
					// view is child 5.
					for (int i = 0; i < logHolder.fieldsLayout.getChildCount(); i++) {
						if (i % 2 != 0) {
							logHolder.fieldsLayout.getChildAt(i).setVisibility(View.VISIBLE);
							logHolder.fieldsLayout.getChildAt(i).setEnabled(true);
							logHolder.fieldsLayout.getChildAt(i).setBackground(context.getResources().getDrawable(R.drawable.background_grayborder));
							// Map views carry a Location tag, so the TabField casts in this block
							// throw for them. The catch below skips such children.
							try {
								if (((LogViewHolder) holder).fieldsLayout.getChildAt(i).getTag() != null) {
									// For date_counter, every child except those at indexes 1 and
									// 2 is shown, and those two are hidden; read-only mode does
									// the reverse. Text children get the start date, the days
									// EditText inside a nested LinearLayout gets noOfDays, and the
									// CheckBox gets permanent. Without a counter they default to
									// today, 0 and unchecked.
									if (((TabField) ((LogViewHolder) holder).fieldsLayout.getChildAt(i).getTag()).getName().equals("date_counter")) {
										DateCounter dateCounter = new DateCounter();
										for (int dIndex = 0; dIndex < visibleLogs.get(position).getEventFields().size(); dIndex++) {
											if (visibleLogs.get(position).getEventFields().get(dIndex).getName().equals("date_counter")) {
												dateCounter = new Gson().fromJson(visibleLogs.get(position).getEventFields().get(dIndex).getValue(), DateCounter.class);
												break;
											}
										}
										ViewGroup linearLayoutDateTitle = ((LinearLayout) ((LogViewHolder) holder).fieldsLayout.getChildAt(i));
										for (int j = 0; j < linearLayoutDateTitle.getChildCount(); j++) {
											if (j != 1 && j != 2) {
												// CheckBox is a TextView, so it also gets the start
												// date here. The CheckBox branch below restores its
												// Permanent label.
												if (linearLayoutDateTitle.getChildAt(j) instanceof TextView) {
													if (dateCounter != null) {
														((TextView) linearLayoutDateTitle.getChildAt(j)).setText(dateCounter.getStartDate());
													} else
														((TextView) linearLayoutDateTitle.getChildAt(j)).setText(displayDateFormat.format(new Date()));
												} else if (linearLayoutDateTitle.getChildAt(j) instanceof LinearLayout) {
													for (int k = 0; k < ((LinearLayout) linearLayoutDateTitle.getChildAt(j)).getChildCount(); k++) {
														if (((LinearLayout) linearLayoutDateTitle.getChildAt(j)).getChildAt(k) instanceof EditText) {
															if (dateCounter != null) {
																((EditText) ((LinearLayout) linearLayoutDateTitle.getChildAt(j)).getChildAt(k)).setText(String.valueOf(dateCounter.getNoOfDays()));
															} else {
																((EditText) ((LinearLayout) linearLayoutDateTitle.getChildAt(j)).getChildAt(k)).setText("0");
															}
														}
													}
												}
												if (linearLayoutDateTitle.getChildAt(j) instanceof CheckBox) {
													if (dateCounter != null) {
														((CheckBox) linearLayoutDateTitle.getChildAt(j)).setChecked(dateCounter.isPermanent());
													} else {
														((CheckBox) linearLayoutDateTitle.getChildAt(j)).setChecked(false);
													}
													((CheckBox) linearLayoutDateTitle.getChildAt(j)).setText("Permanent");
												}
												linearLayoutDateTitle.getChildAt(j).setVisibility(View.VISIBLE);
											} else {
												linearLayoutDateTitle.getChildAt(j).setVisibility(View.GONE);
											}
										}
									} else if (((TabField) ((LogViewHolder) holder).fieldsLayout.getChildAt(i).getTag()).getName().equals("Status")) {
										// Status choices in edit mode are the placeholder with id
										// 0, then the active statuses whose id is in the tab's
										// comma-separated selection. The adapter is rebuilt on
										// each bind, replacing the full list set in LogViewHolder.
										List<String> statusIdSet = Arrays.asList(tab.getSelectedStatus().split(","));
										ArrayList<Status> statusList = new ArrayList<>();
										Status tempStatus = new Status();
										tempStatus.setId("0");
										tempStatus.setName("Select Status");
										statusList.add(tempStatus);
										for (int s = 0; s < EventsLoggerActivity.statuses.size(); s++) {
											if (statusIdSet.contains(EventsLoggerActivity.statuses.get(s).getId()) && EventsLoggerActivity.statuses.get(s).isActive()) {
												statusList.add(EventsLoggerActivity.statuses.get(s));
											}
										}
										StatusSpinnerAdapter adapterStatus = new StatusSpinnerAdapter(context, statusList);
										Spinner spinnerStatus = (Spinner) ((LogViewHolder) holder).fieldsLayout.getChildAt(i);
										spinnerStatus.setAdapter(adapterStatus);
										for (int sc = 0; sc < statusList.size(); sc++) {
											// Selects the entry whose id equals the row log's
											// status.
											if (statusList.get(sc).getId().equals(visibleLogs.get(position).getStatus())) {
												spinnerStatus.setSelection(sc);
												break;
											}
										}
									} else if (((TabField) ((LogViewHolder) holder).fieldsLayout.getChildAt(i).getTag()).getName().equals("Category")) {
										List<String> categoryIdSet = Arrays.asList(tab.getSelectedCategory().split(","));
										ArrayList<Category> categoryList = new ArrayList<>();
										Category tempCategory = new Category();
										tempCategory.setId("0");
										tempCategory.setName("Select Category");
										categoryList.add(tempCategory);
										for (int s = 0; s < EventsLoggerActivity.categories.size(); s++) {
											if (categoryIdSet.contains(EventsLoggerActivity.categories.get(s).getId()) && EventsLoggerActivity.categories.get(s).isActive()) {
												categoryList.add(EventsLoggerActivity.categories.get(s));
											}
										}
										CategorySpinnerAdapter adapterCategory = new CategorySpinnerAdapter(context, categoryList);
										Spinner spinnerCategory = (Spinner) ((LogViewHolder) holder).fieldsLayout.getChildAt(i);
										spinnerCategory.setAdapter(adapterCategory);
										for (int s = 0; s < categoryList.size(); s++) {
											// Category is matched against editingLog's category,
											// while the Status branch above uses the row's own
											// log.
											if (categoryList.get(s).getId().equals(editingLog.getCategory())) {
												spinnerCategory.setSelection(s);
												break;
											}
										}
									}
								}
							} catch (Exception e) {
								e.getMessage();
							}
						}
					}
					// For each file field in edit mode: a stored file shows its delete control,
					// wired to DeleteFileClickListener with the file's row index. An empty field
					// shows the upload text, which opens the activity's attachment dialog.
					for (int i2 = 0; i2 < filePositions.size(); i2++) {
						final TextView fileTextView = (TextView) logHolder.fileRows.get(i2).getChildAt(1);
						final TextView deleteTextView = (TextView) ((ViewGroup) logHolder.fileRows.get(i2).getChildAt(0)).getChildAt(2);
						if (hasFieldValue(holder.getAdapterPosition(), filePositions.get(i2))) {
							logHolder.fileRows.get(i2).findViewById(R.id.fileLyt).setVisibility(View.VISIBLE);
							if (deleteTextView != null) {
								deleteTextView.setVisibility(View.VISIBLE);
								deleteTextView.setOnClickListener(new DeleteFileClickListener(this, holder, position, filePositions, i2));
							}
							if (fileTextView != null) {
								fileTextView.setVisibility(View.GONE);
							}
						} else {
							if (fileTextView != null) {
								fileTextView.setVisibility(View.VISIBLE);
								fileTextView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										((EventsLoggerActivity) context).showAttachmentDialog((AppCompatActivity) (context), fileTextView);
									}
								});
							}
						}
					}
				} else {
					isEditing = anyRowInEditMode();
					// Read-only mode gives a white background, shows only the edit button, and
					// disables every field view without a border.
					logHolder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
					logHolder.editButton.setVisibility(View.VISIBLE);
					logHolder.updateButton.setVisibility(View.GONE);
					logHolder.cancelButton.setVisibility(View.GONE);

					for (int i = 0; i < logHolder.fieldsLayout.getChildCount(); i++) {
						if (i % 2 != 0) {
							if (logHolder.fieldsLayout.getChildAt(i).getTag() != null) {
								if (logHolder.fieldsLayout.getChildAt(i).getTag() instanceof TabField) {
									if (((TabField) logHolder.fieldsLayout.getChildAt(i).getTag()).getName().equals("date_counter")) {
										ViewGroup linearLayoutDateTitle = ((LinearLayout) logHolder.fieldsLayout.getChildAt(i));
										for (int j = 0; j < linearLayoutDateTitle.getChildCount(); j++) {
											// date_counter shows only the display children at
											// indexes 1 and 2.
											if (j != 1 && j != 2) {
												linearLayoutDateTitle.getChildAt(j).setVisibility(View.GONE);
											} else {
												linearLayoutDateTitle.getChildAt(j).setVisibility(View.VISIBLE);
											}
										}
									}
								}
							}
							logHolder.fieldsLayout.getChildAt(i).setEnabled(false);
							TabField tabField = null;
							// Map views hold a Location tag, so the failed cast lands here and
							// re-enables them. Tapping an address therefore still opens it while
							// the row is read-only.
							try {
								tabField = (TabField) ((LogViewHolder) holder).fieldsLayout.getChildAt(i).getTag();
							} catch (Exception e) {
								System.out.println("Location tagged obj");
								logHolder.fieldsLayout.getChildAt(i).setEnabled(true);
							}
							// Matrix cells keep their background so their risk color stays
							// visible.
							if (tabField != null) {
								if (!tabField.getDataType().equalsIgnoreCase("matrix"))
									logHolder.fieldsLayout.getChildAt(i).setBackground(null);
								else
									Log.e("Matrixx TaggedObj >>", tabField.getValue());
							} else {
								logHolder.fieldsLayout.getChildAt(i).setBackground(null);
							}
						}
					}
					// The comments text stays enabled so its dialog still opens from read-only
					// rows.
					if (logHolder.commentsView != null)
						logHolder.commentsView.setEnabled(true);
					// Stored files stay visible, and the upload and delete controls are hidden.
					for (int j = 0; j < filePositions.size(); j++) {
						final TextView fileTextView = (TextView) logHolder.fileRows.get(j).getChildAt(1);
						final TextView deleteTextView = (TextView) ((ViewGroup) logHolder.fileRows.get(j).getChildAt(0)).getChildAt(2);
						if (hasFieldValue(holder.getAdapterPosition(), filePositions.get(j))) {
							logHolder.fileRows.get(j).findViewById(R.id.fileLyt).setVisibility(View.VISIBLE);
						}
						fileTextView.setVisibility(View.GONE);
						deleteTextView.setVisibility(View.GONE);
					}
				}
				// Edit starts only when no row is being edited. It makes the row's log editingLog
				// and rebinds the row in edit mode.
				logHolder.editButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isEditing) {
							editingLog = visibleLogs.get(position);
							visibleLogs.get(position).setInEditMode(true);
							notifyItemChanged(position);
						} else {
							Toast.makeText(context, "Please save your changes", Toast.LENGTH_SHORT).show();
						}
					}
				});
				// Cancel leaves edit mode without saving, and the row rebinds from its log. Both
				// matrix choices are reset here.
				logHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						visibleLogs.get(position).setInEditMode(false);
						notifyItemChanged(position);
						firstMatrixCell = null;
						secondMatrixCell = null;
					}
				});
				// Update reads the row's views back through saveEdits, with no file deletion.
				logHolder.updateButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveEdits(holder, position, false, -1);
					}
				});

				// Tabs without edit permission hide the edit button but keep its space.
				if (!tab.isEditData()) {
					logHolder.editButton.setVisibility(View.INVISIBLE);
				}
				break;
			}
			// Progress rows have nothing to bind.
			case 1: {
				Log.e("Add Loading", " View");
			}
		}
	}

	/**
	 * Reads every field view of the row at position back into its log, queues the update through
	 * submitUpdate, and leaves edit mode locally without waiting for the response. With
	 * isDeleteFile set, deletedFilePosition, a field index from the file-position list, is cleared
	 * instead of reading the file rows.
	 */
	void saveEdits(RecyclerView.ViewHolder holder,int position, boolean isDeleteFile, int deletedFilePosition) {
		progressDialog = new MaterialProgressDialog(context);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Updating Event...");
		progressDialog.show();
		// tempLog is the row's own log object, so its values change in place before the server
		// answers.
		EventLog tempLog = visibleLogs.get(position);
		int j = 0;
		int matrixCellCount = 1;
		// j is the field index. It advances only on children that carry a field, in the order
		// LogViewHolder added them.
		for (int i1 = 0; i1 < ((LogViewHolder) holder).fieldsLayout.getChildCount(); i1++) {
			// The subclass is tested first: EditText, including the autocomplete inputs, must be
			// caught before the generic TextView branch.
			if (((LogViewHolder) holder).fieldsLayout.getChildAt(i1) instanceof EditText) {
				System.out.println("Edit text >" + i1 + ">>" + ((EditText) ((LogViewHolder) holder).fieldsLayout.getChildAt(i1)).getText());
				(tempLog.getEventFields().get(j)).setValue(((EditText) ((LogViewHolder) holder).fieldsLayout.getChildAt(i1)).getText().toString());
				j++;
			} else if (((LogViewHolder) holder).fieldsLayout.getChildAt(i1) instanceof RelativeLayout) {
				if ((tempLog.getEventFields().get(j)).getDataType().equals("File")) {
					// Deleting clears the field at deletedFilePosition, and the file row's views
					// are not read.
					if (isDeleteFile) {
						(tempLog.getEventFields().get(deletedFilePosition)).setValue("");
					} else {
						TextView tempView = (TextView) ((RelativeLayout) ((LogViewHolder) holder).fieldsLayout.getChildAt(i1)).getChildAt(1);
						// A visible upload text means the field had no stored file, so its current
						// text becomes the value. A hidden one keeps the stored file name.
						if (tempView.getVisibility() == View.VISIBLE) {
							(tempLog.getEventFields().get(j)).setValue(tempView.getText().toString());
						} else {
							Log.e("Existing File", tempLog.getEventFields().get(j).getValue());
						}
					}
					j++;
				}
			} else if (((LogViewHolder) holder).fieldsLayout.getChildAt(i1) instanceof LinearLayout) {
				// date_counter is rebuilt from the edit controls as start date, days, permanent
				// flag and endDate, where endDate comes from
				// CommonFunctions.addDaysInSelectedDate(startDate, days). Example: days 7 stores
				// noOfDays 7 and an end seven days after the start.
				if ((tempLog.getEventFields().get(j)).getName().equalsIgnoreCase("date_counter")) {
					if ((TabField) ((LogViewHolder) holder).fieldsLayout.getChildAt(i1).getTag() != null) {
						ViewGroup linearLayoutDateTitle = ((LinearLayout) ((LogViewHolder) holder).fieldsLayout.getChildAt(i1));
						String startDate = "", endDate = "";
						int days = 0;
						boolean isPermanent = false;
						for (int j2 = 0; j2 < linearLayoutDateTitle.getChildCount(); j2++) {
							// The CheckBox is tested first because it is also a TextView. A
							// checked box stops the scan, so only children before it feed
							// startDate and days. An unchecked box is skipped.
							if (linearLayoutDateTitle.getChildAt(j2) instanceof CheckBox) {
								isPermanent = ((CheckBox) linearLayoutDateTitle.getChildAt(j2)).isChecked();
								if (isPermanent)
									break;
								else {
									continue;
								}
							}
							// The last visible plain TextView before the days input supplies the
							// start date used for endDate.
							if (linearLayoutDateTitle.getChildAt(j2).getVisibility() == View.VISIBLE && linearLayoutDateTitle.getChildAt(j2) instanceof TextView) {
								startDate = ((TextView) linearLayoutDateTitle.getChildAt(j2)).getText().toString();
							} else if (linearLayoutDateTitle.getChildAt(j2) instanceof LinearLayout) {
								for (int j3 = 0; j3 < ((LinearLayout) linearLayoutDateTitle.getChildAt(j2)).getChildCount(); j3++) {
									if (((LinearLayout) linearLayoutDateTitle.getChildAt(j2)).getChildAt(j3) instanceof EditText) {
										// An empty days input counts as 0.
										if (((EditText) ((LinearLayout) linearLayoutDateTitle.getChildAt(j2)).getChildAt(j3)).getText().toString().isEmpty())
											days = 0;
										else
											days = Integer.parseInt(((EditText) ((LinearLayout) linearLayoutDateTitle.getChildAt(j2)).getChildAt(j3)).getText().toString());
										endDate = CommonFunctions.addDaysInSelectedDate(startDate, days);
									}
								}
							}
						}
						// Stored as JSON with the keys startDate, permanent, noOfDays and endDate.
						JSONObject objDateCounter = new JSONObject();
						try {
							objDateCounter.put("startDate", startDate);
							objDateCounter.put("permanent", isPermanent);
							objDateCounter.put("noOfDays", days);
							objDateCounter.put("endDate", endDate);
							(tempLog.getEventFields().get(j)).setValue(objDateCounter.toString());
						} catch (JSONException e) {
							throw new RuntimeException(e);
						}
						Log.e("UpdatedData", startDate + "--" + days + "--" + isPermanent + "-" + endDate);
					}
					j++;
				} else if ((tempLog.getEventFields().get(j)).getName().equalsIgnoreCase("comments")) {
					Log.e("LocationObj", tempLog.getEventFields().get(j).getValue());
					j++;
				}
			} else if (((LogViewHolder) holder).fieldsLayout.getChildAt(i1) instanceof TextView) {
				// Map values are not read from the view, so the stored value is kept.
				if (tempLog.getEventFields().get(j).getDataType().equals("Map")) {
					Log.e("LocationObj", tempLog.getEventFields().get(j).getValue());
				} else if (tempLog.getEventFields().get(j).getDataType().equalsIgnoreCase("matrix")) {
					if (matrixCellCount == 1) {
						if (firstMatrixCell != null)
							tempLog.getEventFields().get(j).setValue(firstMatrixCell.getsOrder() + firstMatrixCell.getpOrder() + "|" + firstMatrixCell.getColorCode() + "|" + firstMatrixCell.getId() + "|#000000|"+visibleLogs.get(position).getId());
					} else {
						if (secondMatrixCell != null)
							tempLog.getEventFields().get(j).setValue(secondMatrixCell.getsOrder() + secondMatrixCell.getpOrder() + "|" + secondMatrixCell.getColorCode() + "|" + secondMatrixCell.getId() + "|#000000|"+visibleLogs.get(position).getId());
					}
					matrixCellCount++;
				} else {
					// Other TextViews, such as time, date and document number, save their shown
					// text.
					tempLog.getEventFields().get(j).setValue(((TextView) ((LogViewHolder) holder).fieldsLayout.getChildAt(i1)).getText().toString());
				}
				j++;
			} else if (((LogViewHolder) holder).fieldsLayout.getChildAt(i1) instanceof Spinner) {
				if (((LogViewHolder) holder).fieldsLayout.getChildAt(i1).getTag() != null) {
					// Category and Status save the selected item's id, so the placeholder gives
					// "0". Other spinners save the selected text, or an empty string when the
					// Select placeholder at position 0 is chosen.
					if (((TabField) ((LogViewHolder) holder).fieldsLayout.getChildAt(i1).getTag()).getName().equals("Category")) {
						tempLog.getEventFields().get(j).setValue(((Category) ((Spinner) ((LogViewHolder) holder).fieldsLayout.getChildAt(i1)).getSelectedItem()).getId());
					} else if (((TabField) ((LogViewHolder) holder).fieldsLayout.getChildAt(i1).getTag()).getName().equals("Status")) {
						tempLog.getEventFields().get(j).setValue(((Status) ((Spinner) ((LogViewHolder) holder).fieldsLayout.getChildAt(i1)).getSelectedItem()).getId());
					} else {
						Spinner dropSpinner = (Spinner) ((LogViewHolder) holder).fieldsLayout.getChildAt(i1);
						tempLog.getEventFields().get(j).setValue(dropSpinner.getSelectedItemPosition() > 0 ? dropSpinner.getSelectedItem().toString() : "");
					}
				}
				j++;
			}
		}
		// The stamp is written in GMT, because the pattern's quoted Z does not set the zone
		// itself.
		apiDateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
		String modifiedOn = apiDateFormat.format(new Date());
		firstMatrixCell = null;
		secondMatrixCell = null;
		// Matrix choices are cleared before the request is queued. The row then leaves edit mode
		// at once, with the logged-in user and this time as modifier, and a successful response
		// reloads the list.
		submitUpdate(tempLog, modifiedOn);
		visibleLogs.get(position).setInEditMode(false);
		visibleLogs.get(position).setModifiedBy(preferences.getString(context.getString(R.string.loggedInUserID), ""));
		visibleLogs.get(position).setModifiedOn(modifiedOn);
		notifyItemChanged(position);
	}



	/**
	 * Returns null for any position outside visibleLogs, for example -1 or the list size.
	 */
	public EventLog getLog(int position) {
		return position > -1 && position <= visibleLogs.size() - 1 ? visibleLogs.get(position) : null;
	}

	/**
	 * Removes the log at 10 for pages 1 and 2, and at 10 × (page - 1) from page 3 on (page 4 gives
	 * 30), when that position exists. hasNewEntry is cleared either way, so the last row returns
	 * to view type 0.
	 */
	public void removePageEntry(int page) {
		hasNewEntry = false;
		int position = 10;
		if (page > 2) {
			position = (10 * (page - 1));
		}
		if (getLog(position) != null) {
			visibleLogs.remove(position);
			notifyItemRemoved(position);
		}
	}


	public void addNewEntry() {
		// hasNewEntry is set before addLog so that the notify inside it binds the new empty log as
		// the progress row.
		hasNewEntry = true;
		addLog(new EventLog());
	}

	/**
	 * Builds the update body from log and queues a POST to UpdateEventRecord. Category and Status
	 * fields are lifted into the log and the top-level category and status properties and left out
	 * of eventFields. Every other field goes into eventFields under its name. Example: fields
	 * Route "A" and Status "4" give eventFields {"Route":"A"} and status "4".
	 */
	void submitUpdate(EventLog log, String currentTime) {
		JSONObject logToUpdate = new JSONObject();
		try {
			logToUpdate.put("id", log.getId());
			logToUpdate.put("tabId", tab.getId());
			logToUpdate.put("tabName", tab.getName());
			JSONObject dynamicFields = new JSONObject();
			for (int i = 0; i < log.getEventFields().size(); i++) {
				switch (log.getEventFields().get(i).getName()) {
					case "Category":
						log.setCategory(log.getEventFields().get(i).getValue());
						break;
					case "Status":
						log.setStatus(log.getEventFields().get(i).getValue());
						break;
					default:
						dynamicFields.put(log.getEventFields().get(i).getName(), log.getEventFields().get(i).getValue());
				}
			}
			logToUpdate.put("eventFields", dynamicFields);
			logToUpdate.put("category", log.getCategory());
			logToUpdate.put("status", log.getStatus());
			logToUpdate.put("createdBy", log.getCreatedBy());
			logToUpdate.put("createdOn", log.getCreatedOn());
			logToUpdate.put("modifiedBy", preferences.getString(context.getString(R.string.loggedInUserID), ""));
			logToUpdate.put("modifiedOn", currentTime);
			JSONArray commentsArray = new JSONArray();
			for (int i = 0; i < log.getComments().size(); i++) {
				JSONObject json = new JSONObject();
				json.put("message", log.getComments().get(i).getMessage());
				json.put("commentBy", log.getComments().get(i).getCommentBy());
				json.put("commentOn", log.getComments().get(i).getCommentOn());
				json.put("activityMade", log.getComments().get(i).getActivityMade());
				commentsArray.put(json);
			}
			logToUpdate.put("comments", commentsArray);
			System.out.println(logToUpdate);
		} catch (JSONException e) {
			// A JSONException is printed, and the request is still sent with whatever was put so
			// far.
			e.printStackTrace();
		}
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Utilities.EventLogDomain + "v1/EventLogger/UpdateEventRecord", logToUpdate,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Volley delivers both callbacks on the main thread, so the dialog can be
					// dismissed directly.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					try {
						// Only a responseType equal to SUCCESS counts. Any other value, or a
						// missing key, shows the failure toast.
						if (response.getInt("responseType") == EventsLoggerActivity.ResponseType.SUCCESS.value) {
							Log.e("UpdateAPI Response : ", response.toString());
							// The success branch reloads from page 1, which clears the list before
							// appending.
							host.currentPage = 1;
							host.loadEvents(host.currentPage);
						} else {
							Toast.makeText(context, "Event update failed", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "Event update failed", Toast.LENGTH_SHORT).show();
					}
				}
			}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and HTTP errors only log and close the dialog. The row has already left
				// edit mode with the local values.
				Log.e("Error Response : ", error.toString());
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}) {
			@Override
			public Map getHeaders() {
				Map<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json");
				// The stored LoggerAuthToken is sent as the Authorization header, or an empty
				// string when none is stored.
				headers.put("Authorization", preferences.getString("LoggerAuthToken", ""));
				return headers;
			}
		};
		VolleyRequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * Parses stringDate as GMT, first without and then with milliseconds, and formats it as
	 * dd-MMM-yyyy in the device zone. Returns an empty string when neither pattern parses. The
	 * parameter shadows the field of the same name, and the zones set here stay on the shared
	 * formatters.
	 */
	String formatDate(SimpleDateFormat apiDateFormat, String stringDate) {
		apiDateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
		apiDateFormatMillis.setTimeZone(TimeZone.getTimeZone("gmt"));
		try {
			Date date = apiDateFormat.parse(stringDate);
			displayDateFormat.setTimeZone(TimeZone.getDefault());
			if (date != null) {
				return displayDateFormat.format(date);
			}
		} catch (ParseException e) {
			try {
				// A timestamp with fractional seconds fails the first pattern and is read here.
				Date date = apiDateFormatMillis.parse(stringDate);
				displayDateFormat.setTimeZone(TimeZone.getDefault());
				if (date != null) {
					return displayDateFormat.format(date);
				}
			} catch (ParseException e2) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Copies view values into log without submitting; used before opening the map picker. It walks
	 * the children like saveEdits, but date-counter columns keep their stored value while still
	 * consuming a field slot.
	 */
	EventLog readRowValues(LogViewHolder holder, EventLog log, boolean isFileDeleted) {
		// j is the field index, moving only when a child is consumed, in the same order saveEdits
		// uses.
		int j = 0;
		for (int i = 0; i < holder.fieldsLayout.getChildCount(); i++) {
			if (holder.fieldsLayout.getChildAt(i) instanceof EditText) {
				System.out.println("Edit text >" + i + ">>" + ((EditText) holder.fieldsLayout.getChildAt(i)).getText());
				(log.getEventFields().get(j)).setValue(((EditText) holder.fieldsLayout.getChildAt(i)).getText().toString());
			} else if (holder.fieldsLayout.getChildAt(i) instanceof RelativeLayout) {
				if ((log.getEventFields().get(j)).getDataType().equals("File")) {
					if (isFileDeleted) {
						(log.getEventFields().get(j)).setValue("");
					} else {
						TextView tempView = (TextView) ((RelativeLayout) holder.fieldsLayout.getChildAt(i)).getChildAt(1);
						if (tempView.getVisibility() == View.VISIBLE) {
							(log.getEventFields().get(j)).setValue(tempView.getText().toString());
						} else {
							Log.e("Existing File", log.getEventFields().get(j).getValue());
						}
					}
				} else {
					continue;
				}
			} else if (holder.fieldsLayout.getChildAt(i) instanceof LinearLayout) {
				if ((log.getEventFields().get(j)).getName().equalsIgnoreCase("comments") || (log.getEventFields().get(j)).getName().equalsIgnoreCase("date_counter")) {
					Log.e("LocationObj", log.getEventFields().get(j).getValue());
				} else {
					continue;
				}
			} else if (holder.fieldsLayout.getChildAt(i) instanceof TextView) {
				if (log.getEventFields().get(j).getDataType().equals("Map")) {
					Log.e("LocationObj", log.getEventFields().get(j).getValue());
				} else {
					log.getEventFields().get(j).setValue(((TextView) holder.fieldsLayout.getChildAt(i)).getText().toString());
				}
			} else if (holder.fieldsLayout.getChildAt(i) instanceof Spinner) {
				if (holder.fieldsLayout.getChildAt(i).getTag() != null) {
					if (((TabField) holder.fieldsLayout.getChildAt(i).getTag()).getName().equals("Category")) {
						log.getEventFields().get(j).setValue(((Category) ((Spinner) holder.fieldsLayout.getChildAt(i)).getSelectedItem()).getId());
					} else if (((TabField) holder.fieldsLayout.getChildAt(i).getTag()).getName().equals("Status")) {
						log.getEventFields().get(j).setValue(((Status) ((Spinner) holder.fieldsLayout.getChildAt(i)).getSelectedItem()).getId());
					} else {
						log.getEventFields().get(j).setValue(((Spinner) holder.fieldsLayout.getChildAt(i)).getSelectedItem().toString());
					}
				}
			} else {
				// Dividers and other views carry no field value
				continue;
			}
			j++;
		}
		return log;
	}


	/**
	 * Sets the cell that the dialog's OK handlers in onBindViewHolder will adopt.
	 */
	public void setPendingMatrixCell(MatrixCellData cell) {
		pendingMatrixCell = cell;
	}

	/**
	 * Records which cell shows the tick, so onCellClicked can clear it on the next tap.
	 */
	public void setSelectedHolder(CellViewHolder holder) {
		this.selectedHolder = holder;
	}

	/**
	 * A tap in the matrix dialog moves the tick to the tapped cell and makes its MatrixCellData,
	 * read from the item view's tag, the pending choice. Tapping the same cell again keeps its
	 * tick.
	 */
	@Override
	public void onCellClicked(RecyclerView.ViewHolder holder, int row, int column) {//when cell in dialog is selected
		CellViewHolder cellHolder = ((CellViewHolder) holder);

		if ((selectedHolder != null) && (!selectedHolder.equals(cellHolder))) {//hide the tick of the previously selected cell
			selectedHolder.tickImage.setVisibility(View.INVISIBLE);
		}

		pendingMatrixCell = ((MatrixCellData) cellHolder.itemView.getTag());

		cellHolder.tickImage.setVisibility(View.VISIBLE);

		selectedHolder = cellHolder;
	}

	/**
	 * Header taps and long presses do nothing; only cell taps choose a value.
	 */
	@Override
	public void onColumnHeaderClicked(RecyclerView.ViewHolder holder, int column) {
	}

	@Override
	public void onColumnHeaderLongPressed(RecyclerView.ViewHolder holder, int column) {
	}

	@Override
	public void onRowHeaderClicked(RecyclerView.ViewHolder holder, int row) {
	}

	@Override
	public void onRowHeaderLongPressed(RecyclerView.ViewHolder holder, int row) {
	}

	/**
	 * Builds the column views for the tab once per holder and keeps typed lists of them, so
	 * onBindViewHolder and saveEdits can reach each field by type or by child position.
	 */
	class LogViewHolder extends RecyclerView.ViewHolder {
		LinearLayout fieldsLayout, rowLayout, actionLayout;
		ImageView updateButton;
		ImageView editButton;
		ImageView cancelButton;
		TextView modifiedOnView;
		TextView commentsView;
		TextView commentsCountView;
		TextView createdOnView;
		AutoCompleteTextView assessedIdInput;
		AutoCompleteTextView supervisorInput;
		AutoCompleteTextView vehicleInput;
		TextView matrixCellOne;
		TextView matrixCellTwo;
		AutoCompleteTextView routeInput;
		Spinner categorySpinner;
		Spinner statusSpinner;
		TextView startDateView, showStatusView;
		TextView documentNumberView;
		ArrayList<TextView> timeViews = new ArrayList<>();
		ArrayList<TextView> dateViews = new ArrayList<>();
		ArrayList<EditText> textInputs = new ArrayList<>();
		ArrayList<TextView> mapViews = new ArrayList<>();
		ArrayList<Spinner> dropdownSpinners = new ArrayList<>();
		ArrayList<RelativeLayout> fileRows = new ArrayList<>();
		/**
		 * Holder-local counter: the first matrix field becomes matrixCellOne and every later one
		 * becomes matrixCellTwo.
		 */
		int matrixCellCount=1;

		public LogViewHolder(View v) {
			super(v);
			rowLayout = v.findViewById(R.id.row_item_lyt);
			fieldsLayout = v.findViewById(R.id.fieldsContainer);
			actionLayout = v.findViewById(R.id.ActionLyt);
			updateButton = v.findViewById(R.id.action_update);
			editButton = v.findViewById(R.id.action_edit);
			cancelButton = v.findViewById(R.id.action_cancel);
			modifiedOnView = v.findViewById(R.id.tv_modifiedOn);
			createdOnView = v.findViewById(R.id.tv_createdOn);
			LinearLayout.LayoutParams param, dateParam;
			ViewGroup.MarginLayoutParams titleParam;
			CategorySpinnerAdapter adapterCategory;
			StatusSpinnerAdapter adapterStatus;

			LinearLayout.LayoutParams dateCounterParam;
			RelativeLayout.LayoutParams fileRelativeParam;

			// Normal or smaller screens use widths of 250 for fields and 200 for dates and times,
			// and larger ones use 160 and 140. dateCounterParam is 250 on both. Each params object
			// is shared by every view of its kind.
			if (Utilities.isScreenSizeLowerThanOrEq(Configuration.SCREENLAYOUT_SIZE_NORMAL, context)) {
				param = new LinearLayout.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				dateParam = new LinearLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				titleParam = new ActionBar.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT);
				fileRelativeParam=new RelativeLayout.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT);
				dateCounterParam = new LinearLayout.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT);

			} else {
				param = new LinearLayout.LayoutParams(160, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				dateParam = new LinearLayout.LayoutParams(140, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				dateCounterParam = new LinearLayout.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT);
				titleParam = new ActionBar.LayoutParams(160, ViewGroup.LayoutParams.WRAP_CONTENT);
				fileRelativeParam=new RelativeLayout.LayoutParams(160, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			final LoggerTab tab = EventLogAdapter.this.tab;
			actionLayout.setLayoutParams(param);
			// Adds one divider and then one view per tab field, so field k ends up at child 2k + 1
			// of fieldsLayout.
			for (int i = 0; i < tab.getFields().size(); i++) {
				param.setMarginStart(2);
				fileRelativeParam.setMarginStart(2);
				titleParam.setMarginStart(2);
				switch (tab.getFields().get(i).getDataType()) {
					case "Date" -> {
						addDivider(fieldsLayout);
						if (tab.getFields().get(i).getName().equals("date_counter")) {
							// The date counter starts in display form: start date and Expired are
							// shown, while the date text, the days group and the Permanent box are
							// hidden until bind switches modes.
							final LinearLayout dateCounterView = (LinearLayout) inflater.inflate(R.layout.logger_date_counter, null);
							startDateView = dateCounterView.findViewById(R.id.tv_startDate);
							showStatusView = dateCounterView.findViewById(R.id.tv_showStatus);
							startDateView.setText("Start Date: " + displayDateFormat.format(new Date()));
							showStatusView.setText("Expired");
							startDateView.setVisibility(View.VISIBLE);
							showStatusView.setVisibility(View.VISIBLE);
							final LinearLayout linearLayoutDateTitle = dateCounterView.findViewById(R.id.lyt_addDays);
							final TextView editDateView = dateCounterView.findViewById(R.id.log_tvDate);
							final CheckBox checkBoxPermanent = dateCounterView.findViewById(R.id.checkbox_permanent);
							editDateView.setVisibility(View.GONE);
							linearLayoutDateTitle.setVisibility(View.GONE);
							checkBoxPermanent.setVisibility(View.GONE);
							dateCounterView.setLayoutParams(dateCounterParam);
							dateCounterView.setTag(tab.getFields().get(i));
							fieldsLayout.addView(dateCounterView);

						} else {
							final TextView dateView = (TextView) inflater.inflate(R.layout.logger_date_text, null);
							dateView.setLayoutParams(dateParam);
							dateView.setTag(tab.getFields().get(i));
							dateView.setBackground(null);
							fieldsLayout.addView(dateView);
							final Calendar calendar = Calendar.getInstance();
							dateView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									EventLoggerFragment.DatePickerFragment datePickerFragment = new EventLoggerFragment.DatePickerFragment(calendar, new DatePickerDialog.OnDateSetListener() {
										@Override
										public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
											// Date's deprecated constructor counts years from 1900
											// and months from 0, which matches the picker's
											// zero-based month.
											Date mDate = new Date(year - 1900, monthOfYear, dayOfMonth);
											String modifyDate = displayDateFormat.format(mDate);
											dateView.setText(modifyDate);
										}
									});
									datePickerFragment.show(((EventsLoggerActivity) context).getSupportFragmentManager(), "preAssessmentDatePicker");
								}
							});
							dateViews.add(dateView);
						}
					}
					// File columns add a fixed row layout whose upload text carries the field as
					// its tag.
					case "File" -> {
						addDivider(fieldsLayout);
						RelativeLayout fileLyt = (RelativeLayout) inflater.inflate(R.layout.logger_files_lyt, null);
						fileRelativeParam.setMargins(2, 2, 0, 0);
						fileLyt.setLayoutParams(fileRelativeParam);
						final TextView tv_uploadFile = fileLyt.findViewById(R.id.tv_UploadFile);
						tv_uploadFile.setTag(tab.getFields().get(i));
						fileLyt.setMinimumHeight(50);
						fileLyt.setBackground(null);
						fieldsLayout.addView(fileLyt);
						fileRows.add(fileLyt);
					}
					// Dropdown items come from the tab field's comma-separated value, after a
					// Select placeholder at index 0. The spinner stays invisible until a bound
					// value shows it. Example: "Low,High" gives Select, Low, High.
					case "Dropdown" -> {
						addDivider(fieldsLayout);
						Spinner dropSpinner = (Spinner) inflater.inflate(R.layout.logger_spinner, null);
						dropSpinner.setLayoutParams(titleParam);
						dropSpinner.setTag(tab.getFields().get(i));
						String values = tab.getFields().get(i).getValue();
						String[] valueArray = values.split(",");
						ArrayList<String> list = new ArrayList<>();
						list.add("Select");
						Collections.addAll(list, valueArray);
						ArrayAdapter<String> aadapter = new ArrayAdapter<>(context, R.layout.logger_spinner_item, list);
						dropSpinner.setAdapter(aadapter);
						dropSpinner.setBackground(null);
						dropSpinner.setVisibility(View.INVISIBLE);
						fieldsLayout.addView(dropSpinner);
						dropdownSpinners.add(dropSpinner);
					}
					// Known names get autocomplete inputs or a plain TextView for document_number,
					// and none of these is added to textInputs. Other Text fields become
					// EditTexts.
					case "Text" -> {
						addDivider(fieldsLayout);
						if (tab.getFields().get(i).getName().equalsIgnoreCase("assessed_id")) {
							assessedIdInput = (AutoCompleteTextView) inflater.inflate(R.layout.log_autocomplete, null);
							assessedIdInput.setTag(tab.getFields().get(i));
							assessedIdInput.setLayoutParams(param);
							assessedIdInput.setSingleLine(false);
							setupAutoComplete(assessedIdInput, "UserId");
							assessedIdInput.setBackground(null);
							fieldsLayout.addView(assessedIdInput);
						} else if (tab.getFields().get(i).getName().equalsIgnoreCase("supervisor_id")) {
							supervisorInput = (AutoCompleteTextView) inflater.inflate(R.layout.log_autocomplete, null);
							supervisorInput.setTag(tab.getFields().get(i));
							supervisorInput.setLayoutParams(param);
							supervisorInput.setBackground(null);
							supervisorInput.setSingleLine(false);
							setupAutoComplete(supervisorInput, "UserId");
							fieldsLayout.addView(supervisorInput);
						} else if (tab.getFields().get(i).getName().equalsIgnoreCase("route_id")) {
							routeInput = (AutoCompleteTextView) inflater.inflate(R.layout.log_autocomplete, null);
							routeInput.setTag(tab.getFields().get(i));
							routeInput.setLayoutParams(param);
							setupAutoComplete(routeInput, "route_id");
							routeInput.setBackground(null);
							routeInput.setSingleLine(false);
							fieldsLayout.addView(routeInput);
						} else if (tab.getFields().get(i).getName().equalsIgnoreCase("vehicle_name")) {
							vehicleInput = (AutoCompleteTextView) inflater.inflate(R.layout.log_autocomplete, null);
							vehicleInput.setTag(tab.getFields().get(i));
							vehicleInput.setLayoutParams(param);
							setupAutoComplete(vehicleInput, "vehicle_name");
							vehicleInput.setBackground(null);
							vehicleInput.setSingleLine(false);
							fieldsLayout.addView(vehicleInput);
						} else if (tab.getFields().get(i).getName().equalsIgnoreCase("document_number")) {
							documentNumberView = (TextView) inflater.inflate(R.layout.text_view, null);
							documentNumberView.setLayoutParams(param);
							documentNumberView.setTag(tab.getFields().get(i));
							fieldsLayout.addView(documentNumberView);
						} else {
							EditText editText = (EditText) inflater.inflate(R.layout.logger_textfield, null);
							editText.setLayoutParams(param);
							editText.setSingleLine(false);
							editText.setTag(tab.getFields().get(i));
							fieldsLayout.addView(editText);
							textInputs.add(editText);
						}
					}
					// Each time view gets its own Calendar and a TimeFieldClickListener that opens
					// the time picker.
					case "Time" -> {
						addDivider(fieldsLayout);
						TextView timeField = (TextView) inflater.inflate(R.layout.logger_timefield, null);
						timeField.setLayoutParams(dateParam);
						timeField.setTag(tab.getFields().get(i));
						timeField.setBackground(null);
						timeField.setText("");
						fieldsLayout.addView(timeField);
						final Calendar calendar = Calendar.getInstance();
						timeField.setOnClickListener(new TimeFieldClickListener(this, EventLogAdapter.this, calendar, timeField));
						timeViews.add(timeField);
					}
					// Map columns get no tag here; bind sets a Location tag when a value exists.
					case "Map" -> {
						addDivider(fieldsLayout);
						TextView mapTV = (TextView) inflater.inflate(R.layout.logger_mapfield, null);
						mapTV.setLayoutParams(param);
						mapTV.setPadding(5, 5, 5, 5);
						mapTV.setMaxLines(5);
						mapTV.setMinHeight(50);
						mapTV.setBackground(null);
						fieldsLayout.addView(mapTV);
						mapViews.add(mapTV);
					}
					case "matrix" -> {
						addDivider(fieldsLayout);

						if (matrixCellCount == 1) {
							matrixCellOne = (TextView) inflater.inflate(R.layout.logger_mapfield, null);
							matrixCellOne.setLayoutParams(param);
							matrixCellOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							matrixCellOne.setPadding(5, 5, 5, 5);
							matrixCellOne.setMaxLines(5);
							matrixCellOne.setTag(tab.getFields().get(i));
							matrixCellOne.setMinHeight(50);
							matrixCellOne.setGravity(Gravity.CENTER);
							fieldsLayout.addView(matrixCellOne);
						} else {
							matrixCellTwo = (TextView) inflater.inflate(R.layout.logger_mapfield, null);
							matrixCellTwo.setLayoutParams(param);
							matrixCellTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							matrixCellTwo.setPadding(5, 5, 5, 5);
							matrixCellTwo.setMaxLines(5);
							matrixCellTwo.setTag(tab.getFields().get(i));
							matrixCellTwo.setMinHeight(50);
							matrixCellTwo.setGravity(Gravity.CENTER);
							fieldsLayout.addView(matrixCellTwo);
						}
						matrixCellCount++;
					}
					// Any other data type becomes a plain EditText, counted in textInputs like
					// generic text.
					default -> {
						addDivider(fieldsLayout);
						EditText editText = (EditText) inflater.inflate(R.layout.logger_textfield, null);
						editText.setLayoutParams(param);
						editText.setSingleLine(false);
						editText.setBackground(null);
						editText.setTag(tab.getFields().get(i));
						fieldsLayout.addView(editText);
						textInputs.add(editText);
					}
				}
			}
			// The comments, category and status columns follow the tab fields, each after its own
			// divider, so they keep the odd-index layout.
			if (tab.hasComments()) {
				addDivider(fieldsLayout);
				LinearLayout.LayoutParams commentsParam = new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen._70sdp), ViewGroup.LayoutParams.WRAP_CONTENT);
				LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.logger_tv_comments, fieldsLayout, false);
				commentsView = linearLayout.findViewById(R.id.tv_comments);
				commentsCountView = linearLayout.findViewById(R.id.tv_commentsCount);
				commentsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_comments, 0);
				linearLayout.setPadding(5, 5, 5, 5);
				linearLayout.setMinimumHeight(60);
				commentsParam.setMarginStart(2);
				linearLayout.setLayoutParams(commentsParam);
				linearLayout.setBackground(null);
				fieldsLayout.addView(linearLayout);
			}
			// The category spinner starts with a placeholder (id 0) and every category, and edit
			// mode swaps in the tab's filtered list. Its tag is a synthetic TabField named
			// Category so that bind and saveEdits can recognise it.
			if (tab.hasCategory()) {
				addDivider(fieldsLayout);
				ArrayList<Category> categoriesList = new ArrayList<>();
				categorySpinner = (Spinner) inflater.inflate(R.layout.logger_spinner, null);
				categorySpinner.setLayoutParams(titleParam);
				TabField categoryTab = new TabField();
				categoryTab.setDataType("Spinner");
				categoryTab.setName("Category");
				categorySpinner.setTag(categoryTab);
				Category tempCategory = new Category();
				tempCategory.setId("0");
				tempCategory.setName("Select Category");
				categoriesList.add(tempCategory);
				categoriesList.addAll(EventsLoggerActivity.categories);
				adapterCategory = new CategorySpinnerAdapter(context, categoriesList);
				categorySpinner.setAdapter(adapterCategory);
				categorySpinner.setBackground(null);
				fieldsLayout.addView(categorySpinner);
			}
			// Built the same way: the placeholder first, then every status, under a TabField named
			// Status.
			if (tab.hasStatus()) {
				addDivider(fieldsLayout);
				statusSpinner = (Spinner) inflater.inflate(R.layout.logger_spinner, null);
				statusSpinner.setLayoutParams(titleParam);
				TabField statusTab = new TabField();
				statusTab.setDataType("Spinner");
				statusTab.setName("Status");
				statusSpinner.setTag(statusTab);
				Status tempStatus = new Status();
				tempStatus.setId("0");
				tempStatus.setName("Select Status");
				ArrayList<Status> statusList = new ArrayList<>(EventsLoggerActivity.statuses);
				statusList.add(0, tempStatus);
				adapterStatus = new StatusSpinnerAdapter(context, statusList);
				statusSpinner.setAdapter(adapterStatus);
				statusSpinner.setBackground(null);
				fieldsLayout.addView(statusSpinner);
			}
			// Closing divider after the last column.
			addDivider(fieldsLayout);

		}
	}

	/**
	 * Holds the item_progress view, to which nothing is bound.
	 */
	class ProgressViewHolder extends RecyclerView.ViewHolder {
		public ProgressViewHolder(View v) {
			super(v);
		}
	}
}
