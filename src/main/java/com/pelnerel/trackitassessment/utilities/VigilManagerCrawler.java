/*
 * Fetches assessment pivot-table XML from a web reporting site and keeps a local copy that lasts
 * 24 hours. One static HTTP client, set not to follow redirects, holds the session cookies. login
 * reads the hidden form tokens from the login page, posts them with the credentials and stores the
 * resulting cookies, after which getPivotTableFromManager can download a report. Each downloaded
 * report is written to a file and recorded through DatabaseManager as an assessment history with a
 * file cache entry. getPivotTableFromCache serves that copy until its expiry time, and
 * constructing the crawler starts a background purge of expired entries.
 */
package com.pelnerel.trackitassessment.utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelnerel.trackitassessment.exceptions.NoInternetAccessException;
import com.pelnerel.trackitassessment.exceptions.RecordNotFoundException;
import com.pelnerel.trackitassessment.exceptions.SessionTimedOutException;
import com.pelnerel.trackitassessment.models.AssessmentHistory;
import com.pelnerel.trackitassessment.models.FileCache;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

/**
 * The Apache HTTP client classes used throughout are deprecated on Android, so the warnings are
 * suppressed for the whole class.
 */
@SuppressWarnings("deprecation")
public class VigilManagerCrawler {
	
	private static final String TAG = "VigilManagerCrawler";
	
	/**
	 * MessageFormat templates where {0} is the base URL held in mBaseUrl and {1} is the assessment
	 * ID.
	 */
	private final String MANAGER_LOGIN_URL_FORMAT = "{0}/Login.aspx";
	private final String MANAGER_PIVOT_VIEW_URL_FORMAT = "{0}/Reporting/PivotView.aspx?id={1}&xml=true";

	/**
	 * Static, so every instance shares one client and its cookie store; each constructor call and
	 * each logout replaces it with a fresh client that has no cookies.
	 */
	private static DefaultHttpClient mHttpClient;
	/**
	 * The cookies from the last login; isSessionLoggedIn reads only this list, not the live cookie
	 * store.
	 */
	private static List<Cookie> mCookies;

	private Context mContext;
	private String mBaseUrl;
	
	/**
	 * The order matters: the URL and client must be set before anything can use them, and the
	 * background expiry task is started last.
	 */
	public VigilManagerCrawler(Context context, String baseUrl) {
		super();
		this.mContext = context;
		this.setWebsiteUrl(baseUrl);
		this.setupHttpClient();
		
		this.runAsyncExpiryTask();
	}
	
	/**
	 * Takes the text between the heading attribute and the costCentre attribute, then drops a
	 * leading "Profile Report - " prefix; for example heading="Profile Report - Site A" costCentre
	 * gives "Site A".
	 */
	private String extractNameFromXml(String xml) {
		String startToken = "AssessmentHistory heading=\"";
		String endToken = "\" costCentre";
		// If either token is missing, indexOf returns -1 and substring throws; addToCache catches
		// that and deletes the file it just wrote.
		String name = xml.substring(xml.indexOf(startToken) + startToken.length(), xml.indexOf(endToken));
		if (name != null && name.contains("Profile Report - ")) {
			return name.substring("Profile Report - ".length());
		}
		return name;
	}
	
