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

import xmldom.XmlElement;
import xmldom.XmlNode;

public class VigilManagerWebServicesHelper
{																																										// constants that are used by all webservices
	/**
	 * Every SOAP action in this class is this namespace followed by the method name. Request
	 * bodies and the AuthHeader are built in the same namespace.
	 */
	public static final String																					NAMESPACE		= "http://vigilmanager.com/";
	private static boolean																						mProxyRequiresAuth;
	private static String																							mProxyUsername = "";
	private static String																							mProxyPassword = "";
	private static String																							mProxyWorkstation = "";
	private static String																							mProxyNAMESPACE = "";
	private static HttpTransportSE mHttpTransportSE;
	private static HttpTransportSE mHttpTransportSENEW;

	/**
	 * 10 * 60 * 1000 = 600000 ms. This applies only to the plain transport; the proxied transport
	 * is built without it.
	 */
	private final static int timeOut = 10 * 60 * 1000; // 10 mins

	public VigilManagerWebServicesHelper()
		{
		}

	public VigilManagerWebServicesHelper(final Context context)
		{
		}

	/**
	 * Builds the AuthHeader element with Username and then Password children, both in NAMESPACE.
	 */
	private static XmlElement buildAuthHeader(final String username, final String password)
		{
			XmlElement Auth_Header = new XmlElement().createElement(VigilManagerWebServicesHelper.NAMESPACE, "AuthHeader");

			XmlNode Header_User = new XmlElement().createElement(VigilManagerWebServicesHelper.NAMESPACE, "Username");
			Header_User.addChild(4, username);
			Auth_Header.addChild(2, Header_User);

			XmlNode Header_Pswd = new XmlElement().createElement(VigilManagerWebServicesHelper.NAMESPACE, "Password");
			Header_Pswd.addChild(4, password);
			Auth_Header.addChild(2, Header_Pswd);

			return Auth_Header;
		}

	public static void configureProxy(final boolean requiresNTLMAuthentication, final String username,
		final String password, final String workstation, final String domain)
		{
			mProxyRequiresAuth = requiresNTLMAuthentication;

			// When authentication is off, the stored proxy credentials are left as they were but
			// are not used, because only the flag is checked when a transport is built.
			if (requiresNTLMAuthentication)
				{
					mProxyUsername = username;
					mProxyPassword = password;
					mProxyWorkstation = workstation;
					mProxyNAMESPACE = domain;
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
			SoapSerializationEnvelope envelope;
			SoapObject request;
			request = new SoapObject(NAMESPACE, METHOD_NAME);

			if (params != null)
				{
					for (final PropertyInfo p : params)
						{
							request.n(p);
						}
				}

			envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);

			envelope.u(false);
			envelope.o = true;
			envelope.n = true;

			envelope.d(request);

			// The AuthHeader is attached only when username is non-empty, so passing "" sends an
			// unauthenticated request, as checkCredentialIsValid does. A null username throws here
			// before any network work is done.
			if (!username.isEmpty())
				{
					final XmlElement[] headerList1 = new XmlElement[1];
					headerList1[0] = buildAuthHeader(username, password);
					envelope.d = headerList1;
				}

			// The transport is built once and then cached for the life of the process. Whether it
			// uses the NTLM proxy, and with what credentials, is fixed by the proxy settings at
			// the first call; later configureProxy calls do not change a transport that already
			// exists. Only the URL is refreshed on each call, by setUrl below.
			if (mHttpTransportSE == null)
				if (mProxyRequiresAuth)
					mHttpTransportSE = new AuthenticatedProxiedHttpTransportSE(SOAP_ADDRESS, mProxyUsername,mProxyPassword,mProxyWorkstation, mProxyNAMESPACE);
				else
					mHttpTransportSE = new HttpTransportSE(SOAP_ADDRESS, timeOut);

			mHttpTransportSE.setUrl(SOAP_ADDRESS);

			mHttpTransportSE.debug = false;
			Log.e("My issue",METHOD_NAME+" Make the web service call");

			// SocketTimeoutException is an IOException subclass, so its handler must stay ahead of
			// the general one. Both paths report the failure and then rethrow an IOException
			// carrying the original as its cause. Through @SneakyThrows this reaches callers that
			// do not declare it.
			try
			{
				mHttpTransportSE.call(SOAP_ACTION, envelope);
			}
            catch (SocketTimeoutException timeoutException)
                {
                    FirebasePostException.postException(timeoutException);

                    throw new IOException("Connecting to Pelnerel Manager timed out. Please check your network connection. Details: " + timeoutException.getMessage(),timeoutException);

                }
			catch (Exception e)
			{
				FirebasePostException.postException(e);

				throw new IOException("Failed to connect to Pelnerel Manager. Details: " + e.getMessage(), e);
			}

			
			// A null result is tolerated only for GetAutoPopulateValue and LogOutUser, which may
			// legitimately return nothing. Every other method throws NullResponseException, so the
			// per-method callers never see null from here.
			if (envelope.n() == null)
				if (!METHOD_NAME.equals("GetAutoPopulateValue") && !METHOD_NAME.equals("LogOutUser"))
					throw new NullResponseException("Pelnerel Manager returned an empty response. The most likely cause is an incorrect webservice username or password");

			return envelope.n();

		}

	/**
	 * A method for all SOAP calls using mHttpTransportSENEW object
	 */
	@SneakyThrows
	private static Object callSoapMethodService(final String SOAP_ADDRESS,final String SOAP_ACTION,final String METHOD_NAME,final String username,final String password,final List<PropertyInfo> params)
	{
		SoapSerializationEnvelope envelope;
		SoapObject request;
		request = new SoapObject(NAMESPACE, METHOD_NAME);

		if (params != null)
		{
			for (final PropertyInfo p : params)
			{
				request.n(p);
			}
		}

		envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);

		envelope.u(true);
		envelope.o = true;
		envelope.n = true;

		envelope.d(request);


			// Unlike callSoapMethod, the auth header is attached unconditionally, even when
			// username is empty.
			final XmlElement[] headerList1 = new XmlElement[1];
			headerList1[0] = buildAuthHeader(username, password);
			envelope.d = headerList1;




		// This transport is kept apart from mHttpTransportSE, so calls made through this method
		// and through callSoapMethod do not share a connection object. It follows the same
		// build-once rule, with the proxy choice fixed at the first call.
		if (mHttpTransportSENEW == null) {

			Log.e("mHttpTransportSENEW","mHttpTransportSENEW has value");
			if (mProxyRequiresAuth)
				mHttpTransportSENEW = new AuthenticatedProxiedHttpTransportSE(SOAP_ADDRESS, mProxyUsername, mProxyPassword, mProxyWorkstation, mProxyNAMESPACE);
			else
				mHttpTransportSENEW = new HttpTransportSE(SOAP_ADDRESS, timeOut);

		}
		else
		{
			Log.e("mHttpTransportSENEW","mHttpTransportSENEW has previous value");
		}

