/*
 * Wraps a SOAP web service for an Android app. Each public method builds a named request with
 * ksoap2, sends it through one of two shared static HTTP transports, and turns the reply into
 * strings, model objects, lists or raw SoapObject trees. Every call except insertSafetySuggestion
 * goes through callSoapMethod, which adds an optional username/password header, wraps transport
 * failures in IOException and rejects empty replies. insertSafetySuggestion uses
 * callSoapMethodService instead, which always adds the header and keeps its own transport. Proxy
 * settings from configureProxy are static and are read only when a transport is first built, so
 * they must be set before the first call. Some parsers also write results outside the method, into
 * a DatabaseHelper or into the static lists of GeneralValues.
 */
package com.pelnerel.trackitassessment.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.models.Comments;
import com.pelnerel.trackitassessment.models.Courses;
import com.pelnerel.trackitassessment.models.Department;
import com.pelnerel.trackitassessment.models.RecommendationsManagerGroups;
import com.pelnerel.trackitassessment.models.Routes;
import com.pelnerel.trackitassessment.models.Status;
import com.pelnerel.trackitassessment.models.TaskList;
import com.pelnerel.trackitassessment.models.Tasks;
import com.pelnerel.trackitassessment.tasklist.Priority;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import feedback.soap.SuggestionRequest;
import lombok.SneakyThrows;
import vehicle.division.VehicleDivision;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps no instance state. The transports and proxy settings are static fields, so every instance
 * and every thread in the process shares them.
 */
public class VigilManagerWebServicesHelper
{																																										// constants that are used by all webservices
	/**
	 * Used three ways: as the namespace of each request element, as the prefix of each SOAP action
	 * (for example NAMESPACE + "GetRoutes"), and as the namespace of the authentication header
	 * elements built by buildAuthHeader.
	 */
	public static final String																					NAMESPACE		= "http://vigilmanager.com/";
	/**
	 * Set by configureProxy. When true, a transport built afterwards is the authenticated proxy
	 * variant; otherwise it is a plain HttpTransportSE.
	 */
	private static boolean																						mProxyRequiresAuth;
	/**
	 * Proxy credentials start empty and are overwritten only when configureProxy is called with
	 * authentication on. Turning authentication off leaves the old values in place, but no
	 * transport built afterwards reads them.
	 */
	private static String																							mProxyUsername = "";
	private static String																							mProxyPassword = "";
	private static String																							mProxyWorkstation = "";
	private static String																							mProxyDomain = "";
	/**
	 * Built lazily on the first callSoapMethod call and then reused for every later call. Nothing
	 * here clears it, so proxy changes made after that first call never reach it.
	 */
	private static HttpTransportSE mHttpTransportSE;
	/**
	 * A second transport with the same lazy rule, used only by callSoapMethodService. Its proxy
	 * choice is fixed by whatever configureProxy had set before its own first use, which may
	 * differ from the first transport's.
	 */
	private static HttpTransportSE mHttpTransportSENEW;

	/**
	 * Ten minutes, that is 10 × 60 × 1000 = 600000 milliseconds. It is passed only to the plain
	 * transport constructors, not to the proxied ones.
	 */
	private final static int timeOut = 10 * 60 * 1000; // 10 mins

	/**
	 * Both constructors leave the object empty, since all working state lives in the static fields
	 * above.
	 */
	public VigilManagerWebServicesHelper()
		{
		}

	public VigilManagerWebServicesHelper(final Context context)
		{
		}

	/**
	 * Builds the SOAP header element AuthHeader in NAMESPACE with two children, Username and
	 * Password, each holding its argument as text. Both SOAP helpers place the result as the
	 * single entry of envelope.headerOut.
	 */
	private static Element buildAuthHeader(final String username, final String password)
		{
			Element Auth_Header = new Element().createElement(VigilManagerWebServicesHelper.NAMESPACE, "AuthHeader");

			Node Header_User = new Element().createElement(VigilManagerWebServicesHelper.NAMESPACE, "Username");
			Header_User.addChild(Node.TEXT, username);
			Auth_Header.addChild(Node.ELEMENT, Header_User);

			Node Header_Pswd = new Element().createElement(VigilManagerWebServicesHelper.NAMESPACE, "Password");
			Header_Pswd.addChild(Node.TEXT, password);
			Auth_Header.addChild(Node.ELEMENT, Header_Pswd);

			return Auth_Header;
		}

	/**
	 * Stores proxy settings for transports that do not exist yet. Because both transports are
	 * created once and then kept, this must run before the first web service call of each kind to
	 * have any effect.
	 */
	public static void configureProxy(final boolean requiresNTLMAuthentication, final String username,
		final String password, final String workstation, final String domain)
		{
			mProxyRequiresAuth = requiresNTLMAuthentication;

			if (requiresNTLMAuthentication)
				{
					mProxyUsername = username;
					mProxyPassword = password;
					mProxyWorkstation = workstation;
					mProxyDomain = domain;
				}

		}

	/**
	 * A central method for all SOAP calls
	 */
	@SneakyThrows
	public static Object callSoapMethod(final String SOAP_ADDRESS,
		final String SOAP_ACTION,
		final String METHOD_NAME,
		final String username,
		final String password,
		final List<PropertyInfo> params)
		{
			// Builds one request, sends it synchronously on the calling thread and returns
			// envelope.getResponse(). Thanks to @SneakyThrows, the IOException thrown below leaves
			// the method even though no throws clause declares it.
			SoapSerializationEnvelope envelope;
			SoapObject request;
			// The request element takes the method name, for example GetRoutes in NAMESPACE. Each
			// PropertyInfo then becomes a child element in list order.
			request = new SoapObject(NAMESPACE, METHOD_NAME);

			// A null list is allowed and sends a request with no parameters, as the list-fetching
			// calls do.
			if (params != null)
				{
					for (final PropertyInfo p : params)
						{
							request.addProperty(p);
						}
				}

			envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);

			// No adornments are written and implicitTypes leaves out xsi:type attributes, so
			// parameters go out as plain named elements. dotNet selects ksoap2's .NET-compatible
			// encoding for the envelope.
			envelope.setAddAdornments(false);
			envelope.implicitTypes = true;
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			// username must not be null, because isEmpty() is called on it. An empty string sends
			// the request without the AuthHeader, which checkCredentialIsValid relies on by
			// passing "".
			if (!username.isEmpty())
				{
					final Element[] headerList = new Element[1];
					headerList[0] = buildAuthHeader(username, password);
					envelope.headerOut = headerList;
				}

			// The first call fixes the transport type and its proxy credentials, and later calls
			// only change the URL. With the proxy flag off, the transport also gets the ten-minute
			// timeout.
			if (mHttpTransportSE == null)
				if (mProxyRequiresAuth)
					mHttpTransportSE = new AuthenticatedProxiedHttpTransportSE(SOAP_ADDRESS, mProxyUsername,mProxyPassword,mProxyWorkstation, mProxyDomain);
				else
					mHttpTransportSE = new HttpTransportSE(SOAP_ADDRESS, timeOut);

			// Reset on every call because the shared transport may have been built for a different
			// SOAP_ADDRESS, which is the STAGE argument of the public methods.
			mHttpTransportSE.setUrl(SOAP_ADDRESS);

			mHttpTransportSE.debug = false;
			Log.e("My issue",METHOD_NAME+" Make the web service call");

			try
			{
				// Blocks until the server answers, the socket times out or the connection fails.
				// On success the reply is parsed into envelope for getResponse below.
				mHttpTransportSE.call(SOAP_ACTION, envelope);
			}
            catch (SocketTimeoutException timeoutException)
                {
                    // SocketTimeoutException is a subclass of IOException, so it must be caught
                    // before the general handler to get its own timeout message. The exception is
                    // reported through postException first and then rethrown wrapped, keeping it
                    // as the cause.
                    FirebasePostException.postException(timeoutException);

                    throw new IOException("Connecting to Pelnerel Manager timed out. Please check your network connection. Details: " + timeoutException.getMessage(),timeoutException);

                }
			catch (Exception e)
			{
				// Every other failure, including an XmlPullParserException while parsing the
				// reply, is reported and rethrown as an IOException. Callers therefore see a
				// single exception type for transport and parse errors.
				FirebasePostException.postException(e);

				throw new IOException("Failed to connect to Pelnerel Manager. Details: " + e.getMessage(), e);
			}

			
			// An empty body becomes NullResponseException, thrown outside the try so it is not
			// rewrapped as an IOException. GetAutoPopulateValue and LogOutUser are exempt and get
			// null back: getAutoPopulateValue turns that into a null string, and getUserLoggedOut
			// ignores the reply.
			if (envelope.getResponse() == null)
				if (!METHOD_NAME.equals("GetAutoPopulateValue") && !METHOD_NAME.equals("LogOutUser"))
					throw new NullResponseException("Pelnerel Manager returned an empty response. The most likely cause is an incorrect webservice username or password");