	/**
	 * Save the given XML string, associating it with the given assessment ID.
	 * 
	 * @param assessmentId
	 * @param xml
	 * @return true if the XML was written and its cache entry saved
	 */
	private boolean addToCache(String assessmentId, String xml) {
		Log.d(TAG, MessageFormat.format("Adding file to cache for ID: {0}", assessmentId));
		boolean success = false;
		// The file is written first, and the database records are touched only if that write
		// succeeds.
		if (FileUtilities.saveAssessmentHistoryXml(this.mContext, assessmentId, xml)) {
			// Get the existing one if it already exists.
			AssessmentHistory assessmentHistory = DatabaseManager.getInstance().getAssessmentHistory(assessmentId);
			
			// If it does not exist, we will need to retrieve the name of the assessment from the saved XML.
			if (assessmentHistory == null) {
				String assessmentHistoryName = "";
				
				try {
					assessmentHistoryName = this.extractNameFromXml(xml);
					
					if (assessmentHistoryName == null) {
						assessmentHistoryName = assessmentId;
					}
				} catch (Exception e) {
					FileUtilities.removeXml(this.mContext, assessmentId);
					return false;
				}
				
				// A new history is created only when the database has none for this ID, so an
				// existing history keeps its stored name.
				assessmentHistory = new AssessmentHistory(null, assessmentId, assessmentHistoryName);
			}
			
			// Expire in 24 hours.
			Calendar calendar = Calendar.getInstance();
			// The expiry is 24 hours from now; a report cached at 10:00 expires at 10:00 the next
			// day.
			calendar.add(Calendar.HOUR, 24);
			
			// Save the file cache record to the database.
			FileCache fileCache = null;
			
			// A history with no cache entry gets a new one named "<id>.xml"; an existing entry is
			// reused with its stored date and expiry reset, so re-downloading extends its life.
			if (assessmentHistory.getCachedFile() == null) {
				fileCache = new FileCache(assessmentId, 
						new Date(calendar.getTimeInMillis()), 
						MessageFormat.format("{0}.xml", assessmentId));
			} else {
				// Refresh the existing cache entry.
				fileCache = assessmentHistory.getCachedFile();
				fileCache.setDateStored(new Date());
				fileCache.setTtl(new Date(calendar.getTimeInMillis()));
			}
			
			// Save the associated file cache.
			DatabaseManager.getInstance().saveFileCache(fileCache);
			
			// The cache entry is saved before it is linked to the history and the history is
			// saved.
			assessmentHistory.setCachedFile(fileCache);
			DatabaseManager.getInstance().saveAssessmentHistory(assessmentHistory);
			
			Log.d(TAG, MessageFormat.format("Cached xml with ID {0} - expires at: {1}", assessmentId, new Date(calendar.getTimeInMillis())));
			success = true;
		} else { // Failed to write the file
			Log.e(TAG, "Could not save the XML file to the cache due to a write error.");
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Finds the first value=" after theToken and returns the text up to the next quote,
	 * URL-encoded; for example id="__VIEWSTATE" value="ab/c" gives "ab%2Fc". Encoding is needed
	 * because the login body is built by hand.
	 */
	private String extractToken(String theString, String theToken) throws UnsupportedEncodingException {
		String strValue = "value=\"";
		String returnValue = theString.substring(theString.indexOf(strValue, theString.indexOf(theToken)) + strValue.length());
		returnValue = returnValue.substring(0, returnValue.indexOf("\""));
		returnValue = URLEncoder.encode(returnValue, "UTF-8");
		return returnValue;
	}
	
	/**
	 * Get the page from the given URL
	 * 
	 * @param httpClient
	 * @param uri
	 * @return the page body
	 */
	private String getPageFromManager(DefaultHttpClient httpClient, URI uri) throws IOException {
		HttpGet httpGet = new HttpGet(uri);
		httpGet.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "PelnerelAssessment");
		HttpResponse response = httpClient.execute(httpGet);
		// The client does not follow redirects, so a redirect from the site comes back as status
		// 302 and is reported as an expired session.
		if (response.getStatusLine().getStatusCode() == 302) {
			// We have a redirect!
			throw new SessionTimedOutException();
		} else if (response.getStatusLine().getStatusCode() == 404) {
			// asked for the wrong URL
			throw new IllegalArgumentException("Bad URL");
		}
		
		StringWriter writer = new StringWriter();
		try {
			// The body is decoded with the platform default charset.
			IOUtils.copy(response.getEntity().getContent(), writer, Charset.defaultCharset());
			return writer.toString();
		} finally {
			writer.close();
		}
	}

	/**
	 * Convert a Stream to a string
	 * 
	 * @param is
	 * @return the stream's lines joined without separators
	 */
	private StringBuilder inputStreamToString(InputStream is) {
		// Lines are appended without their line breaks; an IOException is printed and whatever was
		// read up to that point is returned.
		String line = "";
		StringBuilder total = new StringBuilder();
		
		// Wrap a BufferedReader around the InputStream
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		
		// Read response until the end
		try {
			while ((line = rd.readLine()) != null) { 
				total.append(line); 
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Return full string
		return total;
	}

	private void runAsyncExpiryTask() {
		// Purges expired cache entries off the calling thread, because expirePivotTableCache works
		// on the database and may delete files.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				VigilManagerCrawler.this.expirePivotTableCache();
				return null;
			}
		}.execute();
	}

	private void setupHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		// Turning off redirects is what lets getPageFromManager detect an expired session by
		// status 302.
		HttpClientParams.setRedirecting(httpParams, false); // don't follow redirects
		mHttpClient = new DefaultHttpClient(httpParams);
	}
	
	public boolean deleteAssessmentHistory(AssessmentHistory assessmentHistory) {
		// A null history returns false without touching the database.
		if (assessmentHistory != null) {
			return DatabaseManager.getInstance().removeAssessmentHistory(this.mContext, assessmentHistory);
		}
		
		return false;
	}

