/*
 * Shows a finished assessment in tabs: an overview (title, form, date, grade, quality, comments,
 * sessions, optional fuel readings), the drive details as a read-only list or an edit panel, a map
 * of event locations, per-category item assessment, and in portrait an embedded events fragment.
 * onCreateView builds the adapters and the TabHost. onActivityCreated adds the tabs and the change
 * handler, and loadTab fills each tab the first time it is shown, noting its name in loadedTabs.
 * Detail and item loads run as AsyncTasks on a single-thread executor. setReviewMode switches
 * between read-only and edit views and saves the assessment, and onActivityResult routes signature
 * and location results to the form adapter that the login preferences select.
 */
package app.assessment.host;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.pelnerel.trackitassessment.PostAssessmentActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.AssessmentDetail;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.AssessmentFormCategory;
import com.pelnerel.trackitassessment.models.AssessmentFormDetail;
import com.pelnerel.trackitassessment.models.AssessmentFormDetail.DetailLevel;
import com.pelnerel.trackitassessment.models.AssessmentFormDetail.DetailType;
import com.pelnerel.trackitassessment.models.AssessmentFormItem;
import com.pelnerel.trackitassessment.models.AssessmentFormPage;
import com.pelnerel.trackitassessment.models.AssessmentSensorData;
import com.pelnerel.trackitassessment.models.AssessmentSession;
import com.pelnerel.trackitassessment.models.AssessmentUnmarkedItem;
import com.pelnerel.trackitassessment.models.Demo;
import com.pelnerel.trackitassessment.models.Location;
import com.pelnerel.trackitassessment.sensors.LocationSensorData;
import com.pelnerel.trackitassessment.utilities.AssessmentUtilities;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.DatasetIterator;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.PreferenceConnector;
import com.pelnerel.trackitassessment.utilities.StateUtils;
import com.pelnerel.trackitassessment.utilities.Utilities;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.assessment.ui.AssessmentFormAdapter;
import app.assessment.ui.AssessmentFormAdapter2;
import app.assessment.ui.EmptyStateAdapter;

/**
 * 
 * View Fragment to review a completed assessment and look up the events
 * which took place.
 * 
 *
 */
@SuppressWarnings("unchecked")
public class AssessmentSummaryFragment extends Fragment implements OnMapReadyCallback {

	/**
	 * Told when onActivityCreated has built the tabs. In this class it is only called from there,
	 * always with true, and clearCreatedListener drops it.
	 */
	public static interface CreatedListener {
		void onViewsCreated(boolean showFinish);
	}
	
	/**
	 * Notified from onActivityResult for request code 0. That branch is only reached when the
	 * result is RESULT_OK, so onResult always receives RESULT_OK here.
	 */
	public static interface ResultListener {
		void onResult(int resultCode);
	}
	
	/**
	 * The host activity must implement this, because loadTab casts getActivity() to it when the
	 * map tab opens and passes the TabHost as the container. If the returned view still has a
	 * parent, that parent is cleared before the view is added to the map container.
	 */
	public static interface MapViewProvider {
		View createMapView(ViewGroup container);
	}
	
	/**
	 * The base class of the expandable list adapters. It tracks whether the list is
	 * loading data; isEmpty() returns false while the list is loading.
	 * 
	 */
	private abstract class LoadingExpandableAdapter extends BaseExpandableListAdapter {
		
		/**
		 * True between an AssessmentLoadTask's onPreExecute and its onPostExecute for this
		 * adapter.
		 */
		private boolean loading = false;
		
		/**
		 * Notifies observers so the list re-reads its counts. UnassessedItemsAdapter reports zero
		 * groups while this flag is set, so its rows disappear during a load and come back
		 * afterwards.
		 */
		private void setLoading(boolean loading) {
			this.loading = loading;
			notifyDataSetChanged();
		}
		
		boolean isLoading() {
			return loading;
		}
		
		@Override
		public boolean isEmpty() {
			// While loading, the list is reported as non-empty, so an empty view attached to the
			// list is not shown during a reload. Example: zero groups while loading gives false;
			// zero groups after loading gives true.
			return super.isEmpty() && !isLoading();
		}
	}
	
	/**
	 * Adapter for the read-only list of the assessment's drive details. getCount()
	 * returns zero while the adapter is hidden.
	 * 
	 */
	class AssessmentDetailsAdapter extends EmptyStateAdapter {
		
		/**
		 * Shared scratch value written during each getView call for the row being bound. It holds
		 * no meaning between calls.
		 */
		String currentValue = "";
		
		/**
		 * Replaced as a whole by loadDetails. getView reads rows by position and may write values
		 * back into the AssessmentDetail objects this list holds.
		 */
		private ArrayList<AssessmentDetail> details = new ArrayList<AssessmentDetail>();
		
		/**
		 * Assigned at the start of every getView and then used by addInkField, so addInkField must
		 * only run from inside getView.
		 */
		LayoutInflater inflater;

		private AssessmentDetailsAdapter() {
		}

		/**
		 * Copies the assessment's ASSESSMENT-level details into a new list, so the row order stays
		 * fixed until the next load. It does not notify observers; the list sees the change on its
		 * next refresh.
		 */
		public void loadDetails(Assessment assessmentToLoad) {
			details = new ArrayList<AssessmentDetail>(assessmentToLoad.getAssessmentDetails(
					AssessmentFormDetail.DetailLevel.ASSESSMENT));
		}
		
		@Override
		public int getCount() {
			// AssessmentLoadTask hides an EmptyStateAdapter target in onPreExecute and unhides it
			// in onPostExecute. As a result the list binds no rows while the details load in the
			// background.
			return isHidden() ? 0 : details.size();
		}

		@Override
		public Object getItem(int position) {
			return details.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			return super.getViewTypeCount();
		}
		
		@Override
		public int getItemViewType(int position) {
			return position;
		}
		
		/**
		 * Ink details are stored as encoded image bytes. Null or empty bytes give a blank
		 * ImageView; otherwise the bytes are decoded with BitmapFactory, and undecodable bytes
		 * leave the image empty because decodeByteArray returns null. Both kinds of view get tag
		 * 8, which getView looks for when clearing ink views from a holder. The layout params are
		 * read after addView, because the FrameLayout creates them then, and they are set to full
		 * width and content height.
		 */
		private void addInkField(FrameLayout layout,int position )
		{
			
			byte[] inkData = details.get(position).getValue();
			if (inkData == null || inkData.length == 	0) {
				ImageView imageView = (ImageView) inflater.inflate(R.layout.image_view_field,
						null, false);
				imageView.setScaleType(ScaleType.FIT_CENTER);
				Log.e("ink holder is ><><", position + ",,,,," + imageView);
				
				layout.addView(imageView);
				LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.WRAP_CONTENT;

				imageView.setLayoutParams(params);

				imageView.setTag(8);

			}else
			{
			
				ImageView imageView = (ImageView) inflater.inflate(R.layout.image_view_field,
						null, false);
				
				imageView.setScaleType(ScaleType.FIT_CENTER);
			Bitmap	b= BitmapFactory.decodeByteArray(inkData,0,inkData.length);
				imageView.setImageBitmap(b);
				layout.addView(imageView);
				LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.WRAP_CONTENT;

				imageView.setLayoutParams(params);

				imageView.setTag(8);
			}
		}
		
		/**
		 * View references for one row; getView stores this holder as the row's tag.
		 */
		class DetailViewHolder {
			
			TextView nameText;
			FrameLayout valueHolder;
			TextView valueText;
		}
		
		@Override
		public View getView(int position, View oldView, ViewGroup group) {
			
			// A new row is inflated with no parent on each call, so its value holder starts with
			// only the views defined in the layout.
			inflater  = LayoutInflater.from(getActivity());
			View view = inflater.inflate(R.layout.assessment_summary_details_view, null, false);

			DetailViewHolder holder = new DetailViewHolder();
			holder.nameText = (TextView) view.findViewById(R.id.driveDetailName);
			holder.valueHolder = (FrameLayout) view.findViewById(R.id.valueHolder);
			holder.valueText = (TextView) view.findViewById(R.id.driveDetailValue);
			view.setTag(holder);
			// A detail whose form definition is not visible keeps its position, but its row is
			// collapsed with GONE.
			if(!details.get(position).getFormDetail().ismVisible())
			{
				view.setVisibility(View.GONE);
			}else
			{
					holder.nameText.setText(details.get(position).getFormDetail().getDetailName());
					// The type is matched by its string form, ignoring case. Ink rows hide the
					// text view, get an ImageView instead, and skip all the text handling below.
					if(details.get(position).getFormDetail().getDetailType().toString().equalsIgnoreCase("INK"))
					{
						holder.valueText.setVisibility(View.GONE);
						addInkField(holder.valueHolder,position);
					}else
					{
						holder.valueText.setVisibility(View.VISIBLE);
					// Remove ink image views (tagged 8) left in the holder.
					if(holder.valueHolder.getChildCount()>1)
					for (int i=0;i<holder.valueHolder.getChildCount();i++)
					{
						View v=	holder.valueHolder.getChildAt(i);
						if(v.getTag()!=null)
						{int tag=(int)v.getTag();
						if(tag==8)
						{
							holder.valueHolder.removeViewAt(i);
						}
						}
					}
				
					// Stored values are bytes. Text rows decode them with the platform default
					// charset, and a null value becomes an empty string, so the blank check at the
					// end shows the placeholder.
					currentValue = details.get(position).getValue() == null ?
							"" :new String( details.get(position).getValue() );
							// Vehicle name and type are stored as a key. readVehicleDetails
							// returns a comma-separated record: the name is the text before the
							// first comma and the type is the text after it. Example: the record
							// 'Bus 12,Coach' shows 'Bus 12' in the name row and 'Coach' in the
							// type row. When the lookup returns null, the stored text is kept.
							if (details.get(position).getFormDetail().getDetailId().equalsIgnoreCase("vehicle_name")) {
								if(databaseHelper.readVehicleDetails(currentValue)!=null)
								{
									currentValue = databaseHelper.readVehicleDetails(currentValue);
									currentValue = currentValue.substring(0, currentValue.indexOf(","));

								}
							} else if (details.get(position).getFormDetail().getDetailId().equalsIgnoreCase("vehicle_type")) {

								if(databaseHelper.readVehicleDetails(currentValue)!=null)
								{
									currentValue = databaseHelper.readVehicleDetails(currentValue);
									currentValue = currentValue.substring(currentValue.indexOf(",") + 1);

								}
							
						}else if (details.get(position).getFormDetail().getDetailId().equalsIgnoreCase("route_id")) {
							
							// A route id is replaced by the text readRoutesDetail returns for it,
							// or kept when that call returns null.
							if(databaseHelper.readRoutesDetail(currentValue)!=null)
							{
								currentValue =  databaseHelper.readRoutesDetail(currentValue);
							
							}
						
					}else if(details.get(position).getFormDetail().getDetailType().equals(DetailType.MAP))
					{
						// MAP and BUS_STOP_MAP values hold a serialized Location, and the row
						// shows its address. currentValue stays the decoded byte text, and that is
						// what the blank check below tests. A null value or a null Location leaves
						// the text view as the layout set it.
						Location data=null;
						if(details.get(position).getValue()!=null)
						{
						
						 data = new CommonFunctions().convertBytesToLocation(details.get(position).getValue());
					}			
						if(data!=null)
						{
							holder.valueText.setText(data.getAddress());
						}
						
					}else if(details.get(position).getFormDetail().getDetailType().equals(DetailType.BUS_STOP_MAP))
					{
						Location data=null;
						if(details.get(position).getValue()!=null)
						{
						
						  data = new CommonFunctions().convertBytesToLocation(details.get(position).getValue());
						}
						
						if(data!=null)
						{
							holder.valueText.setText(data.getAddress());
						}
						
					}
					// For a downloaded assessment, the assessor id and assessor name rows are
					// taken from the logged-in user in preferences and written back into the
					// AssessmentDetail as bytes. Every other row shows currentValue, and for map
					// rows this replaces the address set above.
					if(currentAssessment.getDownloaded())
					{
						if (details.get(position).getFormDetail().getDetailId().equalsIgnoreCase("assessor_id"))
						{
							holder.valueText.setText(preferences.getString("user_logged_in_id",""));
							details.get(position).setValue(preferences.getString("user_logged_in_id","").getBytes());
						}else if (details.get(position).getFormDetail().getDetailId().equalsIgnoreCase("AssessorName"))
						{
							holder.valueText.setText(preferences.getString("user_logged_in",""));
							details.get(position).setValue(preferences.getString("user_logged_in","").getBytes());
						}else 
						{
							holder.valueText.setText(currentValue);
						}
					}else
					{
				// For other assessments, course_list rows decode the stored bytes again into a
				// local variable and show that text.
				if (details.get(position).getFormDetail().getDetailId().equalsIgnoreCase("course_list")) {
					
					String currentValue = new String(details.get(position).getValue());
					holder.valueText.setText(currentValue);
					
				}else
				{
					// Map rows are skipped here so the address set above is kept.
					if(!details.get(position).getFormDetail().getDetailType().equals(DetailType.MAP)&&!details.get(position).getFormDetail().getDetailType().equals(AssessmentFormDetail.DetailType.BUS_STOP_MAP))
					{
						holder.valueText.setText(currentValue);
					}
				}
					}
			
					// The blank check runs last. If the decoded value is empty or whitespace, the
					// row text becomes the no-value string at 40% opacity, whatever a branch above
					// displayed.
					holder.valueText.setAlpha(1.0f);
					
					if (currentValue.trim().isEmpty())
					{
						holder.valueText.setText(getResources().getString(R.string.noValueRecorded));
						holder.valueText.setAlpha(0.4f);
					}
					
						}
						
			}
			return view;
		}
	}
	