			return envelope.getResponse();

		}

	/**
	 * A method for all SOAP calls using mHttpTransportSENEW object
	 */
	@SneakyThrows
	private static Object callSoapMethodService(final String SOAP_ADDRESS,final String SOAP_ACTION,final String METHOD_NAME,final String username,final String password,final List<PropertyInfo> params)
	{
		// Same flow as callSoapMethod with three differences: adornments are on, the AuthHeader is
		// always added, and the request goes through the separate mHttpTransportSENEW. As a
		// result, insertSafetySuggestion never shares a transport with the other calls.
		SoapSerializationEnvelope envelope;
		SoapObject request;
		request = new SoapObject(NAMESPACE, METHOD_NAME);

		if (params != null)
		{
			for (final PropertyInfo p : params)
			{
				request.addProperty(p);
			}
		}

		envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);

		// Adornments stay on here, unlike in callSoapMethod, so ksoap2 writes its id and type
		// adornments around the complex SuggestionRequest value.
		envelope.setAddAdornments(true);
		envelope.implicitTypes = true;
		envelope.dotNet = true;

		envelope.setOutputSoapObject(request);


			// The header is added unconditionally, even when username is empty, so this path
			// always sends the AuthHeader.
			final Element[] headerList = new Element[1];
			headerList[0] = buildAuthHeader(username, password);
			envelope.headerOut = headerList;




		// Built once on first use. It is the proxy transport when configureProxy turned
		// authentication on beforehand, otherwise the plain one with the ten-minute timeout. Both
		// branches of the outer if only log which case applied.
		if (mHttpTransportSENEW == null) {

			Log.e("mHttpTransportSENEW","mHttpTransportSENEW has value");
			if (mProxyRequiresAuth)
				mHttpTransportSENEW = new AuthenticatedProxiedHttpTransportSE(SOAP_ADDRESS, mProxyUsername, mProxyPassword, mProxyWorkstation, mProxyDomain);
			else
				mHttpTransportSENEW = new HttpTransportSE(SOAP_ADDRESS, timeOut);

		}
		else
		{
			Log.e("mHttpTransportSENEW","mHttpTransportSENEW has previous value");
		}

			// The URL is reset on each call since the kept transport may still point at an earlier
			// address.
			mHttpTransportSENEW.setUrl(SOAP_ADDRESS);

		mHttpTransportSENEW.debug = false;
		Log.e("My issue","Make the web service call");
		try
		{
			// Blocks until a reply is parsed into envelope or an exception is raised.
			mHttpTransportSENEW.call(SOAP_ACTION, envelope);
		}

        catch (final SocketTimeoutException error)
        {
			// Timeouts are caught first because SocketTimeoutException is itself an IOException.
			// Each handler reports the exception and rethrows it wrapped in an IOException that
			// keeps it as the cause; only the timeout handler uses a different message.
			FirebasePostException.postException(error);

			throw new IOException("Connecting to Pelnerel Manager timed out. Please check your network connection. Details: " + error.getMessage(), error);
        }
		catch (IOException | NullPointerException e)
		{
			FirebasePostException.postException(e);

			throw new IOException("Failed to connect to Pelnerel Manager. Please check your network connection. Details: " + e.getMessage(),e);
		}
		catch (Exception error)
        {
			FirebasePostException.postException(error);

			throw new IOException("Failed to connect to Pelnerel Manager. Please check your network connection. Details: " + error.getMessage(), error);
        }

		// Only GetAutoPopulateValue is exempt from the empty-reply check here. Any other method
		// name with an empty body, including the one insertSafetySuggestion uses, ends in
		// NullResponseException.
		if (envelope.getResponse() == null)
			if (!METHOD_NAME.equals("GetAutoPopulateValue"))
				throw new NullResponseException("Pelnerel Manager returned an empty response. The most likely cause is an incorrect webservice username or password");

		return envelope.getResponse();

	}

	/**
	 * Method verifies if the pelnerel server validates the correct status code provided by the user This method is used by Pelnerel Assessment app
	 */
	public static String getResultFromConnection(final String STAGE, final String name, final String password, final String companyName, final String statusCode) throws IOException, XmlPullParserException, NullResponseException
	{
		// Sends CheckUser with two body parameters: companyName goes out under the name username,
		// and statusCode under password. The name and password arguments are used only for the
		// AuthHeader.
		final String METHOD_NAME = "CheckUser";
		final String SOAP_ACTION = NAMESPACE + "CheckUser";
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the username parameter
		PropertyInfo param = new PropertyInfo();
		param.setName("username");
		param.setValue(companyName);
		params.add(param);

		// Fill in the password parameter
		param = new PropertyInfo();
		param.setName("password");
		param.setValue(statusCode);
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME, name, password, params);

		Log.e("Response==", "" + res);

		// toString() returns the text of a primitive reply. An empty reply never gets this far,
		// because callSoapMethod has already thrown NullResponseException.
		return res.toString();
	}

	/**
	 * Method verifies if the given web app and web service credentials are valid
	 */
	public static String checkCredentialIsValid(final String STAGE, final String webAppURL, final String webServiceURL, final String webServiceUsername, final String webServicePassword) throws IOException, XmlPullParserException, NullResponseException
	{
		// Sends four body parameters in the order webAppUrl, webServiceUrl, webServiceUsername,
		// webServicePassword. The header credentials are empty strings, so callSoapMethod sends no
		// AuthHeader.
		final String METHOD_NAME = "CredentialIsValid";
		final String SOAP_ACTION = NAMESPACE + METHOD_NAME;

		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the web app URL parameter
		PropertyInfo param = new PropertyInfo();
		param.setName("webAppUrl");
		param.setValue(webAppURL);
		params.add(param);

		// Fill in the web service URL parameter
		param = new PropertyInfo();
		param.setName("webServiceUrl");
		param.setValue(webServiceURL);
		params.add(param);

		param = new PropertyInfo();
		param.setName("webServiceUsername");
		param.setValue(webServiceUsername);
		params.add(param);

		param = new PropertyInfo();
		param.setName("webServicePassword");
		param.setValue(webServicePassword);
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME, "","",params);

		Log.e("Response==", "" + res);

		return res.toString();
	}

	public static SoapObject getAWSConfig(final String STAGE, final String name, final String password) throws IOException, XmlPullParserException, NullResponseException
	{
		// Takes no body parameters. Returns the reply as a SoapObject tree, or null when the reply
		// is some other type, such as a SoapPrimitive.
		final String METHOD_NAME = "GetAWSConfigurationData";
		final String SOAP_ACTION = NAMESPACE + METHOD_NAME;

		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, null);
		if(res instanceof SoapObject)
		{
			return (SoapObject) res;
		}
		return null;
	}

	public static ArrayList<VehicleDivision> getAllDivisons(final Activity activity, final String pid, final String STAGE, final String username, final String password, final String[] values) throws IOException, XmlPullParserException, NullResponseException
	{
		// Expects the reply to hold a Response element containing a Message text and a Divisions
		// element. If Message is exactly "true", the list is filled; any other text is shown as a
		// toast, and the list comes back empty.
		final ArrayList<VehicleDivision> divisionList = new ArrayList<>();
		final String METHOD_NAME = "GetDivisionListing";
		final String SOAP_ACTION = NAMESPACE + "GetDivisionListing";

		// make the properties
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the pid parameter
		final PropertyInfo param = new PropertyInfo();
		param.setName("pid");
		param.setValue(pid);
		params.add(param);

		// Make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password,params);

		// The cast assumes a structured reply; a primitive reply raises ClassCastException here.
		final SoapObject soapObject = (SoapObject) res;
		System.out.println(">> "+soapObject);

		final SoapObject responseObj = (SoapObject) soapObject.getProperty("Response");
		final SoapObject divisionsObj = (SoapObject) responseObj.getProperty("Divisions");
		final String responseMessage = responseObj.getPropertyAsString("Message");

		// Compared case-sensitively, so "True" counts as failure and its text is shown to the
		// user.
		if (responseMessage.equals("true"))
		{
			for (int i = 0; i < divisionsObj.getPropertyCount(); i++)
			{
				// hasProperty tests the Divisions element as a whole, not child i. So either no
				// child is read, or every child is cast to SoapObject and must carry DIVISION_ID
				// and DIVISION_NAME. Each division is created with the flag false.
				if (divisionsObj.hasProperty("Division"))
				{
					final SoapObject divisionSO = (SoapObject) divisionsObj.getProperty(i);
					divisionList.add(new VehicleDivision(divisionSO.getPropertyAsString("DIVISION_ID"), divisionSO.getPropertyAsString("DIVISION_NAME"), false));
				}
			}
		}
		else
		{
			// Show the server message to the user
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// A Toast has to be created on the UI thread, so it is posted through
					// runOnUiThread rather than shown from the calling thread. The method then
					// returns the empty list without waiting for the toast.
					Toast.makeText(activity, responseMessage, Toast.LENGTH_SHORT).show();
				}
			});
		}
		return divisionList;
	}
	
	/**
	 * Return the user data details to the calling Activity This method is used by Pelnerel Assessment app
	 */
	public static ArrayList<PersonDetails> getLimitedUserDetails(final String STAGE, final String name, final String password, final String assessorId, final Context context, DatabaseHelper dbh) throws IOException, XmlPullParserException, NullResponseException
	{
		// Parses the UserData element in three stages: people into the returned list, departments
		// into a local list, then recommendation manager groups straight into the database.
		// Database work starts only after people and departments have been parsed, so a parse
		// failure in either leaves the tables untouched.
		final String METHOD_NAME = "GetUserDataByPermissionWithDepartment";
		final String SOAP_ACTION = NAMESPACE + "GetUserDataByPermissionWithDepartment";
		final ArrayList<PersonDetails> UserDetailsList = new ArrayList<>();

		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the assessor Id parameter
		final PropertyInfo param = new PropertyInfo();
		param.setName("assessorid");
		param.setValue(assessorId);
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);

		final SoapObject soapObject = (SoapObject) res;

		final SoapObject soapInnerObject = (SoapObject) soapObject.getProperty("UserData");

		final SoapObject responseObjNew = (SoapObject) soapInnerObject.getProperty("PersonDetails");

		// Only SoapObject children of PersonDetails become people; any other child is skipped.
		for (int i = 0; i < responseObjNew.getPropertyCount(); i++)
		{
			final Object obj = responseObjNew.getProperty(i);
			if (obj instanceof SoapObject)
			{
				final SoapObject sObj2 = (SoapObject) obj;

				PersonDetails person = new PersonDetails();

				// All eight fields must exist on every person element, because getProperty(name)
				// is called without a hasProperty check.
				final String pid = sObj2.getProperty("pid").toString();
				final String fname = sObj2.getProperty("fname").toString();
				final String mname = sObj2.getProperty("mname").toString();
				final String lname = sObj2.getProperty("lname").toString();
				final String pno = sObj2.getProperty("pno").toString();
				// The Y/N flags are upper-cased and then compared ignoring case. So "y" and "Y"
				// both mean true, and any other text, including an empty anyType{} element, means
				// false.
				final String isManager = sObj2.getProperty("isManager").toString().toUpperCase();
				final String hasAppEmailPermission = sObj2.getProperty("hasAppEmailPermission").toString().toUpperCase();
				final String secondaryID = sObj2.getProperty("secondaryid").toString();

				person.setId(pid);
				person.setPno(pno);
				person.setFirst_name(fname);

				person.setManager(isManager.equalsIgnoreCase("Y"));
				person.setHaveEmailPriv(hasAppEmailPermission.equalsIgnoreCase("Y"));

				// An empty middle name element prints as anyType{} and is stored as an empty
				// string. The same rule applies to secondaryid below, while first and last names
				// are stored as printed.
				if (!mname.equalsIgnoreCase("anyType{}"))
					person.setMiddle_name(mname);
				else
					person.setMiddle_name("");

				if (!secondaryID.equalsIgnoreCase("anyType{}"))
					person.setSecondaryID(secondaryID);
				else
					person.setSecondaryID("");

				person.setLast_name(lname);
				UserDetailsList.add(person);
			}
		}

		// Get departments
		final ArrayList<Department> departmentList = new ArrayList<>();
		// Every child of Departments is cast to SoapObject with no type check and must have both
		// id and name.
		final SoapObject departmentsObj = (SoapObject) soapInnerObject.getProperty("Departments");
		Log.e("DepartmentsObj",departmentsObj.toString());
		for(int i = 0; i < departmentsObj.getPropertyCount(); i++)
		{
			final Department department = new Department();

			final SoapObject departmentObj = (SoapObject) departmentsObj.getProperty(i);
			department.setDeptId(departmentObj.getProperty("id").toString());
			department.setName(departmentObj.getProperty("name").toString());
			departmentList.add(department);

			Log.e("Departments >>",department.getName());
		}
		
		// Get reccommended manager groups
		dbh.deleteTable("recommendationsmanagergroups");

		// Recreate the table
		dbh.createTable("recommendationsmanagergroups");
		// The groups table is emptied by dropping and recreating it before parsing, so afterwards
		// it holds only this reply's groups. A missing RecommendationsManagerGroups element or a
		// bad entry is caught and only printed. The table then holds whatever groups were inserted
		// before the failure, possibly none.
		try
		{
			final SoapObject recommendationsManagerGroupsObj = (SoapObject) soapInnerObject.getProperty("RecommendationsManagerGroups");
			Log.e("recommendedManagerGroup",recommendationsManagerGroupsObj.toString());
			for(int i = 0; i < recommendationsManagerGroupsObj.getPropertyCount(); i++)
			{
				final Object obj = recommendationsManagerGroupsObj.getProperty(i);
				// Non-SoapObject children are skipped, so they never produce a row.
				if (obj instanceof SoapObject)
				{
					final SoapObject recommendationsManagerGroupSO = (SoapObject) obj;

					final RecommendationsManagerGroups recommendationsManagerGroup = new RecommendationsManagerGroups();
					recommendationsManagerGroup.setGroupId(recommendationsManagerGroupSO.getProperty("groupid").toString());
					recommendationsManagerGroup.setGroupName(recommendationsManagerGroupSO.getProperty("groupname").toString());
					dbh.insertRecommendGroups(recommendationsManagerGroup);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Departments are written only after the groups block, whether or not it failed.
		// insertDepartments is called once per parsed department, in reply order.
		for(Department department : departmentList)
		{
			dbh.insertDepartments(department);
		}

		Log.e("User Data Size====", "" + UserDetailsList.size());

		return UserDetailsList;
	}

	public static String getLatestAppVersion(final String STAGE,final String username,final String password,final Context context) throws IOException, NullResponseException
	{
		final String methodName = "GetLatestAppVersion";
		final String soapAction = NAMESPACE + methodName;
		final String versionNo;
		final List<PropertyInfo> params = new ArrayList<>();

		// The stored Company preference is upper-cased and sent as clientName. When no preference
		// is stored, an empty string is sent.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Fill in the client name parameter
		PropertyInfo param = new PropertyInfo();
		param.setName("clientName");
		param.setValue(prefs.getString("Company", "").toUpperCase());
		params.add(param);

		// Fill in the app type parameter
		param = new PropertyInfo();
		// appType is a fixed string, so the server is always asked about this one app.
		param.setName("appType");
		param.setValue("PelnerelAssessmentApp");
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, soapAction, methodName,username,password, params);

		final SoapObject soapObject = (SoapObject) res;

		// Reads the AppVersion child of the structured reply and casts it to SoapPrimitive. A
		// complex AppVersion element would raise ClassCastException instead of returning a value.
		final SoapPrimitive soapInnerObject = (SoapPrimitive) soapObject.getProperty("AppVersion");

		versionNo = soapInnerObject.toString();

		return versionNo;
	}
	
	public static String downloadAssessment(final String assessmentxmlpath, final String assessmentxmlname, final String STAGE, final String name, final String password, final String pid) throws IOException, XmlPullParserException, NullResponseException
	{
		final String METHOD_NAME = "DownloadAssessment";
		final String SOAP_ACTION = NAMESPACE + "DownloadAssessment";
		final List<PropertyInfo> params = new ArrayList<>();
		// The three parameters are added in the order pid, assessmentxmlname, assessmentxmlpath,
		// which is not the order they are built in. The reply must be a SoapPrimitive; its text is
		// returned.
		final PropertyInfo param1 = new PropertyInfo();
		final PropertyInfo param2 = new PropertyInfo();
		final PropertyInfo param3 = new PropertyInfo();

		// Fill in the pid parameter
		param3.setName("pid");
		param3.setValue(pid);

		// Fill in the assessment xml path parameter
		param2.setName("assessmentxmlpath");
		param2.setValue(assessmentxmlpath); // assessmentxmlpath

		// Fill in the assessment xml name parameter
		param1.setName("assessmentxmlname");
		param1.setValue(assessmentxmlname); // assessmentxmlname

		params.add(param3);
		params.add(param1);
		params.add(param2);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);

		final SoapPrimitive soapObject = (SoapPrimitive) res;

		return soapObject.toString();

	}

	public static String getAssessmentForm(final String assessmentFormId, final String STAGE, final String name, final String password) throws IOException, XmlPullParserException, NullResponseException
	{
		final String METHOD_NAME = "GetAssessmentForm";
		final String SOAP_ACTION = NAMESPACE + "GetAssessmentForm";
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the assessment form Id parameter
		final PropertyInfo param = new PropertyInfo();
		// Sends a single assessmentFormId parameter. Returns the text of the primitive reply; a
		// structured reply fails the cast.
		param.setName("assessmentFormId");
		param.setValue(assessmentFormId);
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);

		final SoapPrimitive soapObject = (SoapPrimitive) res;

		return soapObject.toString();
	}
	
	public static String GetAssessorPrivilages(final String STAGE, final String name, final String password, final String assessorId, final String assessmentForm_ID) throws IOException, XmlPullParserException, NullResponseException
	{
		final String METHOD_NAME = "GetAssessorPrivilages";
		final String SOAP_ACTION = NAMESPACE + "GetAssessorPrivilages";
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the assessor Id parameter
		final PropertyInfo param1 = new PropertyInfo();
		// Sends assessorId and then assessmentFormID. The reply's toString() is returned, so a
		// structured reply comes back in ksoap2's printed form rather than as parsed fields.
		param1.setName("assessorId");
		param1.setValue(assessorId); // AssessorId
		params.add(param1);
		
		// Fill in the assessment form Id parameter
		final PropertyInfo param = new PropertyInfo();
		param.setName("assessmentFormID");
		param.setValue(assessmentForm_ID); // AssessmentForm ID
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);

		Log.e("Response==", "" + res);

		return res.toString();
	}
	
	/**
	 * Return list of assessment forms names to display to the user list after login This method is used by Pelnerel Assessment app
	 */
	public static List<String> getAssessmentForms(final String STAGE, final String name, final String password) throws IOException, XmlPullParserException, NullResponseException
	{
		final String METHOD_NAME = "GetAssessmentForms";
		final String SOAP_ACTION = NAMESPACE + "GetAssessmentForms";
		final List<String> asssessmentFormsList = new ArrayList<>(); // list of assessment forms names to fill the list view

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, null);

		// The whole reply is one object whose direct children are the form names. Each is read
		// with getPropertyAsString in reply order, so a reply with three children gives a
		// three-entry list.
		final SoapObject soapObject = (SoapObject) res;

		Log.e("Response==", "" + soapObject);

		// Retrieve the list of assessment forms from the server call
		for (int i = 0; i < soapObject.getPropertyCount(); i++)
			asssessmentFormsList.add(soapObject.getPropertyAsString(i));

		return asssessmentFormsList;
	}

	/**
	 * Return list of courses name to display to the user list after login This method is used by Pelnerel Assessment app
	 */
	public static ArrayList<Courses> getCoursesDetail(final String STAGE, final String name, final String password) throws IOException, XmlPullParserException, NullResponseException
	{
		final ArrayList<Courses> coursesDetailsList = new ArrayList<>();
		final String methodName = "GetNonScheduledCourses";
		final String soapAction = NAMESPACE + "GetNonScheduledCourses";

		// make the call
		final Object res = callSoapMethod(STAGE, soapAction, methodName,name,password, null);

		// Retrieve the list of courses from the server call
		Log.e("Response==", "" + res);

		final SoapObject responseObj = (SoapObject) res;
		// The courses sit under the reply's first child, and only SoapObject entries are read.
		final SoapObject responseCourses = (SoapObject) responseObj.getProperty(0);

		for (int i = 0; i < responseCourses.getPropertyCount(); i++)
		{
			final Object obj = responseCourses.getProperty(i);
			if (obj instanceof SoapObject)
			{
				final SoapObject courseSO = (SoapObject) obj;
				final Courses course = new Courses();

				// Course Id and Name are XML attributes here, read with hasAttribute and
				// getAttribute, unlike routes and vehicles, which carry them as child elements. A
				// missing attribute leaves that field unset, but the course is still added.
				boolean isObjExists = courseSO.hasAttribute("Id");

				if (isObjExists)
				{
					final Object id = courseSO.getAttribute("Id");
					course.setCourseId(id.toString());
				}

				isObjExists = courseSO.hasAttribute("Name");

				if (isObjExists)
				{
					final Object name1 = courseSO.getAttribute("Name");
					course.setCourseName(name1.toString());
				}
				coursesDetailsList.add(course);
			}
		}

		return coursesDetailsList;
	}

	/**
	 * Return list of routes name to display to the user list after login This method is used by Pelnerel Assessment app
	 */
	public static ArrayList<Routes> getRouteDetails(final String STAGE, final String name, final String password) throws IOException, XmlPullParserException, NullResponseException
	{
		final ArrayList<Routes> routeDetailsList = new ArrayList<>();
		final String methodName = "GetRoutes";
		final String soapAction = NAMESPACE + "GetRoutes";

		// make the call
		final Object res = callSoapMethod(STAGE, soapAction, methodName,name,password, null);

		// Retrieve the list of routes from the server call
		Log.e("Response==", "" + res);

		final SoapObject responseObj = (SoapObject) res;

		// Routes sit under the reply's first child. Every SoapObject child becomes one Routes
		// entry, even if none of its fields is present.
		final SoapObject responseRoutes = (SoapObject) responseObj.getProperty(0);

		for (int i = 0; i < responseRoutes.getPropertyCount(); i++)
		{
			final Object obj = responseRoutes.getProperty(i);
			if (obj instanceof SoapObject)
			{
				final SoapObject routeSO = (SoapObject) obj;
				final Routes route = new Routes();

				boolean isObjExists = routeSO.hasProperty("Id");

				if (isObjExists)
				{
					final Object id = routeSO.getProperty("Id");
					route.setRoute_Id(id.toString());
				}

				isObjExists = routeSO.hasProperty("Name");
				
				if (isObjExists)
				{
					final Object name1 = routeSO.getProperty("Name");
					route.setRoute_Name(name1.toString());
				}

				isObjExists = routeSO.hasProperty("Description");
				
				if (isObjExists)
				{
					final Object description = routeSO.getProperty("Description");
					route.setRoute_Description(description.toString());
				}
				isObjExists = routeSO.hasProperty("DivisionId");
				
				if (isObjExists)
				{
					// DivisionId and DivisionName can be empty elements that print as anyType{},
					// and those are stored as empty strings. Id, Name and Description are stored
					// exactly as printed.
					final Object routeDivisionId = routeSO.getProperty("DivisionId");
					String divId = routeDivisionId.toString();
					if(divId.equalsIgnoreCase("anyType{}"))
						route.setRoute_DivisionId("");
					else
						route.setRoute_DivisionId(divId);
				}
				
				isObjExists = routeSO.hasProperty("DivisionName");
				
				if (isObjExists)
				{
					final Object routeDivisionName = routeSO.getProperty("DivisionName");
					String divisionName = routeDivisionName.toString();
					if(divisionName.equalsIgnoreCase("anyType{}"))
						route.setRoute_DivisionName("");
					else
						route.setRoute_DivisionName(divisionName);
				}
				routeDetailsList.add(route);
			}
		}

		return routeDetailsList;
	}
	
	/**
	 * Return list of suggestion type to display to the user list after login This method is used by Pelnerel Assessment app
	 */
	public static List<String> getSuggestionTypes(final String STAGE, final String name, final String password) throws IOException, XmlPullParserException, NullResponseException
	{
		final List<String> suggestionTypeList = new ArrayList<>();
		final String methodName = "SafetySuggestionType";
		final String soapAction = NAMESPACE + methodName;

		// make the call
		final Object res = callSoapMethod(STAGE, soapAction, methodName,name,password, null);

		// Retrieve the list of suggestion types from the server call
		Log.e("Response==", "" + res);

		final SoapObject responseObj = (SoapObject) res;

		final SoapObject responseTypeList = (SoapObject) responseObj.getProperty(0);

		for (int i = 0; i < responseTypeList.getPropertyCount(); i++)
		{
			final Object obj = responseTypeList.getProperty(i);
			if (obj instanceof SoapObject)
			{
				final SoapObject TypeSO = (SoapObject) obj;

				// An entry without TypeName adds an empty string instead of being dropped. The
				// list therefore keeps one position per SoapObject child of the reply's first
				// child.
				boolean isObjExists = TypeSO.hasProperty("TypeName");
				if (isObjExists)
				{
					final Object name1 = TypeSO.getProperty("TypeName");
					suggestionTypeList.add(name1.toString());
				}
				else
					suggestionTypeList.add("");
			}
		}

		return suggestionTypeList;
	}
	
	/**
	 * Return list of vehicle details to display to the user list after login This method is used by Pelnerel Assessment app
	 */
	public static ArrayList<PersonDetails> getVehicleDetails(final String STAGE, final String name, final String password) throws IOException, XmlPullParserException, NullResponseException
	{
		final ArrayList<PersonDetails> vehicleDetailsList = new ArrayList<>();
		final String methodName = "GetVehicle";
		final String soapAction = NAMESPACE + "GetVehicle";

		// make the call
		final Object res = callSoapMethod(STAGE, soapAction, methodName,name,password, null);

		// Retrieve the list of vehicles from the server call
		Log.e("Response==", "" + res);

		final SoapObject responseObj = (SoapObject) res;
		final SoapObject responseVehicles = (SoapObject) responseObj.getProperty(0);

		Log.e("value of root==========", "" + responseVehicles.getPropertyCount());

		for (int i = 0; i < responseVehicles.getPropertyCount(); i++)
		{
			final Object obj = responseVehicles.getProperty(i);
			if (obj instanceof SoapObject)
			{
				final SoapObject vehicleSO = (SoapObject) obj;

				// Vehicle fields are stored on a PersonDetails object, through its vehicle
				// setters.
				PersonDetails vehicle = new PersonDetails();

				boolean isObjExists = vehicleSO.hasProperty("Id");

				if (isObjExists)
				{
					final Object id = vehicleSO.getProperty("Id");
					vehicle.setVehicleId(id.toString());
				}

				isObjExists = vehicleSO.hasProperty("Name");
				
				if (isObjExists)
				{
					final Object name1 = vehicleSO.getProperty("Name");
					vehicle.setVehicleName(name1.toString());
				}

				// Type and division default to empty text, so a missing element and an empty
				// anyType{} element both end up as an empty string in the checks below. Id and
				// Name are simply left unset when missing.
				String type = "";
				String division = "";
				
				isObjExists = vehicleSO.hasProperty("Type");
				
				if (isObjExists)
				{
					type = vehicleSO.getProperty("Type").toString();
				}
				isObjExists = vehicleSO.hasProperty("DivisionName");
				
				if (isObjExists)
				{
					division = vehicleSO.getProperty("DivisionName").toString();
				}
				
				if(!type.equalsIgnoreCase("anyType{}"))
					vehicle.setVehicleType(type);
				else
					vehicle.setVehicleType("");
				
				if(!division.equalsIgnoreCase("anyType{}"))
					vehicle.setVehicleDivision(division);
				else
					vehicle.setVehicleDivision("");

				vehicleDetailsList.add(vehicle);
			}
		}
		Log.e("value of==========", "" + vehicleDetailsList.size());
		return vehicleDetailsList;
	}

	/**
	 * Saves the task xml data to an export file and sends the task status update to the server
	 */
	@SneakyThrows
	public static String UpdateTaskStatus(final String userId, final String taskId, final String xmlData, final String STAGE, final String name, final String password) throws IOException, XmlPullParserException, NullResponseException
	{
		final String methodName = "UpdateTaskStatus";
		final String soapAction = NAMESPACE + methodName;

		final List<PropertyInfo> params = new ArrayList<>();

		// Write xmlData to the file
		Writer writer = null;
		try
		{
			// The file name starts with a twelve-digit yyMMddHHmmss stamp, so two exports in the
			// same second share one name and FileWriter overwrites the earlier file. The Exports
			// folder must already exist, or createNewFile throws and the export fails.
			final DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
			final Date date = new Date();

			final File file = new File(CommonFunctions.StoragePath.MAIN_PATH + "PelnerelAssessment/Exports/" + dateFormat.format(date) + "xmlData.txt");
			file.createNewFile();
			writer = new FileWriter(file);
			writer.write(xmlData);
			writer.flush();
			writer.close();
		}
		catch (final Exception ex)
		{
			// Any write failure is reported and rethrown as a plain Exception, which @SneakyThrows
			// lets escape. In that case the SOAP call below is never made.
			FirebasePostException.postException(ex);

			throw new Exception("An error occurred compressing files to send to Pelnerel Manager. " + ex.getMessage());
		}
		finally
		{
			// close() runs again here after the normal path has already closed the writer. Closing
			// a Writer a second time has no effect, so this matters only when write or flush
			// failed.
			if (writer != null)
				writer.close();
		}

		// The same XML is sent as well as saved, as the third parameter after taskId and userId.
		PropertyInfo param2 = new PropertyInfo();
		param2.setName("taskId");
		param2.setValue(taskId); 
		params.add(param2);

		param2 = new PropertyInfo();
		param2.setName("userId");
		param2.setValue(userId); 
		params.add(param2);

		param2 = new PropertyInfo();
		param2.setName("xmlData");
		param2.setValue(xmlData);
		params.add(param2);


		// Make the call
		final SoapPrimitive res = (SoapPrimitive) callSoapMethod(STAGE, soapAction, methodName,name,password,params);
		System.out.println(res);
		// The cast requires a primitive reply. A null reply maps to an empty string; otherwise the
		// primitive's text is returned.
		if(res == null)
			return "";
		else
			return res.toString();
	}
	public static ArrayList<String> getChatStatusFromServer(final String pid, final String STAGE, final String username, final String password) throws IOException, XmlPullParserException, NullResponseException
	{
    	final ArrayList<String> statusList = new ArrayList<>();
		final String METHOD_NAME = "GetChatStatus";
		final String SOAP_ACTION = NAMESPACE + "GetChatStatus";

		// make the properties
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the pid parameter
		final PropertyInfo param = new PropertyInfo();
		param.setName("pid");
		param.setValue(pid);
		
		params.add(param);

		// Make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password,  params);

		// Retrieve the chat statuses

		final SoapObject soapObject = (SoapObject) res;
		System.out.println(">> "+soapObject.toString());
		// The statuses sit under the ChatStatus element of the structured reply.
		final SoapObject soapInnerObject = (SoapObject) soapObject.getProperty("ChatStatus");

		for (int i = 0; i < soapInnerObject.getPropertyCount(); i++)
		{
			// hasProperty checks the ChatStatus element, not child i. So either no child is read,
			// or every child is cast to SoapObject and must carry STATUSNAME. Names keep reply
			// order.
			boolean isObjExists = soapInnerObject.hasProperty("Status");
			
			if (isObjExists)
			{
				final Object obj = soapInnerObject.getProperty(i);
			
				final SoapObject statusSO = (SoapObject) obj;
			
				final String status=statusSO.getPropertyAsString("STATUSNAME");
				statusList.add(status);
			}
		}
		return statusList;
		
	}
	
	public static ArrayList<TaskList> getUsersTaskList(final String pid, final String STAGE, final String username, final String password) throws IOException, XmlPullParserException, NullResponseException
	{
		// Reads a UserTasks element with three parts, TaskStatus, TaskPriority and Tasklists.
		// Returns one TaskList for each task list element that passes the tasks check at the end
		// of the loop.
		final ArrayList<TaskList> taskListArray = new ArrayList<>();
		final ArrayList<Status> statusArray = new ArrayList<>();
		final List<Priority> priorityArray = new ArrayList<>();
		final String METHOD_NAME = "GetUsersTasklist";
		final String SOAP_ACTION = NAMESPACE + "GetUsersTasklist";

		// make the properties
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the pid parameter
		final PropertyInfo param = new PropertyInfo();
		param.setName("pid");
		param.setValue(pid);

		params.add(param);

		// Make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password,params);

		// Retrieve the user data

		final SoapObject soapObject = (SoapObject) res;
		System.out.println(">> "+soapObject);

		final SoapObject UserTasks = (SoapObject) soapObject.getProperty("UserTasks");

		final SoapObject taskStatusSoapInnerObject = (SoapObject) UserTasks.getProperty("TaskStatus");

		final SoapObject taskPrioritySoapInnerObject = (SoapObject) UserTasks.getProperty("TaskPriority");

		for (int i = 0; i < taskStatusSoapInnerObject.getPropertyCount(); i++)
		{

			// Uses the same whole-element test as getChatStatusFromServer. When a Status child is
			// present, every child becomes a Status built from STATUSID and STATUSNAME.
			boolean isObjExists = taskStatusSoapInnerObject.hasProperty("Status");

			if (isObjExists)
			{

				final Object obj = taskStatusSoapInnerObject.getProperty(i);

				final SoapObject statusSO = (SoapObject) obj;

				final Status status=new Status();

				status.setStatusId(statusSO.getPropertyAsString("STATUSID"));
				status.setStatus(statusSO.getPropertyAsString("STATUSNAME"));
			
				statusArray.add(status);
			}
		}

		for (int i = 0; i < taskPrioritySoapInnerObject.getPropertyCount(); i++)
		{

			// Same whole-element test: when a Priority child exists, every child is read for VALUE
			// and TEXT.
			boolean isObjExists = taskPrioritySoapInnerObject.hasProperty("Priority");

			if (isObjExists)
			{

				final Object obj = taskPrioritySoapInnerObject.getProperty(i);

				final SoapObject prioritySO = (SoapObject) obj;

				final Priority priority=new Priority();

				priority.setValue(prioritySO.getPropertyAsString("VALUE"));
				priority.setPriority_text(prioritySO.getPropertyAsString("TEXT"));

				priorityArray.add(priority);
			}
		}


		final SoapObject Tasklists = (SoapObject) UserTasks.getProperty("Tasklists");

		for (int i = 0; i < Tasklists.getPropertyCount(); i++) {

			// Each child gets a fresh TaskList, including non-SoapObject children. A list is kept
			// only if getTasks() returns non-null at the end of the iteration.
			final Object obj = Tasklists.getProperty(i);
			TaskList taskList = new TaskList();
			if (obj instanceof SoapObject) {
				final SoapObject taskListSO = (SoapObject) obj;

				// NAME and the permission flags are read with getAttribute(), and a missing one throws before
				// the list is built.
				taskList.setTaskList(taskListSO.getAttribute("NAME").toString());

				// Each flag is set to true only when its attribute is Y in any letter case. For
				// any other value the setter is not called at all.
				if(taskListSO.getAttribute("ADD").toString().equalsIgnoreCase("Y"))
					taskList.setAddTask(true);

				if(taskListSO.getAttribute("EDIT").toString().equalsIgnoreCase("Y"))
					taskList.setEditTask(true);

				if(taskListSO.getAttribute("DELETE").toString().equalsIgnoreCase("Y"))
					taskList.setDeleteTask(true);

				if(taskListSO.getAttribute("COMPLETE").toString().equalsIgnoreCase("Y"))
					taskList.setCompleteTask(true);

				if(taskListSO.getAttribute("RISKMATRIX").toString().equalsIgnoreCase("Y"))
					taskList.setRiskMatrixNeedToShown(true);

				final ArrayList<Tasks> moduleList = new ArrayList<>();

				// When the list has a Task child, every child j is treated as a task. The count is
				// the list's total property count, and each child is cast to SoapObject.
				boolean isObjExists = taskListSO.hasProperty("Task");

				if (isObjExists)
				{
					taskList.setTaskCount(taskListSO.getPropertyCount());
					for (int j = 0; j < taskListSO.getPropertyCount(); j++)
					{
						final Object moduleObject = taskListSO.getProperty(j);

						final SoapObject soapModuleObj = (SoapObject) moduleObject;

						final Tasks task = new Tasks();
						task.setTaskId(soapModuleObj.getProperty("TASKID").toString());
						task.setTaskGUID(soapModuleObj.getProperty("TASKGUID").toString());

						// Empty TITLE and DESCRIPTION elements print as anyType{} and become empty
						// strings. DUEDATE, ASSIGNTONAME, ASSIGNTO and PNO are stored as printed.
						if (soapModuleObj.getProperty("TITLE").toString().equalsIgnoreCase("anyType{}"))
							task.setTaskTitle("");
						else
							task.setTaskTitle(soapModuleObj.getProperty("TITLE").toString());


				        task.setDueDate(soapModuleObj.getProperty("DUEDATE").toString());

						if (soapModuleObj.getProperty("DESCRIPTION").toString().equalsIgnoreCase("anyType{}"))
							task.setTaskDesc("");
						else
							task.setTaskDesc(soapModuleObj.getProperty("DESCRIPTION").toString());
						
				        task.setAssignToName(soapModuleObj.getProperty("ASSIGNTONAME").toString());

						task.setAssignTo(soapModuleObj.getProperty("ASSIGNTO").toString());
						task.setPno(soapModuleObj.getProperty("PNO").toString());

                        // STATUSID must be a decimal integer. Anything else, including an empty
                        // anyType{} element, throws NumberFormatException and aborts the whole
                        // call.
                        task.setStatusID(Integer.parseInt(soapModuleObj.getProperty("STATUSID").toString()));

						// A risk matrix is read only when RISKMATRIXID is non-empty and is not an
						// empty element, compared ignoring case; RISKMATRIXVALUE and
						// RISKMATRIXCOLOR must then exist too. Otherwise all three fields are set
						// blank.
						if(!soapModuleObj.getProperty("RISKMATRIXID").toString().isEmpty() && !soapModuleObj.getProperty("RISKMATRIXID").toString().equalsIgnoreCase("anytype{}"))
						{
							task.setRISKMATRIXID(soapModuleObj.getProperty("RISKMATRIXID").toString());
							task.setRISKMATRIXVALUE(soapModuleObj.getProperty("RISKMATRIXVALUE").toString());
							task.setRISKMATRIXCOLOR(soapModuleObj.getProperty("RISKMATRIXCOLOR").toString());

						}
						else
						{
							task.setRISKMATRIXID("");
							task.setRISKMATRIXVALUE("");
							task.setRISKMATRIXCOLOR("");

						}

						// Priority words map to codes: Low gives "0", Medium "1" and High "2", in
						// any letter case. Any other word leaves the task's priority unset.
						if(soapModuleObj.getProperty("PRIORITY").toString().equalsIgnoreCase("Low"))
							task.setPriority("0");
						else if(soapModuleObj.getProperty("PRIORITY").toString().equalsIgnoreCase("Medium"))
							task.setPriority("1");
						else if(soapModuleObj.getProperty("PRIORITY").toString().equalsIgnoreCase("High"))
							task.setPriority("2");

						// TaskComments is optional. When present, each child must be a SoapObject
						// with CREATEDBY and DESCRIPTION, and the task receives the comments in
						// reply order.
						if(soapModuleObj.hasProperty("TaskComments"))
						{
							final ArrayList<Comments> taskCommentArray = new ArrayList<>();

							final SoapObject taskCommentsSoapInnerObject = (SoapObject) soapModuleObj.getProperty("TaskComments");

							for (int k = 0; k < taskCommentsSoapInnerObject.getPropertyCount(); k++) {

								final Object taskCommentObj = taskCommentsSoapInnerObject.getProperty(k);

								final SoapObject soapTaskCommentObj = (SoapObject) taskCommentObj;

								final Comments comments = new Comments();

								comments.setCommentedBy(soapTaskCommentObj.getPropertyAsString("CREATEDBY"));
								comments.setDescription(soapTaskCommentObj.getPropertyAsString("DESCRIPTION"));
								taskCommentArray.add(comments);
							}
							task.setTaskComments(taskCommentArray);
						}
						
						moduleList.add(task);
					}
					taskList.setTasks(moduleList);
				}
			}

			// setTasks is called above only when a Task child was found. Each list kept here gets
			// the same statusArray instance, so a change to one list's statuses shows in every
			// list.
			if(taskList.getTasks() != null)
			{
				taskList.setTaskStatus(statusArray);
				taskListArray.add(taskList);

			}

		}
		return taskListArray;
	}
	
	public static String validateTrackingPassword(final String STAGE, final String trackingPassword, final String name, final String password) throws IOException, XmlPullParserException, NullResponseException
	{
		final String METHOD_NAME = "VerifyPassword";
		final String SOAP_ACTION = NAMESPACE + "VerifyPassword";
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the tracking password parameter
		PropertyInfo param = new PropertyInfo();
		// The tracking password travels as a body parameter named value. The reply's toString() is
		// returned as the verification result.
		param.setName("value");
		param.setValue(trackingPassword);
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);

		Log.e("Response==", "" + res);

		return res.toString();
	}

	public static String getFirebaseTokenFromServer(final String STAGE, final String name, final String password) throws IOException, XmlPullParserException, NullResponseException
	{
		final String METHOD_NAME = "GetFireBaseCustomToken";
		final String SOAP_ACTION = NAMESPACE + "GetFireBaseCustomToken";
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, null);

		// The log line records only that a token arrived; the token text itself is what toString()
		// returns.
		Log.e("Response==", "Firebase token received");

		return res.toString();
	}

	/**
	 * Method verifies if the pelnerel server validates the correct credentials provided by the user This method is used by Pelnerel Assessment app
	 *
	 */
	public static SoapObject checkUserLogin(final String STAGE, final String name, final String password, final String username, final String pass) throws IOException, NullResponseException
	{
		// username and pass go in the body as username and password, while name and password form
		// the AuthHeader. The reply is returned as a SoapObject tree for the caller to read, and a
		// primitive reply fails the cast.
		final String METHOD_NAME = "CheckUserForAssessment";
		final String SOAP_ACTION = NAMESPACE + "CheckUserForAssessment";
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the username parameter
		PropertyInfo param = new PropertyInfo();
		param.setName("username");
		param.setValue(username);
		params.add(param);

		// Fill in the password parameter
		param = new PropertyInfo();
		param.setName("password");
		param.setValue(pass);
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);

		// Retrieve the user data
		final SoapObject soapObject = (SoapObject) res;

		return soapObject;
	}

	/**
	 * Method verifies if the pelnerel server validates the correct credentials provided by the user
	 *
	 */
	public String checkUserWithCompany(final String STAGE, final String name, final String password, final String username, final String pass, final String companyName) throws IOException, XmlPullParserException, NullResponseException
	{
		// This is the only instance method here; it keeps no state and uses the same static
		// transport as the rest. The pelnerelAssessment flag is sent as the string "true".
		final String METHOD_NAME = "CheckUserWithCompany";
		final String SOAP_ACTION = NAMESPACE + "CheckUserWithCompany";
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the username parameter
		PropertyInfo param = new PropertyInfo();
		// Body parameters go in the order username, password, companyName and then the fixed flag.
		// name and password are used separately, as header credentials.
		param.setName("username");
		param.setValue(username);
		params.add(param);

		// Fill in the password parameter
		param = new PropertyInfo();
		param.setName("password");
		param.setValue(pass);
		params.add(param);

		// Fill in the company name parameter
		param = new PropertyInfo();
		param.setName("companyName");
		param.setValue(companyName);
		params.add(param);

		param = new PropertyInfo();
		param.setName("pelnerelAssessment");
		param.setValue("true"); 
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);

		Log.e("Response==", "" + res);

		return res.toString();
	}

	public static String getUserRoleFromServer(final String STAGE, final String name, final String password, final String loginId) throws IOException, XmlPullParserException, NullResponseException
	{
		final String METHOD_NAME = "GetUserRole";
		final String SOAP_ACTION = NAMESPACE + "GetUserRole";

		final PropertyInfo param = new PropertyInfo();
		// The login id is sent under the parameter name LoginId, and the reply's toString() is
		// returned.
		param.setName("LoginId");
		param.setValue(loginId);

		final List<PropertyInfo> params = new ArrayList<PropertyInfo>();
		params.add(param);

		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);

		Log.e("UserRole Response", "" + res);

		return res.toString();
	}

	public static String insertSafetySuggestion(final SuggestionRequest suggestionRequest, final ArrayList<String> fileNameArray,
										 final String STAGE, final String name, final String password) throws IOException, XmlPullParserException, NullResponseException
	{
		final String METHOD_NAME = "SaveSafetySuggestionWithAttachment";
		final String SOAP_ACTION = NAMESPACE + "SaveSafetySuggestionWithAttachment";
		final List<PropertyInfo> params = new ArrayList<>();

		final StringBuilder imageName = new StringBuilder();
		// File names are joined with | and no trailing separator; for example a.jpg, b.jpg, c.jpg
		// become a.jpg|b.jpg|c.jpg. An empty list leaves the request's attachments untouched, and
		// a null list throws NullPointerException.
		if(!fileNameArray.isEmpty())
		{
			for (int i = 0; i < fileNameArray.size(); i++)
			{
				if (i != fileNameArray.size() - 1)
				{
					imageName.append(fileNameArray.get(i));
					imageName.append("|");
				} else
					imageName.append(fileNameArray.get(i));
			}

			Log.e("ImageUrls", "" + imageName);
			suggestionRequest.setAttachments(imageName.toString());
		}

		// The whole SuggestionRequest goes out as one complex parameter. setType gives ksoap2 its
		// class for serialization.
		PropertyInfo param = new PropertyInfo();
		param.setName("SafetySuggestionData");
		param.setValue(suggestionRequest); 
		param.setType(suggestionRequest.getClass());
		params.add(param);

		// make the call
		final Object res = callSoapMethodService(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);
		// Sent through callSoapMethodService, so the header is always present and the separate
		// transport is used. The reply must be a SoapPrimitive, whose text is both logged and
		// returned.
		final SoapPrimitive soapObject = (SoapPrimitive) res;
		Log.e("InsertSafetySuggestion", soapObject.toString());
		return soapObject.toString();
	}

	public static ArrayList<PersonDetails> getUserDetails(final String STAGE, final String name, final String password) throws IOException, XmlPullParserException, NullResponseException
	{
		final ArrayList<PersonDetails> UserDetailsList = new ArrayList<>();

		final String methodName = "GetUserDetails";
		final String soapAction = NAMESPACE + "GetUserDetails";

		final Object res = callSoapMethod(STAGE, soapAction, methodName,name,password, null);

		final SoapObject responseObj = (SoapObject) res;

		// People sit under the reply's first child. Each SoapObject child must have pid, fname,
		// mname and lname, and an empty middle name printed as anyType{} is stored as an empty
		// string.
		final SoapObject responseMsg = (SoapObject) responseObj.getProperty(0);

		for (int i = 0; i < responseMsg.getPropertyCount(); i++)
		{
			final Object obj = responseMsg.getProperty(i);
			if (obj instanceof SoapObject)
			{
				final SoapObject sObj2 = (SoapObject) obj;

				PersonDetails person = new PersonDetails();

				final String pid = sObj2.getProperty("pid").toString();
				final String fname = sObj2.getProperty("fname").toString();
				final String mname = sObj2.getProperty("mname").toString();
				final String lname = sObj2.getProperty("lname").toString();

				person.setId(pid);
				person.setFirst_name(fname);

				if (!mname.equalsIgnoreCase("anyType{}"))
					person.setMiddle_name(mname);
				else
					person.setMiddle_name("");

				person.setLast_name(lname);
				UserDetailsList.add(person);
			}
		}
		
		return UserDetailsList;
	}


	public static void getUserLoggedOut(final String STAGE,final String username,final String password,final String pid) throws IOException, XmlPullParserException, NullResponseException
	{
		final String METHOD_NAME = "LogOutUser";
		final String SOAP_ACTION = NAMESPACE + "LogOutUser";
		final List<PropertyInfo> params = new ArrayList<>();

		PropertyInfo param = new PropertyInfo();
		param.setName("userId");
		param.setValue(pid);
		params.add(param);

		param = new PropertyInfo();
		param.setName("isPelnerelAssessment");
		param.setValue("true");
		params.add(param);

		// LogOutUser is exempt from the empty-reply check in callSoapMethod, so an empty answer
		// passes. Any reply is discarded, and only transport failures reach the caller.
		callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password, params);

	}

	public static SoapObject getLiveTrackingModuleStatus(final String pid,final String STAGE,final String username,final String password) throws IOException, XmlPullParserException, NullResponseException
	{
		final String METHOD_NAME = "GetModulePermission";
		final String SOAP_ACTION = NAMESPACE + "GetModulePermission";
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the pid parameter
		final PropertyInfo param = new PropertyInfo();
		param.setName("pid");
		param.setValue(pid);
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password, params);

		// The structured reply is returned as is, leaving the caller to read its fields. A
		// primitive reply fails the cast.
		return (SoapObject) res;
	}

	public static SoapObject searchAssessments(final String personNo,final String STAGE,final String username,final String password) throws IOException, XmlPullParserException, NullResponseException
	{
		final String METHOD_NAME = "GetNonValidatedAssessmentsByDriver";
		final String SOAP_ACTION = NAMESPACE + "GetNonValidatedAssessmentsByDriver";
		final List<PropertyInfo> params = new ArrayList<>();

		final PropertyInfo param1 = new PropertyInfo();
		// The person number is sent under the parameter name driverid, and the raw SoapObject
		// reply is returned.
		param1.setName("driverid");
		param1.setValue(personNo); 
		params.add(param1);

		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password, params);

		return (SoapObject) res;
	}
	
	@SneakyThrows
	public static Pair<Boolean, String> validateAssessment(final String[] fieldName, final String[] fieldValue,final String STAGE,final String username,final String password) throws IOException, XmlPullParserException, NullResponseException
	{
		final String methodName = "ValidateAssessment";
		final String soapAction = NAMESPACE + "ValidateAssessment";
		final List<PropertyInfo> params = new ArrayList<>();

		PropertyInfo param1 = new PropertyInfo();
		PropertyInfo param2 = new PropertyInfo();
		// Names and values go out as two separate string arrays, each in its input order. Both
		// input arrays must be non-null, and each element is printed to standard output as it is
		// added.
		final StringArraySerializer fieldNames = new StringArraySerializer();
		final StringArraySerializer fieldValues = new StringArraySerializer();

		for (String string : fieldName)
		{

			System.out.println("Value >>>" + string);
			fieldNames.add(string);
		}

		for (String string : fieldValue)
		{

			System.out.println("Value >>>" + string);
			fieldValues.add(string);
		}
		param1.setName("fieldNamesToValidate");
		param1.setValue(fieldNames);

		param2.setName("fieldValuesToValidate");
		param2.setValue(fieldValues);

		params.add(param1);
		params.add(param2);

		final Object res = callSoapMethod(STAGE, soapAction, methodName,username,password, params);
		final SoapObject soapObject = (SoapObject) res;

		// The reply needs at least two children; fewer than two gives an IOException. Child 0 is
		// then cast to Boolean and child 1 to String, so the method succeeds only if the parsed
		// values are of exactly those types.
		if(soapObject.getPropertyCount() < 2)
			throw new IOException("Pelnerel Manager did not return an expected response. Response property count is less than two.");

		final Boolean isValid = (Boolean)soapObject.getProperty(0);
		final String message = (String) soapObject.getProperty(1);

		return new Pair<>(isValid,message);

	}

	public static String getHistoryDetails(final String pid,final String STAGE,final String username,final String password) throws IOException, XmlPullParserException, NullResponseException
	{
		// Fills five static GeneralValues lists as a side effect and returns only the reply's
		// printed text. The parsed records can be reached only through GeneralValues.
		final ArrayList<PersonDetails> trainingsArray = new ArrayList<>();
		final ArrayList<PersonDetails> assessmentsArray = new ArrayList<>();
		final ArrayList<PersonDetails> conditionArray = new ArrayList<>();
		final ArrayList<PersonDetails> incidentsArray = new ArrayList<>();
		final ArrayList<PersonDetails> attendanceArray = new ArrayList<>();
		// A category that the answer lacks stays empty rather than keeping an earlier driver's records
		GeneralValues.trainingsList = trainingsArray;
		GeneralValues.assessmentsList = assessmentsArray;
		GeneralValues.conditionList = conditionArray;
		GeneralValues.incidentsList = incidentsArray;
		GeneralValues.attendanceList = attendanceArray;

		// The reset above happens before the call, so a failed call also leaves all five lists
		// empty.
		final String methodName = "GetHistoryDetails";
		final String soapAction = NAMESPACE + "GetHistoryDetails";
		final List<PropertyInfo> params = new ArrayList<>();

		PropertyInfo param = new PropertyInfo();
		param.setName("pid");
		param.setValue(pid);
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, soapAction, methodName,username,password, params);

		Log.e("Response==", "" + res.toString());

		final SoapObject responseObj = (SoapObject) res;
		// Categories are children of the reply's first child. Each SoapObject child is checked for
		// one marker property in the order Training, Assessment, Incident, Condition, Attendance.
		final SoapObject responseMsg = (SoapObject) responseObj.getProperty(0);

		Log.e("value of root==========", "" + responseMsg.getPropertyCount());

		for (int k = 0; k < responseMsg.getPropertyCount(); k++)
		{
			final Object obj = responseMsg.getProperty(k);
			if (obj instanceof SoapObject)
			{
				final SoapObject sObj2 = (SoapObject) obj;

				boolean isObjExists;

				// Each category found in the response fills its GeneralValues list. Only the first
				// matching category check applies to each element.
				if (sObj2.hasProperty("Training"))
				{
					final SoapObject CategoryListObjNew = sObj2;

					Log.e("CategoryListTraining++", "" + CategoryListObjNew.getPropertyCount());

					PersonDetails record;

					for (int i = 0; i < CategoryListObjNew.getPropertyCount(); i++)
					{
						final Object obj1 = CategoryListObjNew.getProperty(i);

						if (obj1 instanceof SoapObject)
						{
							record = new PersonDetails();

							final SoapObject sObj = (SoapObject) obj1;

							final String course = sObj.getProperty("Course").toString();
							final String date = sObj.getProperty("Date").toString();

							record.setId(pid);
							record.setCourseName(course);
							// Only the text before the first space is kept, so a date followed by
							// a time keeps just the date part. A value without a space is kept
							// whole.
							record.setCourseDate(date.split(" ")[0]);

							trainingsArray.add(record);
						}
					}
					GeneralValues.trainingsList = trainingsArray;
				}
				
				else if (sObj2.hasProperty("Assessment"))
				{
					final SoapObject CategoryListAssessObj = sObj2;

					Log.e("CategoryListAssess++", "" + CategoryListAssessObj.getPropertyCount());

					PersonDetails record;

					for (int i = 0; i < CategoryListAssessObj.getPropertyCount(); i++)
					{
						final Object obj1 = CategoryListAssessObj.getProperty(i);

						if (obj1 instanceof SoapObject)
						{
							record = new PersonDetails();

							final SoapObject sObj = (SoapObject) obj1;

							// FormName, Date, MarkedEvents, Recommendation and Comments are
							// required on each assessment. Filename is optional and becomes the
							// PDF link, left empty when absent.
							final String FormName = sObj.getProperty("FormName").toString();
							final String Date = sObj.getProperty("Date").toString();
							final String MarketEvents = sObj.getProperty("MarkedEvents").toString();
							final String Recommendation = sObj.getProperty("Recommendation").toString();
							final String Comments = sObj.getProperty("Comments").toString();

							String FileName = "";

							if(sObj.hasProperty("Filename"))
							{
								FileName = sObj.getProperty("Filename").toString();
							}

							record.setId(pid);
							record.setFormName(FormName);
							record.setFormDate(Date.split(" ")[0]);
							record.setMarkedEvents(MarketEvents);
							record.setPdfLink(FileName);

							// Empty Recommendation and Comments elements print as anyType{} and
							// are stored as empty strings.
							if(Recommendation.equalsIgnoreCase("anyType{}"))
								record.setRecommendations("");
							else
								record.setRecommendations(Recommendation);

							if(Comments.equalsIgnoreCase("anyType{}"))
								record.setComments("");
							else
								record.setComments(Comments);

							assessmentsArray.add(record);
						}
					}
					GeneralValues.assessmentsList = assessmentsArray;
				}
				
				else if (sObj2.hasProperty("Incident"))
				{
					final SoapObject IncidentListObj = sObj2;

					Log.e("CategoryListIncidents++", "" + IncidentListObj.getPropertyCount());

					PersonDetails record;

					for (int i = 0; i < IncidentListObj.getPropertyCount(); i++)
					{
						final Object obj1 = IncidentListObj.getProperty(i);

						if (obj1 instanceof SoapObject)
						{
							record = new PersonDetails();

							final SoapObject sObj = (SoapObject) obj1;

							String IncidentDate,Classification,IncidentType,IncidentSeverity,LocationTop;
							// Every incident field is optional. Each starts null, is filled only
							// if present, and a null becomes an empty string below. The date again
							// keeps only the text before its first space.
							IncidentDate = Classification = IncidentType = IncidentSeverity = LocationTop = null;

							isObjExists = sObj.hasProperty("Date");
							
							if (isObjExists)
							{
								IncidentDate = sObj.getProperty("Date").toString();
							}
							
							isObjExists = sObj.hasProperty("Classification");
							
							if (isObjExists)
							{
								Classification = sObj.getProperty("Classification").toString();
							}
							
							isObjExists = sObj.hasProperty("IncidentType");
							
							if (isObjExists)
							{
								IncidentType = sObj.getProperty("IncidentType").toString();
							}
							
							isObjExists = sObj.hasProperty("IncidentSeverity");
							
							if (isObjExists)
							{
								IncidentSeverity = sObj.getProperty("IncidentSeverity").toString();
							}
							
							isObjExists = sObj.hasProperty("LocationTop");
							
							if (isObjExists)
							{
								LocationTop = sObj.getProperty("LocationTop").toString();
							}
							
							if(IncidentDate == null)
								record.setIncidentDate("");
							else
								record.setIncidentDate(IncidentDate.split(" ")[0]);
							
							if(Classification == null)
								record.setClassification("");
							else
								record.setClassification(Classification);
							
							if(IncidentType == null)
								record.setIncidentType("");
							else
								record.setIncidentType(IncidentType);
							
							if(IncidentSeverity == null)
								record.setIncidentSeverity("");
							else
								record.setIncidentSeverity(IncidentSeverity);
							
							if(LocationTop == null)
								record.setLocation("");
							else
								record.setLocation(LocationTop);
							
							
							record.setId(pid);
							incidentsArray.add(record);
						}
					}
					GeneralValues.incidentsList = incidentsArray;
				}
				
				else if (sObj2.hasProperty("Condition"))
				{
					final SoapObject ConditionsListObj = sObj2;
					Log.e("categoryListCondition", "" + ConditionsListObj.getPropertyCount());

					PersonDetails record;

					for (int i = 0; i < ConditionsListObj.getPropertyCount(); i++)
					{
						final Object obj1 = ConditionsListObj.getProperty(i);

						if (obj1 instanceof SoapObject)
						{
							record = new PersonDetails();

							final SoapObject sObj = (SoapObject) obj1;

							String conditionName,conditionFromDate,conditionToDate;

							// Condition fields are optional too. Both a missing element (still
							// null) and an empty one (anyType{}) map to an empty string.
							conditionName = conditionFromDate = conditionToDate = null;

							isObjExists = sObj.hasProperty("Name");
							
							if (isObjExists)
							{
								conditionName = sObj.getProperty("Name").toString();
							}
							
							isObjExists = sObj.hasProperty("FromDate");
							
							if (isObjExists)
							{
								conditionFromDate = sObj.getProperty("FromDate").toString();
							}
							
							isObjExists = sObj.hasProperty("ToDate");
							
							if (isObjExists)
							{
								conditionToDate = sObj.getProperty("ToDate").toString();
							}
							
							if(conditionName == null)
								record.setConditonName("");
							else
							{
								if(conditionName.equalsIgnoreCase("anyType{}"))
									record.setConditonName("");
								else
									record.setConditonName(conditionName);
							}
							if(conditionFromDate == null)
								record.setConditonFromDate("");
							else
							{
								if(conditionFromDate.equalsIgnoreCase("anyType{}"))
									record.setConditonFromDate("");
								else
									record.setConditonFromDate(conditionFromDate);
							}
							if(conditionToDate == null)
								record.setConditonToDate("");
							else
							{
								if(conditionToDate.equalsIgnoreCase("anyType{}"))
									record.setConditonToDate("");
								else
									record.setConditonToDate(conditionToDate);
							}

							record.setId(pid);
							conditionArray.add(record);

						}
					}
					GeneralValues.conditionList = conditionArray;
				}
				
				else if (sObj2.hasProperty("Attendance"))
				{
					final SoapObject AttendanceListObj = sObj2;

					Log.e("category list size", "" + AttendanceListObj.getPropertyCount());

					PersonDetails record;

					for (int i = 0; i < AttendanceListObj.getPropertyCount(); i++)
					{
						final Object obj1 = AttendanceListObj.getProperty(i);

						if (obj1 instanceof SoapObject)
						{
							record = new PersonDetails();

							final SoapObject sObj = (SoapObject) obj1;

							String attendanceObj,statusObj,entryDateObj,noteObj;

							// The four attendance fields follow the same rule as conditions: a
							// missing or anyType{} element becomes an empty string, and any other
							// text is stored as is.
							attendanceObj = statusObj = entryDateObj = noteObj = null;

							isObjExists = sObj.hasProperty("AttendanceDate");
							
							if (isObjExists)
							{
								attendanceObj = sObj.getProperty("AttendanceDate").toString();
							}
							
							isObjExists = sObj.hasProperty("Status");
							
							if (isObjExists)
							{
								statusObj = sObj.getProperty("Status").toString();
							}
							
							isObjExists = sObj.hasProperty("EntryDate");
							
							if (isObjExists)
							{
								entryDateObj = sObj.getProperty("EntryDate").toString();
							}
							
							isObjExists = sObj.hasProperty("Note");
							
							if (isObjExists)
							{
								noteObj = sObj.getProperty("Note").toString();
							}

							if(attendanceObj == null)
								record.setAttendanceDate("");
							else
							{
								if(attendanceObj.equalsIgnoreCase("anyType{}"))
									record.setAttendanceDate("");
								else
									record.setAttendanceDate(attendanceObj);

							}
							
							if(statusObj == null)
								record.setAttendanceStatus("");
							else
							{
								if(statusObj.equalsIgnoreCase("anyType{}"))
									record.setAttendanceStatus("");
								else
									record.setAttendanceStatus(statusObj);
							}
							
							if(entryDateObj == null)
								record.setAttendanceEntryDate("");
							else
							{
								if(entryDateObj.equalsIgnoreCase("anyType{}"))
									record.setAttendanceEntryDate("");
								else
									record.setAttendanceEntryDate(entryDateObj);
							}
							
							if(noteObj == null)
								record.setAttendanceNote("");
							else
							{
								if(noteObj.equalsIgnoreCase("anyType{}"))
									record.setAttendanceNote("");
								else
									record.setAttendanceNote(noteObj);
							}

							record.setId(pid);

							attendanceArray.add(record);
						}
					}
					GeneralValues.attendanceList = attendanceArray;
				}
			}
		}

		// The return value is the whole reply printed by toString(), not a summary of what was
		// parsed.
		return res.toString();
	}


	public static String getImage(final String STAGE,final String username,final String password,final String pId, final Context context,String pno) throws IOException, XmlPullParserException, NullResponseException
	{

		System.out.println(STAGE + "," + username + "," + pId);

		final String soapAction = NAMESPACE + "DownloadDriverPicture";
		final String methodName = "DownloadDriverPicture";
		final List<PropertyInfo> params = new ArrayList<>();
		PropertyInfo propertyInfo;

		// Only pno is sent as a parameter. The reply must be a SoapPrimitive, whose full text is
		// logged, printed and returned.
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("pno");
		propertyInfo.setValue(pno);
		params.add(propertyInfo);

		final Object soapObject = callSoapMethod(STAGE, soapAction, methodName,username,password, params);
		final SoapPrimitive encodedImage = (SoapPrimitive) soapObject;

		Log.e("result", encodedImage.toString());
		System.out.println(encodedImage);
		return encodedImage.toString();
	}

	public static SoapObject getSwiftlyData(final String STAGE,final String username,final String password) throws IOException, XmlPullParserException, NullResponseException
	{

		final String SOAP_ACTION = NAMESPACE + "GetSwiftlySettings";
		final String METHOD_NAME = "GetSwiftlySettings";

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password, null);
		final SoapObject soapObject = (SoapObject) res;

		return soapObject;
	}

	public static SoapObject getFormGroupData(final String STAGE,final String username,final String password) throws IOException, XmlPullParserException, NullResponseException
	{

		final String SOAP_ACTION = NAMESPACE + "GetFormGroupData";
		final String METHOD_NAME = "GetFormGroupData";

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password, null);
		final SoapObject soapObject = (SoapObject) res;

		return soapObject;
	}
	
	public static SoapObject getDocCategories(final String STAGE,final String username,final String password,final String pid) throws IOException, XmlPullParserException, NullResponseException
	{
		final String SOAP_ACTION = NAMESPACE + "GetDateDocCategories";
		final String METHOD_NAME = "GetDateDocCategories";
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the pid Id parameter
		final PropertyInfo param = new PropertyInfo();
		// The pid is sent and the raw tree returned, as in getDocumentDetails below, which differs
		// only in the method name.
		param.setName("pid");
		param.setValue(pid);
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password, params);
		final SoapObject soapObject = (SoapObject) res;

		return soapObject;
	}
	
	public static SoapObject getDocumentDetails(final String STAGE,final String username,final String password,final String pid) throws IOException, XmlPullParserException, NullResponseException
	{
		final String SOAP_ACTION = NAMESPACE + "GetDateDocDetails";
		final String METHOD_NAME = "GetDateDocDetails";
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the pid Id parameter
		final PropertyInfo param = new PropertyInfo();
		param.setName("pid");
		param.setValue(pid);
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password, params);
		final SoapObject soapObject = (SoapObject) res;

		return soapObject;
	}
	
	public static SoapObject getOperatorCondition(final String loggerId,final String startDate,final String STAGE,final String username,final String password) throws IOException, XmlPullParserException, NullResponseException
	{

		final String SOAP_ACTION = NAMESPACE + "GetEmploymentConditionByPID";
		final String METHOD_NAME = "GetEmploymentConditionByPID";
		final List<PropertyInfo> params = new ArrayList<>();

		// loggerID and startDate are sent as plain strings, in that order. No date formatting is
		// applied here, so startDate is passed on exactly as received.
		final PropertyInfo param1=new PropertyInfo();
		param1.setName("loggerID");
		param1.setValue(loggerId); 
		params.add(param1);

		final PropertyInfo param2=new PropertyInfo();
		param2.setName("startDate");
		param2.setValue(startDate); 
		params.add(param2);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password, params);
		final SoapObject soapObject = (SoapObject) res;

		return soapObject;
	}


	public static String getPdfFormsToken(final String STAGE, final String name, final String password,final String pdfFormId,final String pid) throws IOException, XmlPullParserException, NullResponseException
	{
		final String METHOD_NAME = "GetPdfFormsToken";
		final String SOAP_ACTION = NAMESPACE + "GetPdfFormsToken";
		final List<PropertyInfo> params = new ArrayList<>();

		// PdfFormID and Pid are added in that order. A SoapPrimitive reply returns its text, and
		// any other reply returns null instead of failing.
		PropertyInfo param = new PropertyInfo();
		param.setName("PdfFormID");
		param.setValue(pdfFormId); 

		final PropertyInfo param1=new PropertyInfo();
		param1.setName("Pid");
		param1.setValue(pid);
		params.add(param);
		params.add(param1);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);


		if(res instanceof SoapPrimitive)
			return res.toString();
		else
			return null;
	}
	public static String getDateTime(final String STAGE, final String name, final String password) throws IOException, XmlPullParserException, NullResponseException
	{
		final String METHOD_NAME = "GetDate";
		final String SOAP_ACTION = NAMESPACE + "GetDate";

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, null);
		// A non-primitive reply gives null rather than an exception.
		if(res instanceof SoapPrimitive)
			return res.toString();
		else
			return null;
	}

	static String getAutoPopulateValue(final String q, final String STAGE, final String name, final String password)
	{

		// Package-private and declares no checked exceptions, yet an IOException from
		// callSoapMethod still escapes through @SneakyThrows. Since GetAutoPopulateValue is exempt
		// from the empty-reply check, an empty reply reaches the instanceof test below and returns
		// null.
		final String SOAP_ACTION = NAMESPACE + "GetAutoPopulateValue";
		final String METHOD_NAME = "GetAutoPopulateValue";
		// make the properties
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the query parameter
		final PropertyInfo param = new PropertyInfo();
		param.setName("q");
		param.setValue(q);

		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);

		if(res instanceof SoapPrimitive)
			return res.toString();
		else
			return null;
	}

	public static String getPdfUrl(final String filename, final String STAGE, final String name, final String password) throws IOException, XmlPullParserException, NullResponseException
	{
		final List<PropertyInfo> params = new ArrayList<>();
		PropertyInfo param = new PropertyInfo();
		// Sends the file name under the parameter Filename. The reply must be a SoapPrimitive,
		// whose text is printed and returned.
		param.setName("Filename");
		param.setValue(filename);
		params.add(param);
		final String methodName = "DownoloadPDF";
		final String soapAction = NAMESPACE + "DownoloadPDF";
		System.out.println("Param: Filename = " + filename);
		// make the call
		final Object res = callSoapMethod(STAGE, soapAction, methodName,name,password, params);

		final SoapPrimitive soapObject = (SoapPrimitive) res;
		System.out.println("Result of pdf: " + soapObject.toString());
		return soapObject.toString();

	}

}