			mHttpTransportSENEW.setUrl(SOAP_ADDRESS);

		mHttpTransportSENEW.debug = false;
		Log.e("My issue","Make the web service call");
		try
		{
			mHttpTransportSENEW.call(SOAP_ACTION, envelope);
		}

        catch (final SocketTimeoutException error)
        {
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

		if (envelope.n() == null)
			if (!METHOD_NAME.equals("GetAutoPopulateValue"))
				throw new NullResponseException("Pelnerel Manager returned an empty response. The most likely cause is an incorrect webservice username or password");

		return envelope.n();

	}

	/**
	 * Method verifies if the pelnerel server validates the correct status code provided by the user This method is used by Pelnerel Assessment app
	 */
	public static String getResultFromConnection(final String STAGE, final String name, final String password, final String companyName, final String statusCode)
	{
		final String METHOD_NAME = "CheckUser";
		final String SOAP_ACTION = NAMESPACE + "CheckUser";
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the username parameter
		PropertyInfo param = new PropertyInfo();
		// The server's username field carries the company name and its password field carries the
		// status code. The name and password arguments travel only in the AuthHeader.
		param.e("username");
		param.h(companyName);
		params.add(param);

		// Fill in the password parameter
		param = new PropertyInfo();
		param.e("password");
		param.h(statusCode);
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME, name, password, params);

		Log.e("Response==", "" + res);