	/**
	 * Expandable list with one group per form category and one child per item, across all pages.
	 * populate builds CategoryState and ItemState from the assessment. In edit mode the check
	 * boxes call setItemChecked or setCategoryChecked, which update this state and the
	 * AssessmentUnmarkedItem rows through unmarkedDao. In review mode the rows show read-only
	 * status text with an eye icon.
	 */
	class UnassessedItemsAdapter extends LoadingExpandableAdapter {

		LayoutInflater inflater = null;
		TextView expandButton = null;
		ArrayList<CategoryState> categories = null;
		ArrayList<AssessmentUnmarkedItem> unmarkedItems = null;
		/**
		 * Field initializers run when the adapter is constructed, which onCreateView does, so the
		 * DatabaseManager helper must be available by then.
		 */
		Dao<AssessmentUnmarkedItem,Integer> unmarkedDao = getDbHelper().
			getGenericDao(AssessmentUnmarkedItem.class);
		/**
		 * Copied from the fragment at construction. Afterwards it changes only through populate
		 * and setReviewMode.
		 */
		boolean reviewMode = AssessmentSummaryFragment.this.reviewMode;
		/**
		 * Set in the constructor. When false, the check boxes carry no text labels.
		 */
		boolean showLabels = false;
		
		/**
		 * eventCount is the number of marked events for the item. unassessed is derived in
		 * populate and afterwards driven by setItemChecked.
		 */
		private class ItemState {
			int eventCount = 0;
			boolean unassessed = false;
			AssessmentFormItem item = null;
		}
		
		/**
		 * allAssessed and allUnassessed start true and are narrowed as populate adds items, so a
		 * category with no items has both set. When both are false the category is mixed.
		 * unassessedCount counts unassessed items, and eventCount sums the item counts.
		 */
		private class CategoryState {
			int eventCount = 0;
			boolean allUnassessed = true;
			boolean allAssessed = true;
			int unassessedCount = 0;
			ArrayList<ItemState> items = null;
			AssessmentFormCategory category = null;
		}
		
		/**
		 * Runs setItemChecked on each item in turn. The category flags pass through intermediate
		 * states and match the items once the loop has finished.
		 */
		private void setCategoryChecked(boolean assessed, int category) {
			Log.i("AssessSummaryFragment", "itemStateChanged() Category "+category+
					" changed state to "+assessed+".");
			CategoryState state = categories.get(category);
			for(int i = 0;i < state.items.size();i++) {
				setItemChecked(assessed,category,i);
			}
		}
		
		private AssessmentFormCategory groupCategory(int position) {
			return ((AssessmentFormCategory)getGroup(position));
		}
		
		private AssessmentFormItem childItem(int group,int position) {
			return ((AssessmentFormItem)getChild(group,position));
		}
		
		/**
		 * Changes the category and item internal state and database.
		 * 
		 * @param assessed Whether the item is to be marked assessed.
		 * @param group Category position for changing category state.
		 * @param position Item position for changing item state.
		 */
		private void setItemChecked(boolean assessed,int group,int position) {
			// Worked example: 3 items, 2 of them unassessed (unassessedCount 2). Marking one
			// assessed leaves 1, so both flags become false (mixed); marking the last one leaves 0
			// and sets allAssessed. Starting again from 2, marking an assessed item unassessed
			// reaches 3, the item count, so allUnassessed is set. The counters are clamped to 0
			// and to the item count. A request that matches the item's current state touches
			// neither the database nor the counters.
			CategoryState categoryState = categories.get(group);
			ItemState itemState = categoryState.items.get(position);
			Log.i("AssessSummaryFragment","itemStateChanged() Item "+group+"-"+position+
					" previous state: "+!itemState.unassessed+".");
			boolean previouslyUnassessed = itemState.unassessed;
			
			// An unassessed item is being marked assessed: update the unmarked items and
			// the number of unassessed items in the category.
			if (previouslyUnassessed && assessed) {
				
				if (updateUnmarked(assessed,itemState.item)) {
					
					if (--categoryState.unassessedCount <= 0) {
						categoryState.allUnassessed = false;
						categoryState.allAssessed = true;
						categoryState.unassessedCount = 0;
						Log.i("AssessSummaryFragment","itemStateChanged() Category "+group+
								" changed state to ALL_ASSESSED.");
					} else {
						categoryState.allAssessed = false;
						categoryState.allUnassessed = false;
						Log.i("AssessSummaryFragment","itemStateChanged() Category "+group+
								" changed state to TWO_STATE (1).");
					}
				}
			}
			// An assessed item is being marked unassessed: update the unmarked items and
			// the number of unassessed items in the category.
			else if (!previouslyUnassessed && !assessed) {
				
				if (updateUnmarked(assessed,itemState.item)) {

					if (++categoryState.unassessedCount >= categoryState.items.size()) {
						categoryState.allAssessed = false;
						categoryState.allUnassessed = true;
						categoryState.unassessedCount = categoryState.items.size();
						Log.i("AssessSummaryFragment","itemStateChanged() Category "+group+
								" changed state to ALL_IGNORED.");
					} else {
						categoryState.allAssessed = false;
						categoryState.allUnassessed = false;
						Log.i("AssessSummaryFragment","itemStateChanged() Category "+group+
								" changed state to TWO_STATE (2).");
					}
				}
			}
			
			// Written in every case, including when updateUnmarked returned false and the category
			// counters were left as they were.
			itemState.unassessed = !assessed;
			Log.i("AssessSummaryFragment","itemStateChanged() Item "+group+"-"+position+
					" set to state: "+assessed+".");
		}
		
		/**
		 * Adds or removes the unmarked item entry for the given form item. Returns false
		 * if the database change failed.
		 */
		private boolean updateUnmarked(boolean assessed,AssessmentFormItem formItem) {
				// Marking an item assessed when it is assessed by default removes its entry from
				// unmarkedItems and then deletes it; if the delete throws, the entry goes back
				// into the list. Every other call makes sure an entry exists: it is created
				// through the DAO and added to the list only after create succeeds, so the list
				// and the table stay in step. Returns false only when the DAO throws. Example: an
				// item that is not assessed by default still gets an entry when it is marked
				// assessed.
				AssessmentUnmarkedItem unmarked =
						AssessmentUtilities.getUnmarkedItem(formItem,unmarkedItems);
				
				if (assessed && formItem.isAssessedByDefault()) {
					if (unmarked != null) {
						unmarkedItems.remove(unmarked);
						try {
							unmarkedDao.delete(unmarked);
						} catch (SQLException e) {
							unmarkedItems.add(unmarked);
							Log.e("AssessSummaryFragment",e.getLocalizedMessage());
							return false;
						}
					}
				} else {
					if (unmarked == null) {
						unmarked = new AssessmentUnmarkedItem(formItem,currentAssessment);
						try {
							unmarkedDao.create(unmarked);
							unmarkedItems.add(unmarked);
						} catch (SQLException e) {
							FirebasePostException.postException(e);
							Log.e("AssessSummaryFragment",e.getLocalizedMessage());
							return false;
						}
					}
				}

			return true;
		}
		
		private void bindCategoryBoxes(
			CheckBox assessed,
			CheckBox unassessed,
			final int position) {
			// The two category boxes act like a pair of radio buttons: checking one unchecks the
			// other, and a box that already reflects the category state is disabled. setChecked
			// runs before the new listener is set, so a recycled row's old listener may fire.
			// Comparing position with the box tag, which getGroupView has already set to the new
			// position, makes that stale callback do nothing.
			CategoryState state = categories.get(position);
			
			// Set the state of the assessed checkbox according to the category
			// state.
			assessed.setChecked(state.allAssessed);
			assessed.setEnabled(!state.allAssessed);
			assessed.setText(showLabels ? "all assessed" : "");
			assessed.setTextColor(assessed.isChecked() ?
					getResources().getColor(
							R.color.assessed_unassessed_checked_font_color) :
					getResources().getColor(
							R.color.assessed_unassessed_unchecked_font_color));
			assessed.setOnCheckedChangeListener(
				new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
						CompoundButton arg0,
						boolean arg1) {
						
						if (arg1) {
							unassessed.setChecked(false);
							
							if (position == (Integer)arg0.getTag()) {
								setCategoryChecked(true,position);
								
								notifyDataSetChanged();
							}
						}
					}
					
				});
			
			// Set the state of the unassessed checkbox according to the category
			// state.
			unassessed.setChecked(state.allUnassessed);
			unassessed.setEnabled(!state.allUnassessed);
			unassessed.setText(showLabels ? "all unassessed" : "");
			unassessed.setTextColor(unassessed.isChecked() ?
					getResources().getColor(
							R.color.assessed_unassessed_checked_font_color) :
					getResources().getColor(
							R.color.assessed_unassessed_unchecked_font_color));
			