	/**
	 * Remove any cached pivot table records where their cached time has expired.
	 */
	public void expirePivotTableCache() {
		List<AssessmentHistory> assessmentHistoryViewList = DatabaseManager.getInstance().getExpiredAssessmentHistoriesFromCache();
		// Logs -1 when the database returns no list at all, so that case can be told apart from an
		// empty list.
		Log.d(TAG, "Expired Assessment History count: " + (assessmentHistoryViewList == null ? -1 : assessmentHistoryViewList.size()));
		if (assessmentHistoryViewList != null && assessmentHistoryViewList.size() > 0) {
			for(AssessmentHistory assessmentHistory : assessmentHistoryViewList) {
				DatabaseManager.getInstance().removeAssessmentHistory(this.mContext, assessmentHistory);
			}
		}
	}
	
	/**
	 * Get the Pivot Table XML from the Cache.
	 * 
	 * @param assessmentId
	 * @return the cached XML
	 * @throws FileNotFoundException
	 */
	public String getPivotTableFromCache(String assessmentId) throws FileNotFoundException {
		Log.d(TAG, MessageFormat.format("Requesting [cache] pivot view page for ID: {0}", assessmentId));
		AssessmentHistory assessmentHistory = DatabaseManager.getInstance().getAssessmentHistory(assessmentId);
		if (assessmentHistory == null || assessmentHistory.getCachedFile() == null) {
			throw new FileNotFoundException("Missing from cache!");
		} else if (assessmentHistory.getCachedFile().getTtl().before(new Date())) {
			Log.d(TAG, "Cache has expired, deleting cache file.");
			DatabaseManager.getInstance().removeAssessmentHistory(this.mContext, assessmentHistory);
			throw new FileNotFoundException("Cache expired.");
		}
		
		return FileUtilities.getAssessmentHistoryXml(this.mContext, assessmentId);
	}