		return res.toString();
	}

	/**
	 * Method verifies if the given web app and web service credentials are valid
	 */
	public static String checkCredentialIsValid(final String STAGE, final String webAppURL, final String webServiceURL, final String webServiceUsername, final String webServicePassword)
	{
		// This call sends an empty username, so no AuthHeader is attached. The credentials are
		// checked as ordinary parameters.
		final String METHOD_NAME = "CredentialIsValid";
		final String SOAP_ACTION = NAMESPACE + METHOD_NAME;

		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the web app URL parameter
		PropertyInfo param = new PropertyInfo();
		param.e("webAppUrl");
		param.h(webAppURL);
		params.add(param);

		// Fill in the web service URL parameter
		param = new PropertyInfo();
		param.e("webServiceUrl");
		param.h(webServiceURL);
		params.add(param);

		param = new PropertyInfo();
		param.e("webServiceUsername");
		param.h(webServiceUsername);
		params.add(param);

		param = new PropertyInfo();
		param.e("webServicePassword");
		param.h(webServicePassword);
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME, "","",params);

		Log.e("Response==", "" + res);

		return res.toString();
	}

	public static SoapObject getAWSConfig(final String STAGE, final String name, final String password)
	{
		final String METHOD_NAME = "GetAWSConfigurationData";
		final String SOAP_ACTION = NAMESPACE + METHOD_NAME;

		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, null);
		// Any response that is not a SoapObject, including a primitive, is returned as null.
		if(res instanceof SoapObject)
		{
			return (SoapObject) res;
		}
		return null;
	}

	public static ArrayList<VehicleDivision> getAllDivisons(final Activity activity, final String pid, final String STAGE, final String username, final String password, final String[] values)
	{
		final ArrayList<VehicleDivision> divisionList = new ArrayList<>();
		final String METHOD_NAME = "GetDivisionListing";
		final String SOAP_ACTION = NAMESPACE + "GetDivisionListing";

		// make the properties
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the pid parameter
		final PropertyInfo param = new PropertyInfo();
		param.e("pid");
		param.h(pid);
		params.add(param);

		// Make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password,params);

		final SoapObject soapObject = (SoapObject) res;
		System.out.println(">> "+soapObject);

		final SoapObject responseObj = (SoapObject) soapObject.r("Response");
		final SoapObject divisionsObj = (SoapObject) responseObj.r("Divisions");
		final String responseMessage = responseObj.t("Message");

		// Divisions are read only when Message is the text "true". Otherwise the message is shown
		// to the user and an empty list is returned.
		if (responseMessage.equals("true"))
		{
			for (int i = 0; i < divisionsObj.getPropertyCount(); i++)
			{
				if (divisionsObj.v("Division"))
				{
					final SoapObject divisionSO = (SoapObject) divisionsObj.getProperty(i);
					divisionList.add(new VehicleDivision(divisionSO.t("DIVISION_ID"), divisionSO.t("DIVISION_NAME"), false));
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
					// The Toast is posted through runOnUiThread because this method runs the
					// network call and may be on a background thread.
					Toast.makeText(activity, responseMessage, Toast.LENGTH_SHORT).show();
				}
			});
		}
		return divisionList;
	}
	
	/**
	 * Return the user data details to the calling Activity This method is used by Pelnerel Assessment app
	 */
	public static ArrayList<PersonDetails> getLimitedUserDetails(final String STAGE, final String name, final String password, final String assessorId, final Context context, DatabaseHelper dbh)
	{
		final String METHOD_NAME = "GetUserDataByPermissionWithDepartment";
		final String SOAP_ACTION = NAMESPACE + "GetUserDataByPermissionWithDepartment";
		final ArrayList<PersonDetails> UserDetailsList = new ArrayList<>();

		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the assessor Id parameter
		final PropertyInfo param = new PropertyInfo();
		param.e("assessorid");
		param.h(assessorId);
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);

		final SoapObject soapObject = (SoapObject) res;

		final SoapObject soapInnerObject = (SoapObject) soapObject.r("UserData");

		final SoapObject responseObjNew = (SoapObject) soapInnerObject.r("PersonDetails");

		for (int i = 0; i < responseObjNew.getPropertyCount(); i++)
		{
			final Object obj = responseObjNew.getProperty(i);
			if (obj instanceof SoapObject)
			{
				final SoapObject sObj2 = (SoapObject) obj;

				PersonDetails person = new PersonDetails();

				final String pid = sObj2.r("pid").toString();
				final String fname = sObj2.r("fname").toString();
				final String mname = sObj2.r("mname").toString();
				final String lname = sObj2.r("lname").toString();
				final String pno = sObj2.r("pno").toString();
				final String isManager = sObj2.r("isManager").toString().toUpperCase();
				final String hasAppEmailPermission = sObj2.r("hasAppEmailPermission").toString().toUpperCase();
				final String secondaryID = sObj2.r("secondaryid").toString();

				person.setId(pid);
				person.setPno(pno);
				person.setFirst_name(fname);

				person.setManager(isManager.equalsIgnoreCase("Y"));
				person.setHaveEmailPriv(hasAppEmailPermission.equalsIgnoreCase("Y"));

				// An empty middle name or secondary id arrives as the text anyType{} and is stored
				// as "".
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
		final SoapObject departmentsObj = (SoapObject) soapInnerObject.r("Departments");
		Log.e("DepartmentsObj",departmentsObj.toString());
		for(int i = 0; i < departmentsObj.getPropertyCount(); i++)
		{
			final Department department = new Department();

			final SoapObject departmentObj = (SoapObject) departmentsObj.getProperty(i);
			department.setDeptId(departmentObj.r("id").toString());
			department.setName(departmentObj.r("name").toString());
			departmentList.add(department);

			Log.e("Departments >>",department.getName());
		}
		
		// Get reccommended manager groups
		dbh.deleteTable("recommendationsmanagergroups");

		// Recreate the table
		dbh.createTable("recommendationsmanagergroups");
		// A missing or malformed RecommendationsManagerGroups element is swallowed here. The table
		// is then left empty but recreated, and the departments below are still inserted.
		try
		{
			final SoapObject recommendationsManagerGroupsObj = (SoapObject) soapInnerObject.r("RecommendationsManagerGroups");
			Log.e("recommendedManagerGroup",recommendationsManagerGroupsObj.toString());
			for(int i = 0; i < recommendationsManagerGroupsObj.getPropertyCount(); i++)
			{
				final Object obj = recommendationsManagerGroupsObj.getProperty(i);
				if (obj instanceof SoapObject)
				{
					final SoapObject recommendationsManagerGroupSO = (SoapObject) obj;

					final RecommendationsManagerGroups recommendationsManagerGroup = new RecommendationsManagerGroups();
					recommendationsManagerGroup.setGroupId(recommendationsManagerGroupSO.r("groupid").toString());
					recommendationsManagerGroup.setGroupName(recommendationsManagerGroupSO.r("groupname").toString());
					dbh.insertRecommendGroups(recommendationsManagerGroup);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		for(Department department : departmentList)
		{
			dbh.insertDepartments(department);
		}

		Log.e("User Data Size====", "" + UserDetailsList.size());

		return UserDetailsList;
	}

	public static String getLatestAppVersion(final String STAGE,final String username,final String password,final Context context)
	{
		final String methodName = "GetLatestAppVersion";
		final String soapAction = NAMESPACE + methodName;
		final String versionNo;
		final List<PropertyInfo> params = new ArrayList<>();

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Fill in the client name parameter
		PropertyInfo param = new PropertyInfo();
		param.e("clientName");
		// The stored Company value is sent upper-cased. When it is unset, an empty client name is
		// sent.
		param.h(prefs.getString("Company", "").toUpperCase());
		params.add(param);

		// Fill in the app type parameter
		param = new PropertyInfo();
		param.e("appType");
		param.h("PelnerelAssessmentApp");
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, soapAction, methodName,username,password, params);

		final SoapObject soapObject = (SoapObject) res;

		// AppVersion must be a primitive child of the response, or the cast throws
		// ClassCastException.
		final SoapPrimitive soapInnerObject = (SoapPrimitive) soapObject.r("AppVersion");

		versionNo = soapInnerObject.toString();

		return versionNo;
	}
	
	public static String downloadAssessment(final String assessmentxmlpath, final String assessmentxmlname, final String STAGE, final String name, final String password, final String pid)
	{
		final String METHOD_NAME = "DownloadAssessment";
		final String SOAP_ACTION = NAMESPACE + "DownloadAssessment";
		final List<PropertyInfo> params = new ArrayList<>();
		final PropertyInfo param1 = new PropertyInfo();
		final PropertyInfo param2 = new PropertyInfo();
		final PropertyInfo param3 = new PropertyInfo();

		// Fill in the pid parameter
		param3.e("pid");
		param3.h(pid);

		// Fill in the assessment xml path parameter
		param2.e("assessmentxmlpath");
		param2.h(assessmentxmlpath); // assessmentxmlpath

		// Fill in the assessment xml name parameter
		param1.e("assessmentxmlname");
		param1.h(assessmentxmlname); // assessmentxmlname

		// The parameters are sent in the order pid, assessmentxmlname, assessmentxmlpath, whatever
		// order they are filled in above.
		params.add(param3);
		params.add(param1);
		params.add(param2);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);

		final SoapPrimitive soapObject = (SoapPrimitive) res;

		return soapObject.toString();

	}

	public static String getAssessmentForm(final String assessmentFormId, final String STAGE, final String name, final String password)
	{
		final String METHOD_NAME = "GetAssessmentForm";
		final String SOAP_ACTION = NAMESPACE + "GetAssessmentForm";
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the assessment form Id parameter
		final PropertyInfo param = new PropertyInfo();
		param.e("assessmentFormId");
		param.h(assessmentFormId);
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);

		final SoapPrimitive soapObject = (SoapPrimitive) res;

		return soapObject.toString();
	}
	
	public static String GetAssessorPrivilages(final String STAGE, final String name, final String password, final String assessorId, final String assessmentForm_ID)
	{
		final String METHOD_NAME = "GetAssessorPrivilages";
		final String SOAP_ACTION = NAMESPACE + "GetAssessorPrivilages";
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the assessor Id parameter
		final PropertyInfo param1 = new PropertyInfo();
		param1.e("assessorId");
		param1.h(assessorId); // AssessorId
		params.add(param1);
		
		// Fill in the assessment form Id parameter
		final PropertyInfo param = new PropertyInfo();
		param.e("assessmentFormID");
		param.h(assessmentForm_ID); // AssessmentForm ID
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);

		Log.e("Response==", "" + res);

		return res.toString();
	}
	
	/**
	 * Return list of assessment forms names to display to the user list after login This method is used by Pelnerel Assessment app
	 */
	public static List<String> getAssessmentForms(final String STAGE, final String name, final String password)
	{
		final String METHOD_NAME = "GetAssessmentForms";
		final String SOAP_ACTION = NAMESPACE + "GetAssessmentForms";
		final List<String> asssessmentFormsList = new ArrayList<>(); // list of assessment forms names to fill the list view

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, null);

		final SoapObject soapObject = (SoapObject) res;

		Log.e("Response==", "" + soapObject);

		// Retrieve the list of assessment forms from the server call
		for (int i = 0; i < soapObject.getPropertyCount(); i++)
			asssessmentFormsList.add(soapObject.s(i));

		return asssessmentFormsList;
	}

	/**
	 * Return list of courses name to display to the user list after login This method is used by Pelnerel Assessment app
	 */
	public static ArrayList<Courses> getCoursesDetail(final String STAGE, final String name, final String password)
	{
		final ArrayList<Courses> coursesDetailsList = new ArrayList<>();
		final String methodName = "GetNonScheduledCourses";
		final String soapAction = NAMESPACE + "GetNonScheduledCourses";

		// make the call
		final Object res = callSoapMethod(STAGE, soapAction, methodName,name,password, null);

		// Retrieve the list of courses from the server call
		Log.e("Response==", "" + res);

		final SoapObject responseObj = (SoapObject) res;
		final SoapObject responseCourses = (SoapObject) responseObj.getProperty(0);

		for (int i = 0; i < responseCourses.getPropertyCount(); i++)
		{
			final Object obj = responseCourses.getProperty(i);
			if (obj instanceof SoapObject)
			{
				final SoapObject courseSO = (SoapObject) obj;
				final Courses course = new Courses();

				// A course is added even when Id or Name is missing, and the missing field is then
				// left at its Courses default.
				boolean isObjExists = courseSO.k("Id");

				if (isObjExists)
				{
					final Object id = courseSO.f("Id");
					course.setCourseId(id.toString());
				}

				isObjExists = courseSO.k("Name");

				if (isObjExists)
				{
					final Object name1 = courseSO.f("Name");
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
	public static ArrayList<Routes> getRouteDetails(final String STAGE, final String name, final String password)
	{
		final ArrayList<Routes> routeDetailsList = new ArrayList<>();
		final String methodName = "GetRoutes";
		final String soapAction = NAMESPACE + "GetRoutes";

		// make the call
		final Object res = callSoapMethod(STAGE, soapAction, methodName,name,password, null);

		// Retrieve the list of routes from the server call
		Log.e("Response==", "" + res);

		final SoapObject responseObj = (SoapObject) res;

		final SoapObject responseRoutes = (SoapObject) responseObj.getProperty(0);

		for (int i = 0; i < responseRoutes.getPropertyCount(); i++)
		{
			final Object obj = responseRoutes.getProperty(i);
			if (obj instanceof SoapObject)
			{
				final SoapObject routeSO = (SoapObject) obj;
				final Routes route = new Routes();

				boolean isObjExists = routeSO.v("Id");

				if (isObjExists)
				{
					final Object id = routeSO.r("Id");
					route.setRoute_Id(id.toString());
				}

				isObjExists = routeSO.v("Name");
				
				if (isObjExists)
				{
					final Object name1 = routeSO.r("Name");
					route.setRoute_Name(name1.toString());
				}

				isObjExists = routeSO.v("Description");
				
				if (isObjExists)
				{
					final Object description = routeSO.r("Description");
					route.setRoute_Description(description.toString());
				}
				isObjExists = routeSO.v("DivisionId");
				
				if (isObjExists)
				{
					final Object routeDivisionId = routeSO.r("DivisionId");
					String divId = routeDivisionId.toString();
					// An empty DivisionId or DivisionName arrives as anyType{} and is stored as
					// "".
					if(divId.equalsIgnoreCase("anyType{}"))
						route.setRoute_DivisionId("");
					else
						route.setRoute_DivisionId(divId);
				}
				
				isObjExists = routeSO.v("DivisionName");
				
				if (isObjExists)
				{
					final Object routeDivisionName = routeSO.r("DivisionName");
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
	public static List<String> getSuggestionTypes(final String STAGE, final String name, final String password)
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

				boolean isObjExists = TypeSO.v("TypeName");
				if (isObjExists)
				{
					final Object name1 = TypeSO.r("TypeName");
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
	public static ArrayList<PersonDetails> getVehicleDetails(final String STAGE, final String name, final String password)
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

				PersonDetails vehicle = new PersonDetails();

				boolean isObjExists = vehicleSO.v("Id");

				if (isObjExists)
				{
					final Object id = vehicleSO.r("Id");
					vehicle.setVehicleId(id.toString());
				}

				isObjExists = vehicleSO.v("Name");
				
				if (isObjExists)
				{
					final Object name1 = vehicleSO.r("Name");
					vehicle.setVehicleName(name1.toString());
				}

				// Type and division default to "", so a missing element and an empty anyType{}
				// element both end as "".
				String type = "";
				String division = "";
				
				isObjExists = vehicleSO.v("Type");
				
				if (isObjExists)
				{
					type = vehicleSO.r("Type").toString();
				}
				isObjExists = vehicleSO.v("DivisionName");
				
				if (isObjExists)
				{
					division = vehicleSO.r("DivisionName").toString();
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
	public static String UpdateTaskStatus(final String userId, final String taskId, final String xmlData, final String STAGE, final String name, final String password)
	{
		final String methodName = "UpdateTaskStatus";
		final String soapAction = NAMESPACE + methodName;

		final List<PropertyInfo> params = new ArrayList<>();

		// Write xmlData to the file
		Writer writer = null;
		try
		{
			final DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
			final Date date = new Date();

			// The name is a 12-digit timestamp in the form yyMMddHHmmss followed by xmlData.txt.
			// Two exports within the same second share a name, and FileWriter truncates the
			// earlier file.
			final File file = new File(CommonFunctions.StoragePath.MAIN_PATH + "PelnerelAssessment/Exports/" + dateFormat.format(date) + "xmlData.txt");
			file.createNewFile();
			writer = new FileWriter(file);
			writer.write(xmlData);
			writer.flush();
			writer.close();
		}
		catch (final Exception ex)
		{
			FirebasePostException.postException(ex);

			throw new Exception("An error occurred compressing files to send to Pelnerel Manager. " + ex.getMessage());
		}
		finally
		{
			if (writer != null)
				writer.close();
		}

		// The export file is written before the request is built. A write failure aborts with no
		// server call, while a failed server call still leaves the export on disk.
		PropertyInfo param2 = new PropertyInfo();
		param2.e("taskId");
		param2.h(taskId); 
		params.add(param2);

		param2 = new PropertyInfo();
		param2.e("userId");
		param2.h(userId); 
		params.add(param2);

		param2 = new PropertyInfo();
		param2.e("xmlData");
		param2.h(xmlData);
		params.add(param2);


		// Make the call
		final SoapPrimitive res = (SoapPrimitive) callSoapMethod(STAGE, soapAction, methodName,name,password,params);
		System.out.println(res);
		if(res == null)
			return "";
		else
			return res.toString();
	}
	/**
	 * Collects STATUSNAME from each Status element under ChatStatus. A missing ChatStatus element
	 * throws NullPointerException or ClassCastException.
	 */
	public static ArrayList<String> getChatStatusFromServer(final String pid, final String STAGE, final String username, final String password)
	{
    	final ArrayList<String> statusList = new ArrayList<>();
		final String METHOD_NAME = "GetChatStatus";
		final String SOAP_ACTION = NAMESPACE + "GetChatStatus";

		// make the properties
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the pid parameter
		final PropertyInfo param = new PropertyInfo();
		param.e("pid");
		param.h(pid);
		
		params.add(param);

		// Make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password,  params);

		// Retrieve the chat statuses

		final SoapObject soapObject = (SoapObject) res;
		System.out.println(">> "+soapObject.toString());
		final SoapObject soapInnerObject = (SoapObject) soapObject.r("ChatStatus");

		for (int i = 0; i < soapInnerObject.getPropertyCount(); i++)
		{
			boolean isObjExists = soapInnerObject.v("Status");
			
			if (isObjExists)
			{
				final Object obj = soapInnerObject.getProperty(i);
			
				final SoapObject statusSO = (SoapObject) obj;
			
				final String status=statusSO.t("STATUSNAME");
				statusList.add(status);
			}
		}
		return statusList;
		
	}
	
	/**
	 * Builds task lists with their tasks and comments. Status entries are attached to each
	 * returned list, while the priority entries collected below are not returned.
	 */
	public static ArrayList<TaskList> getUsersTaskList(final String pid, final String STAGE, final String username, final String password)
	{
		final ArrayList<TaskList> taskListArray = new ArrayList<>();
		final ArrayList<Status> statusArray = new ArrayList<>();
		final List<Priority> priorityArray = new ArrayList<>();
		final String METHOD_NAME = "GetUsersTasklist";
		final String SOAP_ACTION = NAMESPACE + "GetUsersTasklist";

		// make the properties
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the pid parameter
		final PropertyInfo param = new PropertyInfo();
		param.e("pid");
		param.h(pid);

		params.add(param);

		// Make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password,params);

		// Retrieve the user data

		final SoapObject soapObject = (SoapObject) res;
		System.out.println(">> "+soapObject);

		final SoapObject UserTasks = (SoapObject) soapObject.r("UserTasks");

		final SoapObject taskStatusSoapInnerObject = (SoapObject) UserTasks.r("TaskStatus");

		final SoapObject taskPrioritySoapInnerObject = (SoapObject) UserTasks.r("TaskPriority");

		for (int i = 0; i < taskStatusSoapInnerObject.getPropertyCount(); i++)
		{

			boolean isObjExists = taskStatusSoapInnerObject.v("Status");

			if (isObjExists)
			{

				final Object obj = taskStatusSoapInnerObject.getProperty(i);

				final SoapObject statusSO = (SoapObject) obj;

				final Status status=new Status();

				status.setStatusId(statusSO.t("STATUSID"));
				status.setStatus(statusSO.t("STATUSNAME"));
			
				statusArray.add(status);
			}
		}

		for (int i = 0; i < taskPrioritySoapInnerObject.getPropertyCount(); i++)
		{

			boolean isObjExists = taskStatusSoapInnerObject.v("Priority");

			if (isObjExists)
			{

				final Object obj = taskStatusSoapInnerObject.getProperty(i);

				final SoapObject prioritySO = (SoapObject) obj;

				final Priority priority=new Priority();

				priority.setValue(prioritySO.t("VALUE"));
				priority.setPriority_text(prioritySO.t("TEXT"));

				priorityArray.add(priority);
			}
		}


		final SoapObject Tasklists = (SoapObject) UserTasks.r("Tasklists");

		for (int i = 0; i < Tasklists.getPropertyCount(); i++) {

			final Object obj = Tasklists.getProperty(i);
			TaskList taskList = new TaskList();
			if (obj instanceof SoapObject) {
				final SoapObject taskListSO = (SoapObject) obj;

				// NAME and the permission flags are read with f(), and a missing one throws before
				// the list is built.
				taskList.setTaskList(taskListSO.f("NAME").toString());

				// These flags are only ever switched on. Any value other than Y leaves the
				// TaskList default in place.
				if(taskListSO.f("ADD").toString().equalsIgnoreCase("Y"))
					taskList.setAddTask(true);

				if(taskListSO.f("EDIT").toString().equalsIgnoreCase("Y"))
					taskList.setEditTask(true);

				if(taskListSO.f("DELETE").toString().equalsIgnoreCase("Y"))
					taskList.setDeleteTask(true);

				if(taskListSO.f("COMPLETE").toString().equalsIgnoreCase("Y"))
					taskList.setCompleteTask(true);

				if(taskListSO.f("RISKMATRIX").toString().equalsIgnoreCase("Y"))
					taskList.setRiskMatrixNeedToShown(true);

				final ArrayList<Tasks> moduleList = new ArrayList<>();

				// The Task check guards the whole inner loop. Every property of taskListSO is then
				// cast to SoapObject and read for task fields.
				boolean isObjExists = taskListSO.v("Task");

				if (isObjExists)
				{
					// The count is the property count of the whole list element, read before the
					// tasks are parsed.
					taskList.setTaskCount(taskListSO.getPropertyCount());
					for (int j = 0; j < taskListSO.getPropertyCount(); j++)
					{
						final Object moduleObject = taskListSO.getProperty(j);

						final SoapObject soapModuleObj = (SoapObject) moduleObject;

						final Tasks task = new Tasks();
						task.setTaskId(soapModuleObj.r("TASKID").toString());
						task.setTaskGUID(soapModuleObj.r("TASKGUID").toString());

						if (soapModuleObj.r("TITLE").toString().equalsIgnoreCase("anyType{}"))
							task.setTaskTitle("");
						else
							task.setTaskTitle(soapModuleObj.r("TITLE").toString());


				        task.setDueDate(soapModuleObj.r("DUEDATE").toString());

						if (soapModuleObj.r("DESCRIPTION").toString().equalsIgnoreCase("anyType{}"))
							task.setTaskDesc("");
						else
							task.setTaskDesc(soapModuleObj.r("DESCRIPTION").toString());
						
				        task.setAssignToName(soapModuleObj.r("ASSIGNTONAME").toString());

						task.setAssignTo(soapModuleObj.r("ASSIGNTO").toString());
						task.setPno(soapModuleObj.r("PNO").toString());

                        // STATUSID must be numeric. A non-numeric value or the empty-element text
                        // anyType{} makes parseInt throw NumberFormatException and aborts the
                        // whole task list.
                        task.setStatusID(Integer.parseInt(soapModuleObj.r("STATUSID").toString()));

						// The three risk matrix fields are set together. They are copied only when
						// RISKMATRIXID is neither empty nor anyType{}, matched case-insensitively;
						// otherwise all three become "".
						if(!soapModuleObj.r("RISKMATRIXID").toString().isEmpty() && !soapModuleObj.r("RISKMATRIXID").toString().equalsIgnoreCase("anytype{}"))
						{
							task.setRISKMATRIXID(soapModuleObj.r("RISKMATRIXID").toString());
							task.setRISKMATRIXVALUE(soapModuleObj.r("RISKMATRIXVALUE").toString());
							task.setRISKMATRIXCOLOR(soapModuleObj.r("RISKMATRIXCOLOR").toString());

						}
						else
						{
							task.setRISKMATRIXID("");
							task.setRISKMATRIXVALUE("");
							task.setRISKMATRIXCOLOR("");

						}

						// PRIORITY text maps to "0", "1" or "2" for Low, Medium and High, compared
						// case-insensitively. Any other value leaves the task priority unset.
						if(soapModuleObj.r("PRIORITY").toString().equalsIgnoreCase("Low"))
							task.setPriority("0");
						else if(soapModuleObj.r("PRIORITY").toString().equalsIgnoreCase("Medium"))
							task.setPriority("1");
						else if(soapModuleObj.r("PRIORITY").toString().equalsIgnoreCase("High"))
							task.setPriority("2");

						// Comments are attached only when TaskComments is present. Otherwise the
						// task keeps its default comment list.
						if(soapModuleObj.v("TaskComments"))
						{
							final ArrayList<Comments> taskCommentArray = new ArrayList<>();

							final SoapObject taskCommentsSoapInnerObject = (SoapObject) soapModuleObj.r("TaskComments");

							for (int k = 0; k < taskCommentsSoapInnerObject.getPropertyCount(); k++) {

								final Object taskCommentObj = taskCommentsSoapInnerObject.getProperty(k);

								final SoapObject soapTaskCommentObj = (SoapObject) taskCommentObj;

								final Comments comments = new Comments();

								comments.setCommentedBy(soapTaskCommentObj.t("CREATEDBY"));
								comments.setDescription(soapTaskCommentObj.t("DESCRIPTION"));
								taskCommentArray.add(comments);
							}
							task.setTaskComments(taskCommentArray);
						}
						
						moduleList.add(task);
					}
					taskList.setTasks(moduleList);
				}
			}

			// A task list is returned only when getTasks() is non-null. In this method setTasks is
			// called only in the Task branch above, so lists without a Task child are dropped.
			// Every kept list gets the same shared statusArray instance.
			if(taskList.getTasks() != null)
			{
				taskList.setTaskStatus(statusArray);
				taskListArray.add(taskList);

			}

		}
		return taskListArray;
	}
	
	public static String validateTrackingPassword(final String STAGE, final String trackingPassword, final String name, final String password)
	{
		final String METHOD_NAME = "VerifyPassword";
		final String SOAP_ACTION = NAMESPACE + "VerifyPassword";
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the tracking password parameter
		PropertyInfo param = new PropertyInfo();
		param.e("value");
		param.h(trackingPassword);
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);

		Log.e("Response==", "" + res);

		return res.toString();
	}

	public static String getFirebaseTokenFromServer(final String STAGE, final String name, final String password)
	{
		final String METHOD_NAME = "GetFireBaseCustomToken";
		final String SOAP_ACTION = NAMESPACE + "GetFireBaseCustomToken";
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, null);

		// Only a fixed message is logged, so the token text does not go to the log.
		Log.e("Response==", "Firebase token received");

		return res.toString();
	}

	/**
	 * Method verifies if the pelnerel server validates the correct credentials provided by the user This method is used by Pelnerel Assessment app
	 *
	 */
	public static SoapObject checkUserLogin(final String STAGE, final String name, final String password, final String username, final String pass)
	{
		final String METHOD_NAME = "CheckUserForAssessment";
		final String SOAP_ACTION = NAMESPACE + "CheckUserForAssessment";
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the username parameter
		PropertyInfo param = new PropertyInfo();
		param.e("username");
		param.h(username);
		params.add(param);

		// Fill in the password parameter
		param = new PropertyInfo();
		param.e("password");
		param.h(pass);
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
	public String checkUserWithCompany(final String STAGE, final String name, final String password, final String username, final String pass, final String companyName)
	{
		// This is the only instance method here; it keeps no state and uses the same static
		// transport as the rest. The pelnerelAssessment flag is sent as the string "true".
		final String METHOD_NAME = "CheckUserWithCompany";
		final String SOAP_ACTION = NAMESPACE + "CheckUserWithCompany";
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the username parameter
		PropertyInfo param = new PropertyInfo();
		param.e("username");
		param.h(username);
		params.add(param);

		// Fill in the password parameter
		param = new PropertyInfo();
		param.e("password");
		param.h(pass);
		params.add(param);

		// Fill in the company name parameter
		param = new PropertyInfo();
		param.e("companyName");
		param.h(companyName);
		params.add(param);

		param = new PropertyInfo();
		param.e("pelnerelAssessment");
		param.h("true"); 
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);

		Log.e("Response==", "" + res);

		return res.toString();
	}

	public static String getUserRoleFromServer(final String STAGE, final String name, final String password, final String loginId)
	{
		final String METHOD_NAME = "GetUserRole";
		final String SOAP_ACTION = NAMESPACE + "GetUserRole";

		final PropertyInfo param = new PropertyInfo();
		param.e("LoginId");
		param.h(loginId);

		final List<PropertyInfo> params = new ArrayList<PropertyInfo>();
		params.add(param);

		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);

		Log.e("UserRole Response", "" + res);

		return res.toString();
	}

	public static String insertSafetySuggestion(final SuggestionRequest suggestionRequest, final ArrayList<String> fileNameArray,
										 final String STAGE, final String name, final String password)
	{
		final String METHOD_NAME = "SaveSafetySuggestionWithAttachment";
		final String SOAP_ACTION = NAMESPACE + "SaveSafetySuggestionWithAttachment";
		final List<PropertyInfo> params = new ArrayList<>();

		final StringBuilder imageName = new StringBuilder();
		// The file names are joined with "|" and no trailing separator, so ["a.jpg", "b.jpg"]
		// becomes "a.jpg|b.jpg". With an empty list the request's attachments are left as they
		// were. A null list throws NullPointerException.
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

		PropertyInfo param = new PropertyInfo();
		param.e("SafetySuggestionData");
		param.h(suggestionRequest); 
		param.g(suggestionRequest.getClass());
		params.add(param);

		// make the call
		final Object res = callSoapMethodService(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);
		// The response must be a primitive. Any structured reply throws ClassCastException here.
		final SoapPrimitive soapObject = (SoapPrimitive) res;
		Log.e("InsertSafetySuggestion", soapObject.toString());
		return soapObject.toString();
	}

	/**
	 * Reads users from the first child of the response. Only SoapObject children become
	 * PersonDetails.
	 */
	public static ArrayList<PersonDetails> getUserDetails(final String STAGE, final String name, final String password)
	{
		final ArrayList<PersonDetails> UserDetailsList = new ArrayList<>();

		final String methodName = "GetUserDetails";
		final String soapAction = NAMESPACE + "GetUserDetails";

		final Object res = callSoapMethod(STAGE, soapAction, methodName,name,password, null);

		final SoapObject responseObj = (SoapObject) res;

		final SoapObject responseMsg = (SoapObject) responseObj.getProperty(0);

		for (int i = 0; i < responseMsg.getPropertyCount(); i++)
		{
			final Object obj = responseMsg.getProperty(i);
			if (obj instanceof SoapObject)
			{
				final SoapObject sObj2 = (SoapObject) obj;

				PersonDetails person = new PersonDetails();

				final String pid = sObj2.r("pid").toString();
				final String fname = sObj2.r("fname").toString();
				final String mname = sObj2.r("mname").toString();
				final String lname = sObj2.r("lname").toString();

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


	public static void getUserLoggedOut(final String STAGE,final String username,final String password,final String pid)
	{
		final String METHOD_NAME = "LogOutUser";
		final String SOAP_ACTION = NAMESPACE + "LogOutUser";
		final List<PropertyInfo> params = new ArrayList<>();

		PropertyInfo param = new PropertyInfo();
		param.e("userId");
		param.h(pid);
		params.add(param);

		param = new PropertyInfo();
		param.e("isPelnerelAssessment");
		param.h("true");
		params.add(param);

		// The result is discarded. An empty reply to LogOutUser is accepted without an exception.
		callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password, params);

	}

	public static SoapObject getLiveTrackingModuleStatus(final String pid,final String STAGE,final String username,final String password)
	{
		final String METHOD_NAME = "GetModulePermission";
		final String SOAP_ACTION = NAMESPACE + "GetModulePermission";
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the pid parameter
		final PropertyInfo param = new PropertyInfo();
		param.e("pid");
		param.h(pid);
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password, params);

		return (SoapObject) res;
	}

	public static SoapObject searchAssessments(final String personNo,final String STAGE,final String username,final String password)
	{
		final String METHOD_NAME = "GetNonValidatedAssessmentsByDriver";
		final String SOAP_ACTION = NAMESPACE + "GetNonValidatedAssessmentsByDriver";
		final List<PropertyInfo> params = new ArrayList<>();

		final PropertyInfo param1 = new PropertyInfo();
		param1.e("driverid");
		param1.h(personNo); 
		params.add(param1);

		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password, params);

		return (SoapObject) res;
	}
	
	@SneakyThrows
	public static Pair<Boolean, String> validateAssessment(final String[] fieldName, final String[] fieldValue,final String STAGE,final String username,final String password)
	{
		final String methodName = "ValidateAssessment";
		final String soapAction = NAMESPACE + "ValidateAssessment";
		final List<PropertyInfo> params = new ArrayList<>();

		PropertyInfo param1 = new PropertyInfo();
		PropertyInfo param2 = new PropertyInfo();
		final StringArraySerializer fieldNames = new StringArraySerializer();
		final StringArraySerializer fieldValues = new StringArraySerializer();

		// Names and values are sent as two parallel arrays, and their lengths are not compared
		// here. A null array throws NullPointerException before the call is made.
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
		param1.e("fieldNamesToValidate");
		param1.h(fieldNames);

		param2.e("fieldValuesToValidate");
		param2.h(fieldValues);

		params.add(param1);
		params.add(param2);

		final Object res = callSoapMethod(STAGE, soapAction, methodName,username,password, params);
		final SoapObject soapObject = (SoapObject) res;

		// The response must carry at least two properties, read positionally: index 0 is the
		// validity flag and index 1 the message. Fewer than two is reported as an IOException.
		if(soapObject.getPropertyCount() < 2)
			throw new IOException("Pelnerel Manager did not return an expected response. Response property count is less than two.");

		// These casts assume the server types the values as boolean and string. Any other type
		// throws ClassCastException.
		final Boolean isValid = (Boolean)soapObject.getProperty(0);
		final String message = (String) soapObject.getProperty(1);

		return new Pair<>(isValid,message);

	}

	public static String getHistoryDetails(final String pid,final String STAGE,final String username,final String password)
	{
		final ArrayList<PersonDetails> trainingsArray = new ArrayList<>();
		final ArrayList<PersonDetails> assessmentsArray = new ArrayList<>();
		final ArrayList<PersonDetails> conditionArray = new ArrayList<>();
		final ArrayList<PersonDetails> incidentsArray = new ArrayList<>();
		final ArrayList<PersonDetails> attendanceArray = new ArrayList<>();

		final String methodName = "GetHistoryDetails";
		final String soapAction = NAMESPACE + "GetHistoryDetails";
		final List<PropertyInfo> params = new ArrayList<>();

		PropertyInfo param = new PropertyInfo();
		param.e("pid");
		param.h(pid);
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, soapAction, methodName,username,password, params);

		Log.e("Response==", "" + res.toString());

		final SoapObject responseObj = (SoapObject) res;
		final SoapObject responseMsg = (SoapObject) responseObj.getProperty(0);

		Log.e("value of root==========", "" + responseMsg.getPropertyCount());

		for (int k = 0; k < responseMsg.getPropertyCount(); k++)
		{
			final Object obj = responseMsg.getProperty(k);
			if (obj instanceof SoapObject)
			{
				final SoapObject sObj2 = (SoapObject) obj;

				boolean isObjExists;

				// Each category found in the response replaces its matching GeneralValues list
				// wholesale. A category absent from the response leaves the previous GeneralValues
				// list in place, and only the first matching category check applies to each
				// element.
				if (sObj2.v("Training"))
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

							final String course = sObj.r("Course").toString();
							final String date = sObj.r("Date").toString();

							record.setId(pid);
							record.setCourseName(course);
							// Only the text before the first space is kept, dropping any time
							// part. A value without a space is kept whole.
							record.setCourseDate(date.split(" ")[0]);

							trainingsArray.add(record);
						}
					}
					GeneralValues.trainingsList = trainingsArray;
				}
				
				else if (sObj2.v("Assessment"))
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

							final String FormName = sObj.r("FormName").toString();
							final String Date = sObj.r("Date").toString();
							final String MarketEvents = sObj.r("MarkedEvents").toString();
							final String Recommendation = sObj.r("Recommendation").toString();
							final String Comments = sObj.r("Comments").toString();

							String FileName = "";

							if(sObj.v("Filename"))
							{
								FileName = sObj.r("Filename").toString();
							}

							record.setId(pid);
							record.setFormName(FormName);
							record.setFormDate(Date.split(" ")[0]);
							record.setMarkedEvents(MarketEvents);
							record.setPdfLink(FileName);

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
				
				else if (sObj2.v("Incident"))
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
							IncidentDate = Classification = IncidentType = IncidentSeverity = LocationTop = null;

							isObjExists = sObj.v("Date");
							
							if (isObjExists)
							{
								IncidentDate = sObj.r("Date").toString();
							}
							
							isObjExists = sObj.v("Classification");
							
							if (isObjExists)
							{
								Classification = sObj.r("Classification").toString();
							}
							
							isObjExists = sObj.v("IncidentType");
							
							if (isObjExists)
							{
								IncidentType = sObj.r("IncidentType").toString();
							}
							
							isObjExists = sObj.v("IncidentSeverity");
							
							if (isObjExists)
							{
								IncidentSeverity = sObj.r("IncidentSeverity").toString();
							}
							
							isObjExists = sObj.v("LocationTop");
							
							if (isObjExists)
							{
								LocationTop = sObj.r("LocationTop").toString();
							}
							
							// Fields missing from an incident element stay null and are stored as
							// "". Unlike the condition and attendance fields, present incident
							// values are not checked for anyType{}.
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
				
				else if (sObj2.v("Condition"))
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

							conditionName = conditionFromDate = conditionToDate = null;

							isObjExists = sObj.v("Name");
							
							if (isObjExists)
							{
								conditionName = sObj.r("Name").toString();
							}
							
							isObjExists = sObj.v("FromDate");
							
							if (isObjExists)
							{
								conditionFromDate = sObj.r("FromDate").toString();
							}
							
							isObjExists = sObj.v("ToDate");
							
							if (isObjExists)
							{
								conditionToDate = sObj.r("ToDate").toString();
							}
							
							// A condition field ends as "" both when the element is absent and
							// when it arrives empty as anyType{}.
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
				
				else if (sObj2.v("Attendance"))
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

							attendanceObj = statusObj = entryDateObj = noteObj = null;

							isObjExists = sObj.v("AttendanceDate");
							
							if (isObjExists)
							{
								attendanceObj = sObj.r("AttendanceDate").toString();
							}
							
							isObjExists = sObj.v("Status");
							
							if (isObjExists)
							{
								statusObj = sObj.r("Status").toString();
							}
							
							isObjExists = sObj.v("EntryDate");
							
							if (isObjExists)
							{
								entryDateObj = sObj.r("EntryDate").toString();
							}
							
							isObjExists = sObj.v("Note");
							
							if (isObjExists)
							{
								noteObj = sObj.r("Note").toString();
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

		// The caller receives the raw response text. The parsed records are handed over only
		// through GeneralValues.
		return res.toString();
	}


	public static String getImage(final String STAGE,final String username,final String password,final String pId, final Context context,String pno)
	{

		System.out.println(STAGE + "," + username + "," + pId);

		final String soapAction = NAMESPACE + "DownloadDriverPicture";
		final String methodName = "DownloadDriverPicture";
		final List<PropertyInfo> params = new ArrayList<>();
		PropertyInfo propertyInfo;

		propertyInfo = new PropertyInfo();
		propertyInfo.e("pno");
		propertyInfo.h(pno);
		params.add(propertyInfo);

		final Object soapObject = callSoapMethod(STAGE, soapAction, methodName,username,password, params);
		// The picture must come back as a primitive, or the cast throws ClassCastException.
		final SoapPrimitive encodedImage = (SoapPrimitive) soapObject;

		Log.e("result", encodedImage.toString());
		System.out.println(encodedImage);
		return encodedImage.toString();
	}

	public static SoapObject getSwiftlyData(final String STAGE,final String username,final String password)
	{

		final String SOAP_ACTION = NAMESPACE + "GetSwiftlySettings";
		final String METHOD_NAME = "GetSwiftlySettings";

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password, null);
		final SoapObject soapObject = (SoapObject) res;

		return soapObject;
	}

	public static SoapObject getFormGroupData(final String STAGE,final String username,final String password)
	{

		final String SOAP_ACTION = NAMESPACE + "GetFormGroupData";
		final String METHOD_NAME = "GetFormGroupData";

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password, null);
		final SoapObject soapObject = (SoapObject) res;

		return soapObject;
	}
	
	public static SoapObject getDocCategories(final String STAGE,final String username,final String password,final String pid)
	{
		final String SOAP_ACTION = NAMESPACE + "GetDateDocCategories";
		final String METHOD_NAME = "GetDateDocCategories";
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the pid Id parameter
		final PropertyInfo param = new PropertyInfo();
		param.e("pid");
		param.h(pid);
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password, params);
		final SoapObject soapObject = (SoapObject) res;

		return soapObject;
	}
	
	public static SoapObject getDocumentDetails(final String STAGE,final String username,final String password,final String pid)
	{
		final String SOAP_ACTION = NAMESPACE + "GetDateDocDetails";
		final String METHOD_NAME = "GetDateDocDetails";
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the pid Id parameter
		final PropertyInfo param = new PropertyInfo();
		param.e("pid");
		param.h(pid);
		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password, params);
		final SoapObject soapObject = (SoapObject) res;

		return soapObject;
	}
	
	public static SoapObject getOperatorCondition(final String loggerId,final String startDate,final String STAGE,final String username,final String password)
	{

		final String SOAP_ACTION = NAMESPACE + "GetEmploymentConditionByPID";
		final String METHOD_NAME = "GetEmploymentConditionByPID";
		final List<PropertyInfo> params = new ArrayList<>();

		final PropertyInfo param1=new PropertyInfo();
		param1.e("loggerID");
		param1.h(loggerId); 
		params.add(param1);

		final PropertyInfo param2=new PropertyInfo();
		param2.e("startDate");
		param2.h(startDate); 
		params.add(param2);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,username,password, params);
		final SoapObject soapObject = (SoapObject) res;

		return soapObject;
	}


	public static String getPdfFormsToken(final String STAGE, final String name, final String password,final String pdfFormId,final String pid)
	{
		final String METHOD_NAME = "GetPdfFormsToken";
		final String SOAP_ACTION = NAMESPACE + "GetPdfFormsToken";
		final List<PropertyInfo> params = new ArrayList<>();

		PropertyInfo param = new PropertyInfo();
		param.e("PdfFormID");
		param.h(pdfFormId); 

		final PropertyInfo param1=new PropertyInfo();
		param1.e("Pid");
		param1.h(pid);
		params.add(param);
		params.add(param1);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);


		// A non-primitive response yields null instead of throwing, so callers must handle null.
		if(res instanceof SoapPrimitive)
			return res.toString();
		else
			return null;
	}
	public static String getDateTime(final String STAGE, final String name, final String password)
	{
		final String METHOD_NAME = "GetDate";
		final String SOAP_ACTION = NAMESPACE + "GetDate";

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, null);
		if(res instanceof SoapPrimitive)
			return res.toString();
		else
			return null;
	}

	static String getAutoPopulateValue(final String q, final String STAGE, final String name, final String password)
	{

		final String SOAP_ACTION = NAMESPACE + "GetAutoPopulateValue";
		final String METHOD_NAME = "GetAutoPopulateValue";
		// make the properties
		final List<PropertyInfo> params = new ArrayList<>();

		// Fill in the query parameter
		final PropertyInfo param = new PropertyInfo();
		param.e("q");
		param.h(q);

		params.add(param);

		// make the call
		final Object res = callSoapMethod(STAGE, SOAP_ACTION, METHOD_NAME,name,password, params);

		// This call is exempt from the null-response check, so null here can mean either no
		// response or a structured one.
		if(res instanceof SoapPrimitive)
			return res.toString();
		else
			return null;
	}

	public static String getPdfUrl(final String filename, final String STAGE, final String name, final String password)
	{
		final List<PropertyInfo> params = new ArrayList<>();
		PropertyInfo param = new PropertyInfo();
		param.e("Filename");
		param.h(filename);
		params.add(param);
		final String methodName = "DownoloadPDF";
		final String soapAction = NAMESPACE + "DownoloadPDF";
		System.out.println("Param: Filename = " + filename);
		// make the call
		final Object res = callSoapMethod(STAGE, soapAction, methodName,name,password, params);

		// The result must be a primitive, or the cast throws ClassCastException.
		final SoapPrimitive soapObject = (SoapPrimitive) res;
		System.out.println("Result of pdf: " + soapObject.toString());
		return soapObject.toString();

	}

}