			// When any item in the category has events, the unassessed box is disabled, loses its
			// listener and shows the summed count, such as '3 events', or '1 event' for one. This
			// stops the whole category from being marked unassessed.
			if (state.eventCount > 0) {
				unassessed.setEnabled(false);
				unassessed.setOnCheckedChangeListener(null);
				
				int count = state.eventCount;
				unassessed.setText(count > 1 ? String.format("%d events",count) : "1 event");
			} else {
				unassessed.setOnCheckedChangeListener(
					new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
							CompoundButton arg0,
							boolean arg1) {
							
							if (arg1) {
								assessed.setChecked(false);
								
								if (position == (Integer)arg0.getTag()) {
									setCategoryChecked(false,position);
									
									notifyDataSetChanged();
								}
							}
						}
						
					});
			}
		}
		
		/**
		 * Returns true when the item has recorded events. In that case both listeners are removed
		 * before setChecked, the assessed box shows checked and the unassessed box unchecked, both
		 * are disabled, and the unassessed label shows the count. enableButtons is always true, so
		 * !enableButtons means disabled. Otherwise each box is checked from the item state, and
		 * only the box that is not checked is enabled.
		 */
		private boolean bindItemBoxes(
			CheckBox assessedView,
			CheckBox unassessedView,
			final int group,
			final int position) {
			final boolean enableButtons = true;
			final CategoryState categoryState = categories.get(group);
			final ItemState itemState = categoryState.items.get(position);

			assessedView.
				setText(showLabels ? getResources().getText(R.string.assessed) : "");

			boolean summary = false;
			
			if (itemState.eventCount > 0) {
				assessedView.setEnabled(!enableButtons);
				assessedView.setOnCheckedChangeListener(null);
				assessedView.setChecked(enableButtons);
				assessedView.setTextColor(Color.rgb(68, 68, 68));

				unassessedView.setOnCheckedChangeListener(null);
				unassessedView.setChecked(false);
				unassessedView.setEnabled(!enableButtons);
				
				int count = itemState.eventCount;
				unassessedView.setText(
						count > 1 ? String.format("%d events",count) : "1 event");
				unassessedView.setTextColor(getResources().getColor(
							R.color.assessed_unassessed_checked_font_color));
				
				summary = true;
			} else {
				assessedView.setChecked(!itemState.unassessed);
				assessedView.setTextColor(assessedView.isChecked() ?
						getResources().getColor(
								R.color.assessed_unassessed_checked_font_color) :
						getResources().getColor(
								R.color.assessed_unassessed_unchecked_font_color));
				assessedView.setEnabled(itemState.unassessed);
				assessedView.setOnCheckedChangeListener(
					new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
							CompoundButton arg0,
							boolean arg1) {
							
							if (arg1) {
								// Unchecking the sibling calls its listener with false, which does
								// nothing, so only this box changes state. The Pair tag, set by
								// getChildView before binding, makes a stale listener on a
								// recycled row skip items it no longer shows.
								unassessedView.setChecked(!arg1);
								
								Pair<Integer,Integer> tag = (Pair<Integer,Integer>)arg0.getTag();
								if (group == tag.first &&
										position == tag.second) {
									setItemChecked(true,group,position);

									notifyDataSetChanged();
								}
							}
						}
						
					});
				
				unassessedView.setText(
						showLabels ? getResources().getText(R.string.unassessed) : "");
				unassessedView.setChecked(itemState.unassessed);
				unassessedView.setTextColor(unassessedView.isChecked() ?
						getResources().getColor(
								R.color.assessed_unassessed_checked_font_color) :
						getResources().getColor(
								R.color.assessed_unassessed_unchecked_font_color));
				unassessedView.setEnabled(!itemState.unassessed);
				unassessedView.setVisibility(View.VISIBLE);
				unassessedView.setOnCheckedChangeListener(
					new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
							CompoundButton arg0,
							boolean arg1) {
							
							if (arg1) {
								assessedView.setChecked(!arg1);
								Pair<Integer,Integer> tag = (Pair<Integer,Integer>)arg0.getTag();
								if (group == tag.first &&
										position == tag.second) {
									// Inside this branch arg1 is true, so !arg1 marks the item
									// unassessed.
									setItemChecked(!arg1,group,position);
									
									notifyDataSetChanged();
								}
							}
						}
						
					});
			}
			
			return summary;
		}
		
		/**
		 * Collapses every group of unassessedList by index.
		 */
		void collapseAll() {
			for(int i = 0;i < getGroupCount();i++)
				unassessedList.collapseGroup(i);
		}
		
		/**
		 * Reads unassessedList, so the adapter must be constructed after onCreateView has found
		 * that view. The group indicator is removed because group rows carry their own expand
		 * button. showLabels is the inverse of Utilities.isScreenSizeLowerThanOrEq for the large
		 * size class.
		 */
		UnassessedItemsAdapter() {
			inflater = LayoutInflater.from(getActivity());
			
			unassessedList.setGroupIndicator(null);
			
			showLabels = !Utilities.isScreenSizeLowerThanOrEq(Configuration.SCREENLAYOUT_SIZE_LARGE,getActivity());
		}
		
		@Override
		public Object getChild(int group, int position) {
			return categories.get(group).items.get(position).item;
		}

		@Override
		public long getChildId(int group, int position) {
			// Ids come from the form items, but hasStableIds returns false, so the list does not
			// rely on them across changes.
			return childItem(group,position).getId();
		}
		
		@Override
		public int getChildType(int group, int position) {
			return super.getChildType(group, position);
		}
		
		@Override
		public int getChildTypeCount() {
			return super.getChildTypeCount();
		}

		@Override
		public View getChildView(
			final int group,
			final int position,
			boolean isLastChild,
			View view,
			ViewGroup parent) {
			
			// Group and child rows share one layout, and a recycled view may come from either
			// kind. That is why each branch sets which of the review and edit sub-layouts is
			// visible.
			if (view == null) {
				view = inflater.
						inflate(R.layout.row_assessmentsummary_unassesseditem,parent,false);
			}
			
			ViewGroup editGroup = (ViewGroup)view.findViewById(R.id.editUnassessedLayout);
			ViewGroup reviewGroup = (ViewGroup)view.findViewById(R.id.reviewUnassessedLayout);

			if (reviewMode) {
				reviewGroup.setVisibility(View.VISIBLE);
				editGroup.setVisibility(View.GONE);
				
				((TextView)view.findViewById(R.id.expandGroupButton)).
					setVisibility(View.GONE);
				
				TextView title = ((TextView)view.findViewById(R.id.unassessedItemName));
				title.setText(childItem(group,position).getItemName());
				
				ItemState state = categories.get(group).items.get(position);
				
				TextView status = (TextView)view.findViewById(R.id.currentStateMessage);
				
				// Review-mode status for an item with events shows the count: the singular string
				// for 1, the MessageFormat pattern for more. Otherwise the row shows the assessed
				// or unassessed label, with the negative eye icon only for unassessed.
				if (state.eventCount > 0) {
					status.setText(state.eventCount == 1 ?
							getResources().getString(R.string._1_event) :
							MessageFormat.format(
									getResources().getString(R.string._INT_events),
									state.eventCount));
					status.setCompoundDrawablesWithIntrinsicBounds(
							null,null,
							getResources().getDrawable(R.drawable.eye_positive_selected),null);
				} else {
					if (state.unassessed) {
						status.setText(R.string.unassessed);
						status.setCompoundDrawablesWithIntrinsicBounds(
								null,null,
								getResources().getDrawable(R.drawable.eye_negative_selected),null);
					} else {
						status.setText(R.string.assessed);
						status.setCompoundDrawablesWithIntrinsicBounds(
								null,null,
								getResources().getDrawable(R.drawable.eye_positive_selected),null);
					}
				}
			} else {
				((TextView)view.findViewById(R.id.expandGroupButtonEdit)).
					setVisibility(View.GONE);
				
				CheckBox assessed = (CheckBox)view.findViewById(R.id.assessedButton);
				
				TextView itemName = (TextView)view.findViewById(R.id.unassessedItemNameEdit);
				itemName.setText(childItem(group,position).getItemName());
				// Both boxes get a (group, position) Pair tag before bindItemBoxes, so their
				// listeners can ignore callbacks meant for another item. Items with events have
				// their name dimmed to 40%.
				assessed.setTag(new Pair<Integer,Integer>(group,position));
				
				CheckBox unassessed = (CheckBox)view.findViewById(R.id.unassessedButton);
				unassessed.setTag(new Pair<Integer,Integer>(group,position));
				
				if (bindItemBoxes(assessed,unassessed,group,position))
					itemName.setAlpha(0.4f);
				else
					itemName.setAlpha(1.0f);
				
				reviewGroup.setVisibility(View.GONE);
				editGroup.setVisibility(View.VISIBLE);
			}

			view.setBackgroundColor(Color.WHITE);
			
			return view;
		}

		@Override
		public int getChildrenCount(int group) {
			return categories.get(group).items.size();
		}

		@Override
		public Object getGroup(int position) {
			return categories.get(position).category;
		}

		@Override
		public int getGroupCount() {
			return categories == null || isLoading() ? 0 : categories.size();
		}

		@Override
		public long getGroupId(int position) {
			return groupCategory(position).getId();
		}
		
		@Override
		public int getGroupType(int groupPosition) {
			return super.getGroupType(groupPosition);
		}

		@Override
		public int getGroupTypeCount() {
			return super.getGroupTypeCount();
		}

		@Override
		public View getGroupView(
			final int position,
			boolean isExpanded,
			View view,
			ViewGroup parent) {
			
			if (view == null) {
				view = inflater.
						inflate(R.layout.row_assessmentsummary_unassesseditem,parent,false);
			}
			
			ViewGroup editGroup = (ViewGroup)view.findViewById(R.id.editUnassessedLayout);
			ViewGroup reviewGroup = (ViewGroup)view.findViewById(R.id.reviewUnassessedLayout);

			if (reviewMode) {
				// expandButton is a field that each group bind overwrites. The click listener
				// below captures position rather than the field, so each row toggles its own
				// group.
				expandButton = (TextView)view.findViewById(R.id.expandGroupButton);
				
				TextView title = ((TextView)view.findViewById(R.id.unassessedItemName));
				
				title.setText(groupCategory(position).getCategoryName());
				
				CategoryState state = categories.get(position);
				
				reviewGroup.setVisibility(View.VISIBLE);
				editGroup.setVisibility(View.GONE);

				TextView status = (TextView)view.findViewById(R.id.currentStateMessage);
				
				// Category status is all assessed, all unassessed, or a count. Example: 5 items
				// with unassessedCount 2 are shown as 3 out of 5 assessed.
				if (state.allAssessed) {
					status.setText(R.string.all_items_assessed);
					status.setCompoundDrawablesWithIntrinsicBounds(
							null,null,
							getResources().getDrawable(R.drawable.eye_positive_selected),null);
				} else if (state.allUnassessed) {
					status.setText(R.string.all_items_unassessed);
					status.setCompoundDrawablesWithIntrinsicBounds(
							null,null,
							getResources().getDrawable(R.drawable.eye_negative_selected),null);
				} else {
					status.setText(MessageFormat.format(
							getResources().getString(R.string._INT_out_of_INT_items_assessed),
							state.items.size() - state.unassessedCount,state.items.size()));
					status.setCompoundDrawablesWithIntrinsicBounds(
							null,null,
							getResources().getDrawable(R.drawable.eye_positive_deselected),null);
				}
			} else {
				expandButton = (TextView)view.findViewById(R.id.expandGroupButtonEdit);
				
				TextView title = ((TextView)view.findViewById(R.id.unassessedItemNameEdit));
				title.setText(groupCategory(position).getCategoryName());
				
				CheckBox assessed = (CheckBox)view.findViewById(R.id.assessedButton);
				
				// The Integer position tags are read back by the listeners in bindCategoryBoxes,
				// which then ignore callbacks for a group the row no longer shows.
				assessed.setTag(position);
				
				CheckBox unassessed = (CheckBox)view.findViewById(R.id.unassessedButton);
				unassessed.setTag(position);
				
				bindCategoryBoxes(assessed,unassessed,position);

				reviewGroup.setVisibility(View.GONE);
				editGroup.setVisibility(View.VISIBLE);
			}
			
			if (expandButton != null) {
				expandButton.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View arg0) {
						if (unassessedList.isGroupExpanded(position))
							unassessedList.collapseGroup(position);
						else
							unassessedList.expandGroup(position);
					}
					
				});
			}
			
			// The button background follows the expansion state that the list passes in as
			// isExpanded.
			if (isExpanded)
				expandButton.setBackgroundResource(R.drawable.collapse_circle);
			else
				expandButton.setBackgroundResource(R.drawable.expand_circle);
			
			view.setBackgroundResource(R.color.android_gray_light);
			
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}
		
		/**
		 * A non-ignored event marks its item assessed in the unmarked table once populate has
		 * loaded unmarkedItems. The item's state inside this adapter is not changed here. Removing
		 * 'UnassessedItems' from loadedTabs makes the next visit to that tab rebuild the list
		 * through loadTab.
		 */
		void onEventRecorded(AssessmentEvent marked) {
		    if (unmarkedItems != null && !marked.isIgnored())
		        updateUnmarked(true, marked.getAssessmentFormItem());
			loadedTabs.remove("UnassessedItems");
		}

		@Override
		public boolean isEmpty() {
			// Before populate has run, the adapter counts as empty even while loading. After that,
			// the loading rule from the base class applies.
			return categories == null || super.isEmpty();
		}
		
		/**
		 * Notifies the list only when the mode actually changes, so repeated calls do not rebind
		 * the rows.
		 */
		void setReviewMode(boolean reviewMode) {
			if (this.reviewMode != reviewMode) {
				this.reviewMode = reviewMode;
				notifyDataSetChanged();
			}
		}

		/**
		 * Rebuilds every structure from the assessment. unmarkedItems becomes a new list of the
		 * assessment's unmarked items, then each item of each category of each page gets an
		 * ItemState, in form order. Nothing here notifies the list.
		 */
		public void populate(Assessment forAssessment, boolean reviewMode) {
			unmarkedItems = new ArrayList<AssessmentUnmarkedItem>(
					forAssessment.getUnmarkedItems());
			categories = new ArrayList<CategoryState>();
			this.reviewMode = reviewMode;
			
			for(AssessmentFormPage page : forAssessment.getAssessmentForm().getAssessmentPages()) {
				for(AssessmentFormCategory category : page.getAssessmentCategories()) {
					CategoryState categoryState = new CategoryState();
					categoryState.category = category;
					
					ArrayList<ItemState> items = new ArrayList<ItemState>();
					
					for(AssessmentFormItem item : category.getAssessmentItems()) {
						ItemState itemState = new ItemState();
						
						itemState.eventCount = 
								AssessmentUtilities.getMarkedEventsForItem(forAssessment,item);
						
						AssessmentUnmarkedItem unmarked = 
								AssessmentUtilities.getUnmarkedItem(item,unmarkedItems);
						
						// An item is unassessed only when it has no marked events and either it is
						// not assessed by default or it has an unmarked entry whose getAssessed()
						// is false. Examples: default-assessed with no events and no entry gives
						// assessed; the same item with an entry reporting false gives unassessed;
						// any item with 2 events gives assessed.
						itemState.unassessed = itemState.eventCount == 0 &&
								(!item.isAssessedByDefault() || unmarked != null &&
								!unmarked.getAssessed());
						
						itemState.item = item;
						
						categoryState.eventCount += itemState.eventCount;
						
						// Non-short-circuit & on booleans. allAssessed stays true only while no
						// item so far is unassessed, and allUnassessed only while every item so
						// far is.
						categoryState.allAssessed =
								categoryState.allAssessed & !itemState.unassessed;
						categoryState.allUnassessed =
								categoryState.allUnassessed & itemState.unassessed;
						categoryState.unassessedCount += itemState.unassessed ? 1 : 0;
						
						items.add(itemState);
					}
					
					categoryState.items = items;
					
					categories.add(categoryState);
				}
			}
		}
		
	}
	
	/*
	 * Constants.
	 */
	
	private final int tabHeight = 8;
	
	// Time format to use for the information windows on the map.
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MMM h:mmaa");
	
	/*
	 * View members.
	 */
	
	private TabHost tabHost = null;
	private ListView reviewList = null;
	/**
	 * Created in onCreateView and attached to reviewList. It is shown in review mode while
	 * editPanelScroller is hidden, and the other way round in edit mode.
	 */
	AssessmentDetailsAdapter detailsAdapter = null;
	private View loadingView = null;
	/**
	 * The assessment that every tab reads, set by loadAssessment and resetForAssessment.
	 * TabChangeHandler does nothing until it is set.
	 */
	private Assessment currentAssessment = null;
	private MapView mapView = null;
	private ViewGroup mapContainer = null;
	/**
	 * Set after the first map view is attached and its GoogleMap requested. It stays true after
	 * onDestroyView empties the container, so loadTab attaches a map view again on the next visit.
	 */
	private boolean mapLoaded = false;
	/**
	 * Tags of the tabs that loadTab has filled; TabChangeHandler calls loadTab only for tags not
	 * in this list. loadTab appends on every call, so duplicates can appear but change nothing.
	 * resetForAssessment and onDestroy clear it, and onEventRecorded removes the unassessed tab to
	 * force a reload.
	 */
	private LinkedList<String> loadedTabs = null;
	private TextView commentText = null;
	private ResultListener resultListener = null;
	private CreatedListener createdListener = null;
	/**
	 * True from the end of onActivityCreated until onDestroyView. setReviewMode touches views only
	 * while this is true.
	 */
	private boolean viewsReady = false;
	/**
	 * Starts in review mode. setReviewMode changes it and passes it on to the events fragment and
	 * the item adapter.
	 */
	boolean reviewMode = true;
	private AssessmentFormItem selectedItem = null;
	/**
	 * The item whose markers showMapItem last asked for, recorded even when the map is not ready.
	 * clearPendingItems resets it together with selectedItem.
	 */
	private AssessmentFormItem mapItem = null;
	private Button editGradingButton = null;
	private Button editCommentsButton = null;
	private Button editQualityButton = null;
	public EditText commentEdit = null;
	private TextView commentLimitWarning = null;
	public LinearLayout driveDetailsEditPanel = null;
	private ScrollView editPanelScroller = null;
	/**
	 * Form adapter used when the login preference check passes. It is created once, on the first
	 * entry to edit mode, and the result handlers use it.
	 */
	private AssessmentFormAdapter2 vigilDetails = null;
	/**
	 * Form adapter used otherwise, also created lazily by setReviewMode. The result handlers park
	 * their data in StateUtils while the chosen adapter is still null.
	 */
	private AssessmentFormAdapter standardDetails = null;
	/**
	 * The save menu item found in onCreateOptionsMenu. commentWatcher disables it while the
	 * comment is too long.
	 */
	private MenuItem saveItem = null;
	/**
	 * Created on the first loadTab call. Because it is single-threaded, the detail and item loads
	 * run one at a time, in the order they were requested. It is shut down in onCreate and
	 * onDestroy.
	 */
	private ExecutorService executor = null;
	/**
	 * Index of the map tab in the tab widget. It is 2 when the tabs are overview, details, map and
	 * unassessed, and 3 in portrait, where the events tab comes second. getSelectedTabView reads
	 * it.
	 */
	private int tabIndex;
	private AssessmentEventsFragment eventsFragment = null;
	private final ArrayList<LatLng> coordinates = new ArrayList<LatLng>();
	/**
	 * Obtained in onCreateView and used by the details adapter for vehicle and route lookups,
	 * separately from getDbHelper().
	 */
	private DatabaseHelper databaseHelper =null ;
	private SharedPreferences preferences;
	/**
	 * Read in onActivityCreated from the 'commentLengthLimit' preference string, 4000 when unset,
	 * and parsed as an int.
	 */
	private int commentLengthLimit;
	private TextView qualityText;
	/**
	 * Keeps the comment length warning and the save item in step with the editor. onTextChanged
	 * uses the raw length. With a limit of 4000 the warn point is 400: 3700 characters shows '(300
	 * characters remaining)' in black, 4005 shows '(5 characters too many)' in red and disables
	 * save, and 100 hides the warning in edit mode. afterTextChanged uses the trimmed length and
	 * copies the text into the assessment only when it is non-empty and under the limit.
	 */
	private final TextWatcher commentWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {
			if (arg0.toString().trim().length() == 0 || arg0.toString().trim().length() >= commentLengthLimit)
			{
				// In this branch the trimmed text is empty or at least at the limit. Exactly at
				// the limit it shows '(0 characters remaining)', above the limit it shows the
				// overflow, and empty text changes nothing.
				double warnPoint = commentLengthLimit * 0.1;
				
				if (arg0.toString().trim().length() > commentLengthLimit - warnPoint && arg0.toString().trim().length() <= commentLengthLimit)
				{
					commentLimitWarning.setTextColor(Color.BLACK);
					if (!reviewMode) {
						commentLimitWarning.setVisibility(View.VISIBLE);
					}
					commentLimitWarning.setText("(" + (commentLengthLimit - arg0.toString().trim().length()) + " characters remaining)");
				}
				else if (arg0.toString().trim().length() > commentLengthLimit)
				{
					commentLimitWarning.setTextColor(Color.RED);
					if (!reviewMode)
						commentLimitWarning.setVisibility(View.VISIBLE);
					commentLimitWarning.setText("(" + (arg0.toString().trim().length() - commentLengthLimit) + " characters too many)");
				}
			}else
			{
				currentAssessment.setComments(arg0.toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			// saveItem stays null until onCreateOptionsMenu finds it.
			if (saveItem != null)
				saveItem.setEnabled(arg0.length() <= commentLengthLimit);
			
			if (arg0.length() > commentLengthLimit)
			{
				commentLimitWarning.setTextColor(Color.RED);
				if (!reviewMode)
					commentLimitWarning.setVisibility(View.VISIBLE);
				commentLimitWarning.setText("(" + (arg0.length() - commentLengthLimit) + " characters too many)");
			}
			else
			{
				double warnPoint = commentLengthLimit * 0.1;
				
				if (arg0.length() > commentLengthLimit - warnPoint)
				{
					commentLimitWarning.setTextColor(Color.BLACK);
					if (!reviewMode) {
						commentLimitWarning.setVisibility(View.VISIBLE);
					}
					commentLimitWarning.setText("(" + (commentLengthLimit - arg0.length()) + " characters remaining)");
				}
				else
				{
					if (!reviewMode)
						commentLimitWarning.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	/*
	 * Private methods.
	 */

	private DatabaseHelper getDbHelper() {
		// Returns the helper held by the DatabaseManager singleton. It supplies the DAOs
		// throughout, while databaseHelper serves the vehicle and route lookups.
		return DatabaseManager.getInstance().getHelper();
	}
	
	/**
	 * Tab indicators are bare, centred icons with no label.
	 */
	private View createTabIcon(Drawable icon) {
		ImageView view = new ImageView(getActivity());
		view.setImageDrawable(icon);
		view.setScaleType(ScaleType.CENTER);
		return view;
	}

	/**
	 * Drops the request unless the map view has been attached and onMapReady has stored the
	 * GoogleMap. showMapItem still remembers the item in mapItem.
	 */
	private void addItemMarkers(AssessmentFormItem formItem) {
		if (mapLoaded && map != null && formItem != null)
			plotItemMarkers(getActivity(), mapView, currentAssessment, formItem);
	}
	/**
	 * Uses commentEdit's window token, so bindViews must have run first.
	 */
	private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        
    }

	/**
	 * Gives every tab indicator a white background and a fixed 80 by 80 size. Layout params are in
	 * pixels, so the size does not scale with screen density.
	 */
	private void styleTabs() {
		ViewGroup tabWidget = (ViewGroup)tabHost.getTabWidget();
		
		for(int i = 0;i < tabWidget.getChildCount();i++) {
			tabWidget.getChildAt(i).setBackgroundResource(R.drawable.empty_white);
			tabWidget.getChildAt(i).getLayoutParams().height =
					80;
			tabWidget.getChildAt(i).getLayoutParams().width =
					80;
		}
	}
	
	/**
	 * Lists each session with a number counted from 1, the instructor, the start and finish dates
	 * ('-' when missing) and its event count from countAllEvents with false, shown as ' (1 event)'
	 * or ' (4 events)'. An assessment without sessions gets one row with the no-sessions text.
	 * Rows are removed first, so repeated calls do not stack them.
	 */
	private void populateSessions(View parent,Assessment forAssessment) {
		LinearLayout sessions = (LinearLayout)parent.findViewById(R.id.sessionsList);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		sessions.removeAllViews();
		
		int count = 0;
		
		for(AssessmentSession session : forAssessment.getAssessmentSessions()) {
			View sessionRow =
				inflater.inflate(R.layout.row_sessionlist_item,sessions,false);
			
			((TextView)sessionRow.findViewById(R.id.sessionInstructor)).
				setText(session.getInstructorName());
			
			((TextView)sessionRow.findViewById(R.id.sessionId)).
				setText(String.format(getActivity().getString(R.string.sessionNumber),++count));

			TextView startText = (TextView)sessionRow.findViewById(R.id.sessionStart);

			if (session.getSessionStartDate() != null)
				startText.setText(session.getSessionStartDate().toLocaleString());
			else
				startText.setText("-");		
			
			TextView endText = (TextView)sessionRow.findViewById(R.id.sessionEnd);

			if (session.getSessionFinishDate() != null)
				endText.setText(session.getSessionFinishDate().toLocaleString());
			else
				endText.setText("-");
			
			int sessionEventCount = 
					AssessmentUtilities.countAllEvents(session,false);
			
			((TextView)sessionRow.findViewById(R.id.sessionEventCount)).
				setText(" ("+sessionEventCount+
					(sessionEventCount == 1 ? " event" : " events")+")");
			sessions.addView(sessionRow);
		}
		
		if (forAssessment.getAssessmentSessions().isEmpty()) {
			View sessionRow =
					inflater.inflate(R.layout.row_sessionlist_item,sessions,false);
			
			((TextView)sessionRow.findViewById(
					R.id.sessionId)).setText(R.string.no_sessions_recorded);
			
			sessions.addView(sessionRow);
		}
		
		// Fuel readings are added only when the 'enableTheBluetooth' preference is true.
		if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("enableTheBluetooth", false)) {
            populateFuelReadings(parent, forAssessment);
		}

	}
	
	/**
	 * Wrapper for easier saving and passing of onActivityResult() parameters.
	 * 
	 */
	private class ActivityResultData {
		/**
		 * Immutable copy of the arguments of one onActivityResult call.
		 */
		public final int requestCode;
		public final int resultCode;
		public final Intent data;
		
		public ActivityResultData(int requestCode,int resultCode,Intent data) {
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}
	}
	
	
	/**
	 * Saves the onActivityResult() parameters as an ActivityResultData object in StateUtils,
	 * for results which cannot be handled yet.
	 * 
	 * @param requestCode Request code passed from onActivityResult().
	 * @param resultCode Result code passed from onActivityResult().
	 * @param data Intent data passed from onActivityResult().
	 */
	private void saveActivityResult(int requestCode,int resultCode,Intent data) {
		// Parked in StateUtils under the 'AssessmentFragment.onActivityResult' key when the form
		// adapter that a result needs has not been created yet.
		StateUtils.put("AssessmentFragment.onActivityResult",
				new ActivityResultData(requestCode,resultCode,data));
	}
	
	/**
	 * A null or blank comment shows the no-comments text at 50% opacity and empties the editor.
	 * Setting the editor's text runs commentWatcher, which writes the text back into the
	 * assessment when it is non-empty and under the limit.
	 */
	private void showComments(Assessment a) {
		if (a.getComments() == null || a.getComments().trim().length() == 0) {
			commentText.setText(getResources().getString(R.string.noComments));
			commentText.setAlpha(0.5f);
			commentEdit.setText("");
		} else {
			commentText.setText(a.getComments());
			commentEdit.setText(a.getComments());
			commentText.setAlpha(1.0f);
		}
	}
	
	/**
	 * Fills the overview tab from the given assessment: title, form name and date, grading,
	 * quality, comments and sessions, then hides the keyboard.
	 */
	private void bindViews(View rootView,Assessment assessment) {
		// Set up the Overview tab.
		driverName = ((TextView)rootView.findViewById(R.id.driverName));
		driverName.setText(AssessmentUtilities.getAssessmentTitle(getActivity(),assessment));

		((TextView)rootView.findViewById(R.id.formName)).
				setText(assessment.getAssessmentForm().getFormName());
		((TextView)rootView.findViewById(R.id.assessmentDate)).
				setText(AssessmentUtilities.getAssessmentDate(assessment,false));

		// Show the grading section if the form has grades or is a recommendation group.
		
		View gradingSection = rootView.findViewById(R.id.gradingOverviewSection);
		
		// Non-recommendation forms show the grading section only when the form defines grades.
		// With no final grade and no default grade, the placeholder is shown at 50%. Otherwise a
		// missing final grade is set in memory to the form's default before its description is
		// shown.
		if (!assessment.getAssessmentForm().isRecommendationGroup())
		{
			if (assessment.getAssessmentForm().getAssessmentGrades() != null && !assessment.getAssessmentForm().getAssessmentGrades().isEmpty())
				{
					gradingSection.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.gradingSectionDivider).setVisibility(View.VISIBLE);

					TextView gradingText = (TextView)rootView.findViewById(R.id.gradingText);
			
					if (assessment.getFinalGrade() == null && assessment.getAssessmentForm().getDefaultGrade() == null)
					{
						gradingText.setText(getResources().getString(R.string.gradesNotSelected));
						gradingText.setAlpha(0.5f);
					}
					else
					{
						if (assessment.getFinalGrade() == null)
							assessment.setFinalGrade(assessment.getAssessmentForm().getDefaultGrade());
						gradingText.setText(assessment.getFinalGrade().getGradeDescription());
						gradingText.setAlpha(1.0f);
					}
		
				}
			else
				{
					gradingSection.setVisibility(View.GONE);
					rootView.findViewById(R.id.gradingSectionDivider).setVisibility(View.GONE);
				}
		}
		else
			{
				// Recommendation-group forms always show the section. Its text is built by the
				// host activity, cast to PostAssessmentActivity, from the grades selected for
				// currentAssessment's id. An empty result leaves the text view unchanged.
				gradingSection.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.gradingSectionDivider).setVisibility(View.VISIBLE);
		
				TextView gradingText = (TextView)rootView.findViewById(R.id.gradingText);
				String s = ((PostAssessmentActivity)getActivity()).getMultipleGradesText(new ArrayList<>(getDbHelper().getMultipleGradesSelected(currentAssessment.getId())),
						new ArrayList<>(currentAssessment.getAssessmentForm().getmGradeEvents()),
						new ArrayList<>(currentAssessment.getAssessmentForm().getmMultipleGrades()));
				if (!s.isEmpty())
				{
					gradingText.setText(s);
					gradingText.setAlpha(1.0f);
				}
			}
		
		editGradingButton = ((Button)rootView.findViewById(R.id.editGradingButton));
		editGradingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialogs belong to the host, so the button does nothing unless the activity
				// is a PostAssessmentActivity. Recommendation groups get the multiple-grade
				// dialog.
				if(getActivity() != null && getActivity() instanceof PostAssessmentActivity)
				{
					if(!currentAssessment.getAssessmentForm().isRecommendationGroup())
						((PostAssessmentActivity)getActivity()).showGradeDialog();
					else
						((PostAssessmentActivity)getActivity()).showMultipleGradeDialog();
				}
			}
			
		});
		rootView.findViewById(R.id.assessmentQualitySection).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.qualitySectionDivider).setVisibility(View.VISIBLE);
		qualityText = (TextView)rootView.findViewById(R.id.qualityText);
		showQuality(assessment);
		editQualityButton = ((Button)rootView.findViewById(R.id.editQualityButton));
		editQualityButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(getActivity() != null && getActivity() instanceof PostAssessmentActivity)
					((PostAssessmentActivity)getActivity()).showQualityDialog();
			}
			
		});
		commentEdit = ((EditText)rootView.findViewById(R.id.commentEdit));
		commentEdit.addTextChangedListener(commentWatcher);
		
		// Returning true consumes the long press, so the editor's default long-press handling,
		// such as text selection, does not start.
		commentEdit.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
			
		});

		commentText = (TextView)rootView.findViewById(R.id.commentText);

		editCommentsButton = ((Button)rootView.findViewById(R.id.editCommentsButton));
		editCommentsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The editor text is copied into the assessment before the comment activity opens
				// with request code 100, so that activity starts from what was typed.
				currentAssessment.setComments(commentEdit.getText().toString());
				AssessmentUtilities.openCommentActivity(currentAssessment,getActivity(),100,
					null);
			}
			
		});

		showComments(assessment);
		populateSessions(rootView,assessment);
		hideKeyboard();
	}
	
	/**
	 * A blank or missing quality description shows the not-selected text at 50%.
	 */
	private void showQuality(Assessment assessment) {
		String quality = assessment.getmQualityDescription();
		if (quality == null || quality.trim().length() == 0) {
			qualityText.setText(getResources().getString(R.string.qualityNotSelected));
			qualityText.setAlpha(0.5f);
		} else {
			qualityText.setText(assessment.getmQualityDescription());
			qualityText.setAlpha(1.0f);
		}
	}
	
	/**
	 * Each add*Tab method registers a tab whose tag is a name that loadTab switches on. These
	 * strings must match loadTab, TabChangeHandler, setReviewMode, selectTab and onEventRecorded.
	 */
	private void addEventsTab() {
		tabHost.addTab(tabHost.newTabSpec("AssessmentEvents").
			setContent(R.id.assessmentEventsContainer).setIndicator(
					createTabIcon(getResources().
							getDrawable(R.drawable.events_list_tab_icon))));
	}
	
	private void addMapTab() {
		tabHost.addTab(tabHost.newTabSpec("CircuitOverview").
				setContent(R.id.mapTab).setIndicator(
						createTabIcon(getResources().
								getDrawable(R.drawable.circuitoverview_tab_icon))));
	}
	
	private void addDriveDetailsTab() {
		tabHost.addTab(tabHost.newTabSpec("DriveDetails").
				setContent(R.id.driveDetailsTab).setIndicator(
						createTabIcon(getResources().
								getDrawable(R.drawable.drivedetails_tab_icon))));
	}
	
	private void addOverviewTab() {
		tabHost.addTab(tabHost.newTabSpec("OverviewTab").
				setContent(R.id.overviewTab).setIndicator(
						createTabIcon(getResources().
								getDrawable(R.drawable.overview_tab_icon))));
	}
	
	private void addUnassessedTab() {
		tabHost.addTab(tabHost.newTabSpec("UnassessedItems").
				setContent(R.id.unassessedTab).setIndicator(
						createTabIcon(getResources().
								getDrawable(R.drawable.assessed_tab_icon))));
	}
	
	/**
	 * For each session, queries that session's LOCATION sensor rows flagged as fuel readings,
	 * oldest first, and adds one row for each record whose LocationSensorData reports isFuelRead.
	 * Units follow the assessment's unit string: 'imperial' in any case gives mph, miles and
	 * gallons, and anything else, including null, gives kph, km and litres. Values are parsed from
	 * strings and shown with two decimals.
	 */
	private void populateFuelReadings(View view,Assessment assessment) {
		
		LinearLayout sessions = (LinearLayout)view.findViewById(R.id.fuelReadingsList);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		String unit=assessment.getUnitUsed();
		Boolean isImperialChecked=false;
		if(unit!=null)
	    	{
			if(unit.equalsIgnoreCase("imperial"))
	    		{
				isImperialChecked = true;
	    		}
	    	}
		
		sessions.removeAllViews();
		int sessionCount = 0;
		
		for (AssessmentSession session : assessment.getAssessmentSessions()) {
			sessionCount++;
			// Each session gets the helper from OpenHelperManager and the finally block releases
			// it, so gets and releases stay paired even when the query fails.
			DatabaseHelper helper = OpenHelperManager.
					getHelper(getActivity(),DatabaseHelper.class);
			final QueryBuilder<AssessmentSensorData,Integer> queryBuilder =
					helper.getGenericDao(AssessmentSensorData.class).queryBuilder();

			Where<AssessmentSensorData,Integer> where = queryBuilder.where();
			// Each condition is wrapped on its own. A failing eq is reported, and the query is
			// still built from the other conditions, joined by and().
			try {
				where.eq("mAssessmentSession",session);
			} catch (SQLException e) {
				FirebasePostException.postException(e);
			}
			where.and();
			
			try {
				where.eq("mSensorType",AssessmentSensorData.SensorType.LOCATION);
			} catch (SQLException e) {
				FirebasePostException.postException(e);
			}
			where.and();

			try {
				where.eq("mFuelReading",true);
			} catch (SQLException e) {
				FirebasePostException.postException(e);
			}
			
			queryBuilder.orderBy("mTime",true);
			
			try {
				// Session number counted from 1, shown as '( Session n )' in each row.
				final int currentSession=sessionCount;
				for(AssessmentSensorData sensorData : new Iterable<AssessmentSensorData>() {
					

					@Override
					public Iterator<AssessmentSensorData> iterator() {
						// Rows are read through a DatasetIterator built from the query and 7500.
						// The for-each asks for one iterator, and any exception during iteration
						// ends that session's rows and is reported.
						return new DatasetIterator<AssessmentSensorData>(queryBuilder, 7500);
					}
				}) {
					if(((LocationSensorData)sensorData.getSensorDataRecord()).isFuelRead())
					{
						View fuelReadingRow = inflater.inflate(R.layout.row_readinglist_item, sessions, false);
						totalTripFuelText=((TextView)fuelReadingRow.findViewById(R.id.total_trip_fuel_used));
						averageSpeedText=((TextView)fuelReadingRow.findViewById(R.id.average_trip_speed));
						tripDistanceText=((TextView)fuelReadingRow.findViewById(R.id.trip_distance_travelled));
						averageEconomyText=((TextView)fuelReadingRow.findViewById(R.id.average_trip_fuel_economy));
						highestRpmText=((TextView)fuelReadingRow.findViewById(R.id.highest_trip_rpms));
						highestSpeedText=((TextView)fuelReadingRow.findViewById(R.id.higest_trip_speed));
						idleFuelText=((TextView)fuelReadingRow.findViewById(R.id.total_fuel_idle_used));
						idleHourText=((TextView)fuelReadingRow.findViewById(R.id.idle_hour));
						tripTimeText=((TextView)fuelReadingRow.findViewById(R.id.trip_time));
						fuelReadingText=(TextView)fuelReadingRow.findViewById(R.id.FuelReading);
						fuelCountText=(TextView)fuelReadingRow.findViewById(R.id.FuelCount);
						fuelReadingText.setText(getActivity().getString(R.string.fuel_readings));
						if(((LocationSensorData)sensorData.getSensorDataRecord()).getHighestTripSpeed()!=null)
						{
							if(isImperialChecked)
							{
								highestSpeedText.setText("Highest Trip Speed = "+formatNumber(Double.parseDouble(((LocationSensorData)sensorData.getSensorDataRecord()).getHighestTripSpeed()))+" mph");
							}else
							{
								highestSpeedText.setText("Highest Trip Speed = "+formatNumber(Double.parseDouble(((LocationSensorData)sensorData.getSensorDataRecord()).getHighestTripSpeed()))+" kph");
							}
						}
						if(((LocationSensorData)sensorData.getSensorDataRecord()).getHighestTripRPM()!=null)
						{
							highestRpmText.setText("Highest Trip RPM = "+formatNumber(Double.parseDouble(((LocationSensorData)sensorData.getSensorDataRecord()).getHighestTripRPM()))+" RPM");
						}
						
						if(((LocationSensorData)sensorData.getSensorDataRecord()).getAverageSpeed()!=null)
						{
							if(isImperialChecked)
							{
								averageSpeedText.setText("Average Trip Speed = "+formatNumber(Double.parseDouble(((LocationSensorData)sensorData.getSensorDataRecord()).getAverageSpeed()))+" mph");
							}else{
								averageSpeedText.setText("Average Trip Speed = "+formatNumber(Double.parseDouble(((LocationSensorData)sensorData.getSensorDataRecord()).getAverageSpeed()))+" kph");
							}
						}
						if(((LocationSensorData)sensorData.getSensorDataRecord()).getTripDistanceTravelled()!=null)
						{
							if(isImperialChecked)
							{
								tripDistanceText.setText("Trip Distance Traveled = "+formatNumber(Double.parseDouble(((LocationSensorData)sensorData.getSensorDataRecord()).getTripDistanceTravelled()))+" mile");
							}else
							{
								tripDistanceText.setText("Trip Distance Traveled = "+formatNumber(Double.parseDouble(((LocationSensorData)sensorData.getSensorDataRecord()).getTripDistanceTravelled()))+" km");
							}
						}
						
						if(((LocationSensorData)sensorData.getSensorDataRecord()).getTotalTripFuelUsed()!=null)
						{
							if(isImperialChecked)
							{
								totalTripFuelText.setText("Total Trip Fuel Used = "+formatNumber(Double.parseDouble(((LocationSensorData)sensorData.getSensorDataRecord()).getTotalTripFuelUsed()))+" gallon");
							}else
							{
								totalTripFuelText.setText("Total Trip Fuel Used = "+formatNumber(Double.parseDouble(((LocationSensorData)sensorData.getSensorDataRecord()).getTotalTripFuelUsed()))+" liters");
							}
						}
						
						if(((LocationSensorData)sensorData.getSensorDataRecord()).getAverageTripFuelEconomy()!=null)
						{
							if(isImperialChecked)
							{
								averageEconomyText.setText("Average Trip Fuel Economy = "+formatNumber(Double.parseDouble(((LocationSensorData)sensorData.getSensorDataRecord()).getAverageTripFuelEconomy()))+" mile/gallon");
							}else
							{
								// Metric economy is also shown as litres per 100 km, which is 100
								// divided by km/l. Example: 12.5 km/l gives '12.50 km/l' and '8.00
								// l/100km'.
								averageEconomyText.setText("Average Trip Fuel Economy = "+formatNumber(Double.parseDouble(((LocationSensorData)sensorData.getSensorDataRecord()).getAverageTripFuelEconomy()))+" km/l or \n"+formatNumber(100.0/Double.parseDouble(((LocationSensorData)sensorData.getSensorDataRecord()).getAverageTripFuelEconomy()))+" l/100km");
							}
						}
						
						if(((LocationSensorData)sensorData.getSensorDataRecord()).getTotalIdleFuelUsed()!=null)
						{
							if(isImperialChecked)
							{
								idleFuelText.setText("Total Idle Fuel Used = "+formatNumber(Double.parseDouble(((LocationSensorData)sensorData.getSensorDataRecord()).getTotalIdleFuelUsed()))+" gallon");
							}else
							{
								idleFuelText.setText("Total Idle Fuel Used = "+formatNumber(Double.parseDouble(((LocationSensorData)sensorData.getSensorDataRecord()).getTotalIdleFuelUsed()))+" Liters");
							}
						}
						
						if(((LocationSensorData)sensorData.getSensorDataRecord()).getTripTime()!=null)
						{
							// Trip and idle times are shown as stored, followed by an hh:mm:ss
							// suffix.
							tripTimeText.setText("Trip Time = "+((LocationSensorData)sensorData.getSensorDataRecord()).getTripTime()+" hh:mm:ss");
						}
						
						if(((LocationSensorData)sensorData.getSensorDataRecord()).getIdleHour()!=null)
						{
							idleHourText.setText("Idle Hour = "+((LocationSensorData)sensorData.getSensorDataRecord()).getIdleHour()+" hh:mm:ss");
						}
						
						fuelCountText.setText("( Session "+currentSession+" )");
	
						
						sessions.addView(fuelReadingRow);
					}
					
								}
			} catch(Exception E)
			{
				FirebasePostException.postException(E);
			} finally {
				OpenHelperManager.releaseHelper();
			} 
		}
	}
	
	/**
	 * Returns the indicator at tabIndex, which is the map tab, whichever tab is currently
	 * selected.
	 */
	private View getSelectedTabView() {
		return tabHost.getTabWidget().getChildTabViewAt(tabIndex);
	}

	/*
	 * 
	 * Public methods.
	 * 
	 */

	public AssessmentEventsFragment getEventsFragment() {
		return eventsFragment;
	}
	
	/**
	 * plotEventMarkers returns at once when the map view or the GoogleMap is not ready.
	 */
	public void addEventMarker(AssessmentEvent event) {
		plotEventMarkers(getActivity(), mapView, currentAssessment, event);
	}
	
	/**
	 * Fills one tab by its tag and records the tag in loadedTabs, even for an unknown tag or when
	 * the map could not be created. The overview binds views synchronously through requireView(),
	 * which throws before onCreateView has run. Drive details and unassessed items are loaded by
	 * AsyncTasks on the executor, with currentAssessment as the parameter.
	 */
	public void loadTab(String tabName) {
		if(executor == null)
			executor = Executors.newSingleThreadExecutor();
		
		switch(tabName) {
		case "OverviewTab":
			bindViews(requireView(),currentAssessment);
			break;
		case "DriveDetails":
			new AttachmentsRefreshCallback(this,detailsAdapter).executeOnExecutor(
					executor,currentAssessment);
			break;
		case "UnassessedItems":
			new EventsRefreshCallback(this,unassessedAdapter).executeOnExecutor(
					executor,currentAssessment);
			break;
		case "AssessmentEvents":
			// The events fragment is found by its tag, or created in the current review mode, and
			// is added to its container only when it is not already added. Repeated loads
			// therefore do not add a second copy.
			eventsFragment =(AssessmentEventsFragment)getFragmentManager().
					findFragmentByTag("AssessmentEventsFragmentPortrait");

			if(eventsFragment == null) {
				eventsFragment = new AssessmentEventsFragment();
				eventsFragment.setMarkedMode(reviewMode);
			}

			if(!eventsFragment.isAdded())
				getFragmentManager().beginTransaction()
				.add(R.id.assessmentEventsContainer,eventsFragment,"AssessmentEventsFragmentPortrait")
				.commit();
			break;
		case "CircuitOverview":
			// The loading view is shown before the map branches. Only the first-visit path, and
			// the case where nothing can be loaded, hide it again here.
			loadingView.setVisibility(View.VISIBLE);

			// First visit: the host's map view is detached from any old parent, added to the
			// container, and its GoogleMap requested; onMapReady receives the map. If the provider
			// returns null, nothing is added and the loading view stays shown.
			if ((mapContainer.getChildCount() == 0) && !mapLoaded) {
				View mapView =
						((MapViewProvider)getActivity()).createMapView(tabHost);
				if (mapView != null && mapView.getParent() != null)
					((ViewGroup)mapView.getParent()).removeAllViews();
				if (mapView != null) {
					mapContainer.addView(mapView);
					this.mapView = (MapView)mapView.findViewById(R.id.mapviewAssessmentMap);
					this.mapView.getMapAsync(this);
					MapsInitializer.initialize(getActivity());
					mapLoaded = true;
					loadingView.setVisibility(View.GONE);
				}
			} else {
				// When a map was loaded before, as after onDestroyView emptied the container, a
				// fresh host view is attached and its map requested in the same way. Otherwise the
				// loading view is simply hidden.
				if (mapLoaded) {
					View mapView = 
							((MapViewProvider)getActivity()).createMapView(tabHost);
					if(mapView != null && mapView.getParent() != null)
						((ViewGroup)mapView.getParent()).removeAllViews();
					if (mapView != null) {
						mapContainer.addView(mapView);
						this.mapView = (MapView)mapView.findViewById(R.id.mapviewAssessmentMap);
						this.mapView.getMapAsync(this);
						MapsInitializer.initialize(getActivity());
					}
				} else
					loadingView.setVisibility(View.GONE);
			}
			break;
		}
		
		loadedTabs.add(tabName);
	}
	
	/**
	 * Stores the assessment, then loads the named tabs only when onCreateView has already created
	 * the TabHost. Earlier calls only store the assessment for later tab loads.
	 */
	public void loadAssessment(Assessment assessment,String... tabs) {
		currentAssessment = assessment;

		if(tabHost != null) {
			for(String tab : tabs)
				loadTab(tab);
		}
	}
	
	/**
	 * Needs both adapters and eventsFragment to exist. The item adapter updates the unmarked entry
	 * and forces a reload, the unassessed tab reloads at once if it is showing, and then the
	 * events fragment marks the event.
	 */
	public void onEventChanged(AssessmentEvent event) {
		unassessedAdapter.onEventRecorded(event);
		
		if(tabHost.getCurrentTabTag().equals("UnassessedItems"))
			loadTab("UnassessedItems");
		
		eventsFragment.markEvent(event);
	}
	
	public void clearCreatedListener() {
		createdListener = null;
	}
	
	public void clearPendingItems() {
		mapItem = null;
		selectedItem = null;
	}
	
	/**
	 * The '#0.00' pattern keeps at least one integer digit and exactly two decimals, with no
	 * grouping, using the default locale's symbols. Examples: 0.5 gives '0.50' and 1234.5 gives
	 * '1234.50'.
	 */
	public String formatNumber(double num) {
	    DecimalFormat df = new DecimalFormat("#0.00");
	    return df.format(num);
	}
	
	/**
	 * Loads and views the Assess Summary fragment with the given
	 * Assessment object.
	 * 
	 * @param forAssessment Assessment to be viewed in the fragment.
	 */
	public void resetForAssessment(Assessment forAssessment) {
		// Switches to another assessment: loaded tabs are forgotten, the first tab is selected,
		// the overview is bound, and in portrait the events tab is loaded. The map tab is enabled
		// only when Utilities.isOnline reports a connection; offline it is dimmed to 40% and
		// selectTab refuses it. onCreate and onCreateView must have run first.
		currentAssessment = forAssessment;
		
		loadedTabs.clear();
		tabHost.setCurrentTab(0);
		loadTab("OverviewTab");
		
		if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			loadTab("AssessmentEvents");
		
		View map = getSelectedTabView();
		
		if(!Utilities.isOnline(getActivity())) {
			map.setEnabled(false);
			map.setAlpha(0.4f);
		} else {
			map.setEnabled(true);
			map.setAlpha(1.0f);
		}
		
		if(eventsFragment != null)
			eventsFragment.setAssessment(forAssessment);
	}
	
	/**
	 * Builds a Location from the result and shows a non-empty address in the edit-panel view
	 * tagged with the detail position. The serialized bytes go to AssessmentFormAdapter2 when a
	 * string preference is 'true' and a boolean preference is set, and to AssessmentFormAdapter
	 * otherwise. String.valueOf on a null String stores the text 'null'.
	 */
	public void saveNearbyLocation(int tag,String address,String lat,String lng) {

		CommonFunctions cf = new CommonFunctions();

		Demo demo = new Demo();
		demo.setId("location");
		TextView locationTextView = null;
		View v = cf.getChildViewByID(driveDetailsEditPanel, tag);

		if (v != null) {
			locationTextView = ((TextView) v);
		}

		Location location = new Location();
		location.setAddress(address);
		location.setLatitute(String.valueOf(lat));
		location.setLongitute(String.valueOf(lng));

		if (address != null && address.length() > 0) {
			if (locationTextView != null) {
				locationTextView.setText(address);
			}
		}

		byte[] y = cf.convertLocationToBytes(location);
		String login_type = preferences.getString("vigilManagerLogin", getString(R.string.vigilManagerLogin));
		if (login_type.trim().equalsIgnoreCase("true") && preferences.getBoolean("enableTheLoginToPelnerel",false)) {
			vigilDetails.setDetailValue(tag, y);
		}else
		{
			standardDetails.saveDetailBytes(tag, y);
		}
	}
	
	/*
	 * Constructors.
	 */

	public AssessmentSummaryFragment() {

	}
	
	/*
	 * Setters.
	 */

	public void setEventsFragment(AssessmentEventsFragment eventsFragment) {
		this.eventsFragment = eventsFragment;
	}
	
	/**
	 * Always stores the mode and passes it to the events fragment; views change only after
	 * onActivityCreated. Review mode hides the edit buttons, copies a visible comment editor into
	 * the assessment and shows the read-only list. Edit mode shows the editors, builds the chosen
	 * form adapter on first use and fills the edit panel. Both modes save the assessment with
	 * createOrUpdate. Afterwards the unassessed list switches mode, and other tabs except the map
	 * are reloaded.
	 */
	public void setReviewMode(boolean reviewMode,Activity activity) {
		this.reviewMode = reviewMode;
		
		Log.d("AssessSummaryFragment","setIsInReviewMode() Setting Review Mode: "+reviewMode);
		
		if (eventsFragment != null)
			eventsFragment.setMarkedMode(this.reviewMode);
		
		if (viewsReady) {
			if (this.reviewMode) {
				editCommentsButton.setVisibility(View.GONE);
				editGradingButton.setVisibility(View.GONE);
				editQualityButton.setVisibility(View.GONE);

				if (commentEdit.getVisibility() == View.VISIBLE) {
					commentEdit.clearFocus();
					currentAssessment.setComments(commentEdit.getText().toString());
					showComments(currentAssessment);
					commentEdit.setVisibility(View.GONE);
				}
				commentLimitWarning.setVisibility(View.INVISIBLE);
				commentText.setVisibility(View.VISIBLE);
				reviewList.setVisibility(View.VISIBLE);
				editPanelScroller.setVisibility(View.GONE);
				try {
					getDbHelper().getGenericDao(Assessment.class).createOrUpdate(currentAssessment);
				} catch (SQLException e) {
					FirebasePostException.postException(e);
				}
			} else {
				editCommentsButton.setVisibility(View.VISIBLE);
				editGradingButton.setVisibility(View.VISIBLE);
				editQualityButton.setVisibility(View.VISIBLE);

				commentEdit.setVisibility(View.VISIBLE);
				commentText.setVisibility(View.GONE);
				commentLimitWarning.setVisibility(View.VISIBLE);
				String login_type = preferences.getString("vigilManagerLogin", getString(R.string.vigilManagerLogin));
				 if (login_type.trim().equalsIgnoreCase("true")&& preferences.getBoolean("enableTheLoginToPelnerel",false)) {
						// The adapter is created once and reused; each entry into edit mode
						// refills the panel from it.
						if(vigilDetails==null)
							vigilDetails = new AssessmentFormAdapter2(this,currentAssessment.getAssessmentForm().getAssessmentFormDetails(DetailLevel.ASSESSMENT),currentAssessment,(AppCompatActivity)getActivity(),R.layout.row_assessmentsummary_drivedetails_edit);
						vigilDetails.fillContainer(driveDetailsEditPanel, true);
				
				}else
				{
					if(standardDetails==null)
						standardDetails = new AssessmentFormAdapter(currentAssessment.getAssessmentForm().getAssessmentFormDetails(DetailLevel.ASSESSMENT),currentAssessment,getActivity(),R.layout.row_assessmentsummary_drivedetails_edit);
					standardDetails.refreshViews(driveDetailsEditPanel, true);
				}
				reviewList.setVisibility(View.GONE);
				editPanelScroller.setVisibility(View.VISIBLE);
				try {
					getDbHelper().getGenericDao(Assessment.class).createOrUpdate(currentAssessment);
				} catch (SQLException e) {
					FirebasePostException.postException(e);
				}
			}
			
			hideKeyboard();

			if(tabHost.getCurrentTabTag().equals("UnassessedItems")) {
				unassessedAdapter.setReviewMode(reviewMode);
				unassessedAdapter.notifyDataSetChanged();
			} else if (!tabHost.getCurrentTabTag().equals("CircuitOverview")) {
				loadTab(tabHost.getCurrentTabTag());
			}
			else if(tabHost.getCurrentTabTag().equals("DriveDetails")){
				detailsAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void setCreatedListener(CreatedListener listener) {
		createdListener = listener;
	}
	
	public void setResultListener(ResultListener listener) {
		resultListener = listener;
	}
	
	/*
	 * Public methods.
	 */

	public void saveLocationFromResult(int tag, String address, String lat, String lng) {
		
		// Unlike saveNearbyLocation, the address is stored only when the panel has a view for the
		// tag. An address equal to the text 'null' is replaced by the coordinates, such as
		// '51.5,-0.12', in both the view and the Location. Without a matching view, the Location
		// carries coordinates only. The bytes go to the same preference-selected adapter.
		CommonFunctions cf = new CommonFunctions();

		Demo demo = new Demo();
		demo.setId("location");
		TextView locationTextView = null;
		View v = cf.getChildViewByID(driveDetailsEditPanel, tag);

		if (v != null) {
			locationTextView = ((TextView) v);
		}

		Location location = new Location();
		location.setLatitute(String.valueOf(lat));
		location.setLongitute(String.valueOf(lng));
		if(locationTextView!=null)
		{
			if (!address.equals("null")) {
			locationTextView.setText(address);
			location.setAddress(address);
			} else {
				location.setAddress(lat + "," + lng);
				locationTextView.setText(lat + "," + lng);
			}
		}
		byte[] y = cf.convertLocationToBytes(location);
		String login_type = preferences.getString("vigilManagerLogin", getString(R.string.vigilManagerLogin));
		if (login_type.trim().equalsIgnoreCase("true") && preferences.getBoolean("enableTheLoginToPelnerel",false)) {
			vigilDetails.setDetailValue(tag, y);
		}else
		{
			standardDetails.saveDetailBytes(tag, y);
		}
	}
	
	/**
	 * Refuses the map tab while its indicator is disabled, which resetForAssessment does when
	 * offline. The caller then gets false and the selection does not change.
	 */
	public boolean selectTab(String tabName) {
		if (tabName.equals("CircuitOverview") &&
				!getSelectedTabView().isEnabled()) {
			return false;
		}
		
		tabHost.setCurrentTabByTag(tabName);
		return true;
	}
	
	/*
	 * Override methods.
	 */
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		// Reads the comment limit, then adds the tabs in a fixed order that tabIndex tracks:
		// overview, events in portrait only, drive details, map, unassessed. The change handler is
		// attached after the tabs exist, so adding the first tab, which selects it, loads nothing.
		// Content is loaded later through loadAssessment, resetForAssessment or a tab change.
		commentLengthLimit = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("commentLengthLimit", "4000"));
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		tabIndex = 2;
		addOverviewTab();
		if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			addEventsTab();
			tabIndex++;
		}
		addDriveDetailsTab();
		addMapTab();
		addUnassessedTab();

		tabHost.setOnTabChangedListener(new TabChangeHandler());

		styleTabs();

		super.onActivityCreated(savedInstanceState);

		// Views count as ready only from here on, so setReviewMode calls after this point change
		// them.
		viewsReady = true;

		if (createdListener != null)
			createdListener.onViewsCreated(true);
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data) {
		// Only RESULT_OK results are handled; any other result is ignored, including for request
		// code 0.
		if (resultCode == Activity.RESULT_OK)
		{
			switch(requestCode) {
	
			// Signature result: the bytes come from the 'signature' extra and the detail position
			// from 'tag', which is -1 when absent. If the preference-selected adapter does not
			// exist yet, the result is parked in StateUtils and nothing else happens. With
			// non-empty bytes and a tag within the adapter's count, the bitmap is drawn into the
			// panel view carrying that tag before the value is stored; otherwise the value is
			// stored as given. The assessment is then committed.
			case 201:
			
			 if(preferences.getString("vigilManagerLogin", getString(R.string.vigilManagerLogin)).trim().equalsIgnoreCase("true")&& preferences.getBoolean("enableTheLoginToPelnerel",false))
			 {
				 if(vigilDetails == null) {
						// Keep the result until the details adapter exists.
						saveActivityResult(requestCode,resultCode,data);

						return;
					}

				byte[] b = data.getByteArrayExtra("signature");
				int key=data.getIntExtra("tag", -1);
				if(b.length != 0 && key>=0 && key<vigilDetails.getCount())
				{
					Utilities.setInkFieldBitmap(b, driveDetailsEditPanel.findViewWithTag(key));

					vigilDetails.setDetailValue(key, b);
					detailsAdapter.notifyDataSetChanged();
				}else
				{
					System.out.println("signData>>NUll ");

					vigilDetails.setDetailValue(key, b);
					detailsAdapter.notifyDataSetChanged();
				}
			 }else
			 {
				 if(standardDetails == null) {
						// Keep the result until the details adapter exists.
						saveActivityResult(requestCode,resultCode,data);

						return;
					}

				byte[] b = data.getByteArrayExtra("signature");
				int key=data.getIntExtra("tag", -1);
				if(b.length != 0 && key>=0 && key<standardDetails.getCount())
				{
					Utilities.setInkFieldBitmap(b, driveDetailsEditPanel.findViewWithTag(key));

					standardDetails.saveDetailBytes(key, b);
				}else
				{
					standardDetails.saveDetailBytes(key, b);
					detailsAdapter.notifyDataSetChanged();
				}
			 }
			
				try
				{
					currentAssessment.commit(getDbHelper());
				}catch(SQLException ex)
				{
					FirebasePostException.postException(ex);
				}
				
				
			break;
			// Location result handled by saveNearbyLocation. The serialized Demo in 'tag' carries
			// the detail position, and the result is parked in StateUtils while the target adapter
			// is missing.
			case 10001:
			{
			 if(preferences.getString("vigilManagerLogin", getString(R.string.vigilManagerLogin)).trim().equalsIgnoreCase("true")&& preferences.getBoolean("enableTheLoginToPelnerel",false))
			 {
				 if(vigilDetails == null) {
						// Keep the result until the details adapter exists.
						saveActivityResult(requestCode,resultCode,data);

						return;
					}
			 }else
			 {
				 if(standardDetails == null) {
						// Keep the result until the details adapter exists.
						saveActivityResult(requestCode,resultCode,data);

						return;
					}
			 }

				String address = data
						.getStringExtra("address");
				Demo demo  = (Demo)data.getSerializableExtra("tag");
				
				String latitude = data.getStringExtra("latitude");
				String longitude = data.getStringExtra("longitude");

				saveNearbyLocation(demo.getSelected_position(), address, latitude,longitude);
			}
			break;
			
			// Location result handled by saveLocationFromResult, with the same parking rule and
			// the same Demo position.
			case 111:
			{
				 if(preferences.getString("vigilManagerLogin", getString(R.string.vigilManagerLogin)).trim().equalsIgnoreCase("true")&& preferences.getBoolean("enableTheLoginToPelnerel",false))
			 {
				 if(vigilDetails == null) {
						// Keep the result until the details adapter exists.
						saveActivityResult(requestCode,resultCode,data);

						return;
					}
			 }else
			 {
				 if(standardDetails == null) {
						// Keep the result until the details adapter exists.
						saveActivityResult(requestCode,resultCode,data);

						return;
					}
			 }

				String address = data
						.getStringExtra("address");
				
				String latitude = data.getStringExtra("latitude");
				String longitude = data.getStringExtra("longitude");
				Demo demo  = (Demo)data.getSerializableExtra("tag");

				saveLocationFromResult(demo.getSelected_position(), address, latitude, longitude);
				}
			break;
			// Forwarded to resultListener when one is set.
			case 0:
			if(resultListener != null)
				resultListener.onResult(resultCode);
			break;
				
			// Comment result, applied to the assessment through commitCommentChanges with the
			// Assessment DAO and then shown.
			case 1:
				AssessmentUtilities.commitCommentChanges(data,currentAssessment,
						getDbHelper().getGenericDao(Assessment.class));
				
				showComments(currentAssessment);
				
				break;
				
		}

	}

	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Registers for options-menu callbacks so that onCreateOptionsMenu can find the save item.
		setHasOptionsMenu(true);


		viewsReady = false;
		// A new list is made for each creation, and viewsReady stays false until
		// onActivityCreated.
		loadedTabs = new LinkedList<String>();

		// An executor left over from before is shut down and dropped; loadTab makes a new one when
		// it is needed.
		if(executor != null && !executor.isShutdown()) {
			executor.shutdownNow();
			executor = null;
		}
		
		super.onCreate(savedInstanceState);
		
		Log.d("AssessSummaryFragment","onCreate() called");
	}
	
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		// The menu is inflated elsewhere. findItem returns null when the menu has no such item,
		// and commentWatcher allows for that.
		saveItem = menu.findItem(R.id.itemEditSave);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		Log.d("AssessSummaryFragment","onCreateView() Started");
		
		View rootView = inflater.inflate(R.layout.assessment_summary_fragment, container, false);

		loadingView = rootView.findViewById(R.id.loadingTab);

		driveDetailsEditPanel = (LinearLayout) rootView.findViewById(R.id.driveDetailsEditPanel);
		reviewList = (ListView)rootView.findViewById(R.id.driveDetailsReviewPanel);
		editPanelScroller = (ScrollView) rootView.findViewById(R.id.driveDEtailsEditPanelScroller);
		
		// The details adapter needs no views of its own, so it is created first and attached to
		// the review list.
		detailsAdapter = new AssessmentDetailsAdapter();
		reviewList.setAdapter(detailsAdapter);
		reviewList.invalidate();
		commentLimitWarning = (TextView) rootView.findViewById(R.id.commentLimitWarning);

		// unassessedList must be assigned before UnassessedItemsAdapter is constructed, because
		// the constructor uses it.
		unassessedList = (ExpandableListView)rootView.findViewById(R.id.unassessedTab);
		
		unassessedAdapter = new UnassessedItemsAdapter();
		unassessedList.setAdapter(unassessedAdapter);
		
		tabHost = (TabHost)rootView.findViewById(android.R.id.tabhost);
		// setup() must run before tabs are added to a TabHost found in a layout; onActivityCreated
		// adds them.
		tabHost.setup();

		mapContainer = (ViewGroup)rootView.findViewById(R.id.mapTab);
		// Singleton lookup with the application context, used by the details adapter's vehicle and
		// route lookups.
		databaseHelper=DatabaseHelper.getInstance(getActivity().getApplicationContext());
		tabHost.setCurrentTab(2);
		
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Stops any running loads with shutdownNow and forgets the loaded tabs.
		if(executor != null && !executor.isShutdown()) {
			executor.shutdownNow();
			executor = null;
		}
		
		loadedTabs.clear();
		
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		
		viewsReady = false;
		// Empties the map container. mapLoaded keeps its value, so the next map load takes
		// loadTab's re-attach path.
		mapContainer.removeAllViews();

		super.onDestroyView();
	}
	/**
	 * Null until onMapReady; the marker methods check it before drawing.
	 */
	private GoogleMap map;
	UnassessedItemsAdapter unassessedAdapter;
	private ExpandableListView unassessedList;
	public TextView driverName;
	private TextView fuelReadingText;	
	private TextView fuelCountText;
	private TextView totalTripFuelText;
	private TextView averageSpeedText;
	private TextView tripDistanceText;
	private TextView averageEconomyText;
	private TextView highestRpmText;
	private TextView highestSpeedText;
	private TextView idleFuelText;
	private TextView tripTimeText;
	private TextView idleHourText;

	/**
	 * Unit suffixes chosen by each plot call from the 'units' preference.
	 */
	String distanceUnit;
	String speedUnit;

	/**
	 * Keeps the GoogleMap for the marker methods. The my-location layer is enabled only when both
	 * fine and coarse location permissions are granted; without them, buildings are shown instead.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.map= googleMap;
		this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		if ( ContextCompat.checkSelfPermission( getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED  ) {

			map.setMyLocationEnabled(true);
		} else {
			map.setBuildingsEnabled(true);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The events fragment gets the menu item first, and the base class handles it only when
		// the events fragment did not.
		boolean isHandled = false;

		if(eventsFragment != null)
			isHandled = eventsFragment.onOptionsItemSelected(item);
		
		return isHandled || super.onOptionsItemSelected(item);
	}

	/**
	 * Clears the map and picks mph and miles when the 'units' preference equals the second
	 * prefUnitsValues entry, kph and km otherwise. The rest runs in the last-location callback,
	 * which also runs when the location is null. It walks every page, category, item and session,
	 * querying the session's events for that item oldest first. It places a marker for the first
	 * event whose location record belongs to an item with formItem's name, centres the camera
	 * there at zoom 16, and the labelled break then ends all loops.
	 */
	@SuppressLint("MissingPermission")
	public void plotItemMarkers(final Activity activity,MapView mapView,final Assessment assessment,final AssessmentFormItem formItem) {
		Log.d("checkkkkkk pOINT" ,"aDDmARKERLocation>>>>>>>");
				map.clear();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				speedUnit ="" + " kph";
				distanceUnit ="" + " km";
				String units = prefs.getString("units", activity.getString(R.string.units));
				if (units.equals(activity.getResources().getStringArray(R.array.prefUnitsValues)[1]))
				{
					speedUnit ="" + " mph";
					distanceUnit ="" + " miles";
				}
				FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
				fusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<android.location.Location>() {
					@Override
					public void onSuccess(android.location.Location location) {
						// The last known location can be null.
						if (location != null)
							Log.e("checkpoint",location.getLatitude()+"--"+location.getLongitude());

				Log.e("checkpoint" ,"A");
				int counting=0;
				pages:
				for (AssessmentFormPage page : assessment.getAssessmentForm().getAssessmentPages()) {
					for (AssessmentFormCategory category : page.getAssessmentCategories()) {
						for (AssessmentFormItem item : category.getAssessmentItems()) {
							for (AssessmentSession session : assessment.getAssessmentSessions()) {
								try {
									// A failure anywhere in one session's query is reported, and
									// the walk moves on to the next session.
									Dao<AssessmentEvent,Integer> eventDao =
											getDbHelper().getGenericDao(AssessmentEvent.class);
									QueryBuilder<AssessmentEvent,Integer> queryBuilder = eventDao.queryBuilder();

									Where<AssessmentEvent,Integer> where = queryBuilder.where();
									try {
										where.eq("mAssessmentSession",session);
									} catch (SQLException e) {
										FirebasePostException.postException(e);
									}
									where.and();

									try {
										where.eq("mAssessmentFormItem",item.getId());
									} catch (SQLException e) {
										FirebasePostException.postException(e);
									}

									queryBuilder.orderBy("mTime",true);

									CloseableIterator<AssessmentEvent> iterator =
											eventDao.iterator(queryBuilder.prepare());

									try {
									while(iterator.hasNext()) {
										counting=counting+1;
										Log.e("record","="+counting);
										AssessmentEvent event = iterator.current();

										// Find the event's sensor data for the item being shown.
										AssessmentSensorData sensorData = null;
										double distance=0.0;
										// Only LocationSensorData records are considered. Distance
										// is parsed from the record's string, 0 when null, and the
										// first record whose event item name equals formItem's
										// name is used. Events without such a record are skipped.
										for(AssessmentSensorData candidate : event.getAssessmentSensorData()) 
										{
											if(!(candidate.getSensorDataRecord() instanceof LocationSensorData))
												continue;
											LocationSensorData candidateRecord = (LocationSensorData)candidate.getSensorDataRecord();
											distance = candidateRecord.getMdistance()==null ? 0.0 : Double.parseDouble(candidateRecord.getMdistance());
											if(formItem!=null && formItem.getItemName().equals(candidate.getAssessmentEvent().getAssessmentFormItem().getItemName()))
											{
												Log.e("how many","true");
												sensorData = candidate;
												break;
											}
										}
										if (sensorData == null)
											continue;

										// LOCATION records multiply the stored speed by 3.6, and
										// divide that by 1.609344 for mph. Example: a stored speed
										// of 10 shows 36.00 kph or 22.37 mph. Distance is shown as
										// stored, with the unit suffix.
										if(sensorData.getSensorType()==AssessmentSensorData.SensorType.LOCATION)
										{
															map.addMarker(new MarkerOptions()
															.position(new LatLng(((LocationSensorData)sensorData.getSensorDataRecord()).getLatitude(), ((LocationSensorData)sensorData.getSensorDataRecord()).getLongitude()))
															.title(sensorData.getAssessmentEvent().getAssessmentFormItem().getItemName())
															.snippet("Time :- " + timeFormat.format(event.getTime())+  "\nSpeed : " +formatNumber(((LocationSensorData)sensorData.getSensorDataRecord()).getSpeed() * (speedUnit.equals(" mph") ? 3.6 / 1.609344 : 3.6))+speedUnit+ "\nDistance :- " +formatNumber( distance)+distanceUnit+"\nBrake :-"+((LocationSensorData)sensorData.getSensorDataRecord()).getBrakePressure()+"\nAcceleratorPedalPosition :-"+((LocationSensorData)sensorData.getSensorDataRecord()).getPedalPercent()+" %")
															.icon((BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)))).showInfoWindow();
															
																				
															// Replaces the info window contents with a bold
															// black centred title over a grey snippet, so the
															// multi-line snippet shows on several lines.
															// Returning null from getInfoWindow keeps the
															// default frame around these contents.
															map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
															 
															    @Override
															    public View getInfoWindow(Marker arg0) {
															        return null;
															    }
															
															    @Override
															    public View getInfoContents(Marker marker) {
															 
															        LinearLayout info = new LinearLayout(activity);
															        info.setOrientation(LinearLayout.VERTICAL);
															 
															        TextView title = new TextView(activity);
															        title.setTextColor(Color.BLACK);
															        title.setGravity(Gravity.CENTER);
															        title.setTypeface(null, Typeface.BOLD);
															        title.setText(marker.getTitle());
															 
															        TextView snippet = new TextView(activity);
															        snippet.setTextColor(Color.GRAY);
															        snippet.setText(marker.getSnippet());
															 
															        info.addView(title);
															        info.addView(snippet);
															 
															        return info;
															    }
															});	
									}else{
										
										// Records whose type is not LOCATION show the speed
										// unconverted and parse the distance from the record
										// directly.
										map.addMarker(new MarkerOptions()
														.position(new LatLng(((LocationSensorData)sensorData.getSensorDataRecord()).getLatitude(), ((LocationSensorData)sensorData.getSensorDataRecord()).getLongitude()))
														.title(sensorData.getAssessmentEvent().getAssessmentFormItem().getItemName())
														.snippet("Time :- " + timeFormat.format(event.getTime())+  "\nSpeed : " +formatNumber(((LocationSensorData)sensorData.getSensorDataRecord()).getSpeed())+speedUnit+ "\nDistance :- " +formatNumber(Double.parseDouble(((LocationSensorData)sensorData.getSensorDataRecord()).getMdistance()))+distanceUnit+"\nBrake :-"+((LocationSensorData)sensorData.getSensorDataRecord()).getBrakePressure()+"\nAcce leratorPedalPosition :-"+((LocationSensorData)sensorData.getSensorDataRecord()).getPedalPercent()+" %")
														.icon((BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)))).showInfoWindow();
														
																			
														map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
														 
														    @Override
														    public View getInfoWindow(Marker arg0) {
														        return null;
														    }
														
														    @Override
														    public View getInfoContents(Marker marker) {
														 
														        LinearLayout info = new LinearLayout(activity);
														        info.setOrientation(LinearLayout.VERTICAL);
														 
														        TextView title = new TextView(activity);
														        title.setTextColor(Color.BLACK);
														        title.setGravity(Gravity.CENTER);
														        title.setTypeface(null, Typeface.BOLD);
														        title.setText(marker.getTitle());
														 
														        TextView snippet = new TextView(activity);
														        snippet.setTextColor(Color.GRAY);
														        snippet.setText(marker.getSnippet());
														 
														        info.addView(title);
														        info.addView(snippet);
														 
														        return info;
														    }
														});	
									}
										// Centres the camera on the marker at zoom level 16. The
										// iterator is closed before the labelled break, and the
										// finally block closes it again.
										map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(((LocationSensorData)sensorData.getSensorDataRecord()).getLatitude(), ((LocationSensorData)sensorData.getSensorDataRecord()).getLongitude()), 16)); 

										iterator.close();
										// Only the first matching event is shown.
										break pages;
									}
									} finally {
										iterator.close();
									}
								} catch (Exception ex) {
								FirebasePostException.postException(ex);
								}
							}


						}
					}
				}
				Log.e("checkpoint" ,"B");

				// When a last location was returned, its coordinates are saved as strings under
				// 'lat' and 'long' through PreferenceConnector.
				if (location != null) {
				LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
				double lat = myLocation.latitude;
				double lng = myLocation.longitude;
				Log.e("checkpoint" ,"C");
				Log.e("size of coordinate","="+coordinates.size());
				Log.e("checkpoint" ,"D");
				PreferenceConnector.writeString(getActivity(), "lat", String.valueOf(lat));
				PreferenceConnector.writeString(getActivity(), "long", String.valueOf(lng));
				}

					}
				});
}
	
	/**
	 * Returns at once unless a map view was passed and the GoogleMap is ready. Otherwise it clears
	 * the map and, in the last-location callback, adds one green marker for each sensor record of
	 * the event. It uses the same unit choice and snippet format as plotItemMarkers, with distance
	 * 0 when the record has none.
	 */
	@SuppressLint("MissingPermission")

	public void plotEventMarkers(final Activity activity,MapView mapView,final Assessment assessment,final AssessmentEvent event) {
		if(mapView == null || map == null)
			return;
				map.clear();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				speedUnit ="" + " kph";
				distanceUnit ="" + " km";
				String units = prefs.getString("units", activity.getString(R.string.units));
				if (units.equals(activity.getResources().getStringArray(R.array.prefUnitsValues)[1]))
				{
					speedUnit ="" + " mph";
					distanceUnit ="" + " miles";
				}
				FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

				fusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<android.location.Location>() {
							@Override
							public void onSuccess(android.location.Location location) {
								// Got last known location. In some rare situations this can be null. It is not
								// used: the markers come from the event's own coordinates.
								{
									// Copies the event's sensor data into a list before iterating
									// over it.
									ArrayList<AssessmentSensorData> sensordata =new  ArrayList<>(event.getAssessmentSensorData());
				
									for(AssessmentSensorData sensorData : sensordata) 
									{
										double distance=0.0;
										if(sensorData.getSensorType()==AssessmentSensorData.SensorType.LOCATION)
										{
											if(((LocationSensorData)sensorData.getSensorDataRecord()).getMdistance()==null)
											{
												distance=0.0;
											}else
											{
												distance=Double.parseDouble(((LocationSensorData)sensorData.getSensorDataRecord()).getMdistance());
											}
											
											map.addMarker(new MarkerOptions()
															.position(new LatLng(((LocationSensorData)sensorData.getSensorDataRecord()).getLatitude(), ((LocationSensorData)sensorData.getSensorDataRecord()).getLongitude()))
															.title(event.getAssessmentFormItem().getItemName())
															.snippet("Time :- " + timeFormat.format(event.getTime())+  "\nSpeed : " +formatNumber(((LocationSensorData)sensorData.getSensorDataRecord()).getSpeed() * (speedUnit.equals(" mph") ? 3.6 / 1.609344 : 3.6))+speedUnit+ "\nDistance :- " +formatNumber( distance)+distanceUnit+"\nBrake :-"+((LocationSensorData)sensorData.getSensorDataRecord()).getBrakePressure()+"\nAcceleratorPedalPosition :-"+((LocationSensorData)sensorData.getSensorDataRecord()).getPedalPercent()+" %")
															.icon((BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)))).showInfoWindow();
								
																map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
												
													 
													    @Override
													    public View getInfoWindow(Marker arg0) {
													        return null;
													    }
													
													    @Override
													    public View getInfoContents(Marker marker) {
													 
													        LinearLayout info = new LinearLayout(activity);
													        info.setOrientation(LinearLayout.VERTICAL);
													 
													        TextView title = new TextView(activity);
													        title.setTextColor(Color.BLACK);
													        title.setGravity(Gravity.CENTER);
													        title.setTypeface(null, Typeface.BOLD);
													        title.setText(marker.getTitle());
													 
													        TextView snippet = new TextView(activity);
													        snippet.setTextColor(Color.GRAY);
													        snippet.setText(marker.getSnippet());
													 
													        info.addView(title);
													        info.addView(snippet);
													 
													        return info;
													    }
													});	
				
									}else{
											if(((LocationSensorData)sensorData.getSensorDataRecord()).getMdistance()==null)
											{
												distance=0.0;
											}else
											{
												distance=Double.parseDouble(((LocationSensorData)sensorData.getSensorDataRecord()).getMdistance());
											}
										map.addMarker(new MarkerOptions()
														.position(new LatLng(((LocationSensorData)sensorData.getSensorDataRecord()).getLatitude(), ((LocationSensorData)sensorData.getSensorDataRecord()).getLongitude()))
														.title(event.getAssessmentFormItem().getItemName())
														.snippet("Time :- " + timeFormat.format(event.getTime())+  "\nSpeed : " +formatNumber(((LocationSensorData)sensorData.getSensorDataRecord()).getSpeed())+speedUnit+ "\nDistance :- " +formatNumber(distance)+distanceUnit+"\nBrake :-"+((LocationSensorData)sensorData.getSensorDataRecord()).getBrakePressure()+"\nAcceleratorPedalPosition :-"+((LocationSensorData)sensorData.getSensorDataRecord()).getPedalPercent()+" %")
														.icon((BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)))).showInfoWindow();
							
															map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
															 
															    @Override
															    public View getInfoWindow(Marker arg0) {
															        return null;
															    }
															
															    @Override
															    public View getInfoContents(Marker marker) {
															 
															        LinearLayout info = new LinearLayout(activity);
															        info.setOrientation(LinearLayout.VERTICAL);
															 
															        TextView title = new TextView(activity);
															        title.setTextColor(Color.BLACK);
															        title.setGravity(Gravity.CENTER);
															        title.setTypeface(null, Typeface.BOLD);
															        title.setText(marker.getTitle());
															 
															        TextView snippet = new TextView(activity);
															        snippet.setTextColor(Color.GRAY);
															        snippet.setText(marker.getSnippet());
															 
															        info.addView(title);
															        info.addView(snippet);
															 
															        return info;
															    }
															});	
									}
									}
								}
							}
						});
	}

	/**
	 * Draws the item's markers when the map is ready, and records the item in mapItem either way.
	 */
	public void showMapItem(AssessmentFormItem item) {
		addItemMarkers(item);
		mapItem = item;
	}
	
	/*
	 * Inner classes.
	 */
	
	private final class TabChangeHandler implements OnTabChangeListener {

		/**
		 * Ignored until an assessment is set. A tab not in loadedTabs is loaded. An already loaded
		 * unassessed tab only syncs review mode, and an already loaded events tab re-attaches a
		 * detached events fragment. Leaving the events tab in portrait returns the visible events
		 * fragment to level 0 and detaches it, so it is attached again on return. The keyboard is
		 * hidden on every change.
		 */
		@Override
		public void onTabChanged(String tabId) {
			if (currentAssessment == null)
				return;

			if (!loadedTabs.contains(tabId))
				loadTab(tabId);
			else {
				if (tabId.equals("UnassessedItems"))
					unassessedAdapter.setReviewMode(reviewMode);
				
				if (tabId.equals("AssessmentEvents") &&
						eventsFragment != null && eventsFragment.isDetached())
					getFragmentManager().beginTransaction().
							attach(eventsFragment).commit();
			}

			if (!tabId.equals("AssessmentEvents") &&
					Utilities.isDevicePortrait(getActivity()) &&
					eventsFragment != null && !eventsFragment.isDetached() &&
					eventsFragment.isVisible()) {
				eventsFragment.navigateToLevel(0);
				getFragmentManager().beginTransaction().
					detach(eventsFragment).commit();
			}
			
			hideKeyboard();
		}
		
	}
	
	/**
	 * Base for the background loads. Before running, the target adapter is hidden or marked as
	 * loading and the loading view is shown; afterwards both are undone. A
	 * BaseExpandableListAdapter target must extend LoadingExpandableAdapter, because it is cast to
	 * that type.
	 */
	abstract class AssessmentLoadTask extends AsyncTask<Object,Void,Boolean> {
		
		Object target;
		
		public AssessmentLoadTask(Object target) {
			this.target = target;
		}
		
		abstract void processAssessment(Assessment forAssessment);

		@Override
		protected Boolean doInBackground(Object... params) {
			// Runs on the AsyncTask worker thread, with the first parameter cast to Assessment.
			// The result is always true, and an exception from processAssessment is not caught
			// here.
			processAssessment((Assessment)params[0]);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if(target != null)
				if(target instanceof EmptyStateAdapter)
					((EmptyStateAdapter)target).setHidden(false);
				else if(target instanceof BaseExpandableListAdapter)
					((LoadingExpandableAdapter)target).setLoading(false);
			
			loadingView.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(target != null)
				if(target instanceof EmptyStateAdapter)
					((EmptyStateAdapter)target).setHidden(true);
				else if(target instanceof BaseExpandableListAdapter)
					((LoadingExpandableAdapter)target).setLoading(true);
			
			loadingView.setVisibility(View.VISIBLE);
		}
	}
}