	/**
	 * Get the Pivot Table XML from the Pelnerel Manager site. 
	 * 
	 * @param assessmentId
	 * @throws NoInternetAccessException 
	 * @throws IOException when the page cannot be read, or SessionTimedOutException when the session has expired
	 */
	public String getPivotTableFromManager(String assessmentId) throws NoInternetAccessException, RecordNotFoundException, IOException {
		Log.d(TAG, MessageFormat.format("Requesting [manager] pivot view page for ID: {0}", assessmentId));
		if (!Utilities.isOnline(this.mContext)) {
			throw new NoInternetAccessException();
		}
		
		try {
			URI pivotViewPageURL = new URI(MessageFormat.format(this.MANAGER_PIVOT_VIEW_URL_FORMAT, mBaseUrl, (assessmentId)));
			String body = getPageFromManager(mHttpClient, pivotViewPageURL);
			// The site reports an unknown ID with a body that starts with "Error" rather than with
			// an HTTP error status.
			if (body.startsWith("Error")) {
				throw new RecordNotFoundException(MessageFormat.format("ID: {0} does not exist!", assessmentId));
			} else {
				boolean saved = false;
				// If it saves, we know it is a valid page.
				try {
					// Any exception from caching, including a body in which the name tokens cannot
					// be found, counts as not saved and is reported below as an invalid page.
					saved = this.addToCache(assessmentId, body);
				} catch(Exception e) {
					
				}
				if (!saved) {
					throw new IllegalArgumentException(
							MessageFormat.format("Pelnerel Manager returned an invalid page for ID {0}. Please check your preferences.", assessmentId));
				}
			}
			
			return body;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch(UnknownHostException e) {
			throw new NoInternetAccessException();
		} catch (IOException e) {
			throw e;
		} catch(IllegalArgumentException e) {
			throw e;
		}
		// Reached only after a URI syntax error, which is logged and not rethrown.
		return null;
	}

	public boolean isSessionLoggedIn() {
		// True only when the last successful login left at least three cookies.
		return (mCookies != null && mCookies.size() >= 3);
	}
	
	public boolean login(String username, String password) throws NoInternetAccessException {
		Log.d(TAG, MessageFormat.format("Logging in for user: {0}", username));
		if (!Utilities.isOnline(this.mContext)) {
			throw new NoInternetAccessException();
		}
		
		try {
			URI loginPageURL = new URI(MessageFormat.format(this.MANAGER_LOGIN_URL_FORMAT, mBaseUrl));
			// If this throws an IOException, mCookies keeps its earlier value, so the value
			// returned below reflects the previous session.
			mCookies = this.loginToVigilManagerSite(mHttpClient, loginPageURL, username, password);
		} catch (UnknownHostException e) {
			throw new NoInternetAccessException();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		return isSessionLoggedIn();
	}
	
	/**
	 * Login to the vigil manager site.
	 * 
	 * @param httpClient
	 * @return the session cookies
	 */
	public List<Cookie> loginToVigilManagerSite(DefaultHttpClient httpClient, URI uri, String username, String password) throws IOException {
		String viewState = "";
		String eventValidation = "";
		
		HttpResponse response;
		StringWriter writer = null;
		
		// Fetching the login page first supplies the __VIEWSTATE and __EVENTVALIDATION values the
		// form post must echo back.
		response = httpClient.execute(new HttpGet(uri));
		writer = new StringWriter();
		IOUtils.copy(response.getEntity().getContent(), writer, Charset.defaultCharset());
		viewState = extractToken(writer.toString(), "__VIEWSTATE");
		eventValidation = extractToken(writer.toString(), "__EVENTVALIDATION");
		writer.close();
		
		// The form body is built by hand, so the credentials must be URL encoded like the tokens.
		String encodedUsername = username == null ? null : URLEncoder.encode(username, "UTF-8");
		String encodedPassword = password == null ? null : URLEncoder.encode(password, "UTF-8");
		
		// Construct the login form parameters
		List<BasicNameValuePair> loginParameters = new ArrayList<BasicNameValuePair>();
		loginParameters.add(new BasicNameValuePair("__VIEWSTATE",  viewState));
		loginParameters.add(new BasicNameValuePair("__EVENTVALIDATION", eventValidation));
		loginParameters.add(new BasicNameValuePair("Main%24content%24LoginControl%24UserName", encodedUsername));
		loginParameters.add(new BasicNameValuePair("Main%24content%24LoginControl%24Password", encodedPassword));
		loginParameters.add(new BasicNameValuePair("Main%24content%24LoginControl%24LoginButton", "Log%20In"));
		
		// The same tokens and credentials are sent again under a second set of field names, all in
		// one body.
		loginParameters.add(new BasicNameValuePair("__VIEWSTATE",  viewState));
		loginParameters.add(new BasicNameValuePair("__EVENTVALIDATION", eventValidation));
		loginParameters.add(new BasicNameValuePair("Main%24ctl00%24content%24content%24LoginControl%24UserName", encodedUsername));
		loginParameters.add(new BasicNameValuePair("Main%24ctl00%24content%24content%24LoginControl%24Password", encodedPassword));
		loginParameters.add(new BasicNameValuePair("Main%24ctl00%24content%24content%24LoginControl%24LoginButton", "Log%20In"));
		StringBuilder rawPostBody = new StringBuilder();
		for(NameValuePair nextPair : loginParameters) {
			rawPostBody.append(nextPair.getName() + "=" + nextPair.getValue());
			rawPostBody.append("&");
		}
		// Removes the trailing "&" left by the loop; the list is never empty, so there is always
		// one to remove.
		rawPostBody.deleteCharAt(rawPostBody.length() - 1);
		
		// Build the post body
		HttpPost post = new HttpPost(uri);
		StringEntity entity = new StringEntity(rawPostBody.toString(),"UTF-8"); 
		entity.setContentType("application/x-www-form-urlencoded");
		post.setEntity(entity);
		
		// Execute it to establish a session
		response = httpClient.execute(post);
		StringBuilder total = this.inputStreamToString(response.getEntity().getContent());
		Log.w("SENCIDE", total.toString());
		Log.e("My App", response.getStatusLine().getStatusCode()+"");
		
		// The cookies come from the client's store, so they include any set while fetching the
		// login page as well as by the post.
		return httpClient.getCookieStore().getCookies();
	}
	
	public void logout() {
		// Clearing the cookies and building a new client both end the session; the new client's
		// cookie store starts empty.
		mCookies = null;
		this.setupHttpClient();
	}
	
	public void setWebsiteUrl(String websiteUrl) {
		// Only one trailing slash is removed, so a value ending in "/app/" becomes ".../app"
		// before the URL templates add "/Login.aspx" or "/Reporting/...".
		if (websiteUrl != null && websiteUrl.endsWith("/")) {
			websiteUrl = websiteUrl.substring(0, websiteUrl.lastIndexOf('/'));
		}
		Log.d(TAG, "Using URL: " + websiteUrl);
		// A null URL falls back to a fixed default base address.
		this.mBaseUrl = websiteUrl == null ? "https://manager.example/TEST/website" : websiteUrl;
	}
}
