/*
 * Sends the app's requests to remote services and hands each reply back as a raw String for the
 * caller to parse. There are two transports. SOAP requests go through ksoap2 to one service base,
 * with the operation name appended to both the endpoint query and the SOAP action. JSON bodies are
 * POSTed with HttpURLConnection to a fixed endpoint per operation, and getTrendings does a plain
 * GET on a URL the caller supplies. The only shared state is the Context, used for the app version
 * and device id, and a timestamp string fixed when the instance is built. Every call blocks on
 * network I/O, so it has to run off the Android main thread. Most failures come back as text in
 * the return value rather than as exceptions: null, an exception message, or "false : " followed
 * by the HTTP status.
 */
package com.ats.voicy.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.ats.model.UserModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds no connection between calls: each method opens its own SOAP transport or HttpURLConnection
 * and finishes with it before returning, so one instance can serve many calls in turn.
 */
public class RequestService {
    /**
     * Used by getAppVersion for the package manager and by uploadVideo for the content resolver;
     * with a null context those calls throw NullPointerException, which none of their handlers
     * catch.
     */
    Context context;
    /**
     * Formatted once in the constructor and never refreshed; installation, uploadAudio and
     * uploadVideo all send it as CreatedAt, so a long-lived instance reports its construction time
     * rather than the time of each request.
     */
    private String currentDate;

    /**
     * Endpoints for the JSON calls; each JSON method posts its body to exactly one of these, and
     * this class never reassigns them.
     */
    private static String POPULAR_SOUNDS_URL = "https://sounds-api.example/Dev/getpopularsounds";
    private static String UPLOAD_VIDEO_URL = "https://videos-api.example/Prod/addvideos-dynamodb";
    private static String LATEST_VIDEO_URL = "https://videos-api.example/Prod/latestvideos";
    private static String POPULAR_VIDEO_URL = "https://videos-api.example/Prod/getpopularvideos";
    private static String LATEST_VIDEOS_BY_CATEGORY_URL = "https://videos-api.example/Prod/getlatestvideos-bycategory";
    private static String INCREMERNT_VIDEO_HIT_COUNT = "https://videos-api.example/Prod/incrhitscount";
    private static String RETRIEVE_LATEST_SOUND_URL = "https://sounds-api.example/Dev/getlatestsounds";
    private static String INCREMERNT_VIDEO_LIKES_COUNT = "https://videos-api.example/Prod/incrlikescount";
    private static String INCREMERNT_SOUNDS_HIT_COUNT= "https://sounds-api.example/Dev/incrhitscount";
    private static String GET_SONG_BY_SBSID="https://sounds-api.example/Dev/getsoundbysbsid";
    private static String RETRIEVE_SOUNDBOARDS_URL="https://sounds-api.example/Dev/retrieve-soundboards";
    private static String GET_VIDEOS_BY_EMAIL="https://videos-api.example/Prod/getvideosbyemail";
    private static String UPDATE_VIDEO_FLAG="https://videos-api.example/Prod/updateflagval";
    private static String LOGIN_WITH_GOOGLE_OR_FACEBOOK_OR_SIGNUP_URL = "https://users-api.example/Prod/users-signup";
    private static String SHARE_VIDEO_ACTIVITY_URL="https://activity-api.example/Deploy/addrow-useractivity";

    /**
     * Operation names for the SOAP calls; each SOAP method uses its name three times: as the
     * request element name, appended to URL for the endpoint, and appended to NAMESPACE for the
     * SOAP action.
     */
    private String METHOD_NEW_INSTALLATION = "DynoDB_NewInstallation";
    private String METHOD_USER_SIGNUP="DynoDB_NewUserSignUp";
    private String METHOD_USER_GMAIL_SIGNUP="prod_DynoDB_NewUserSignUp";
    private String METHOD_USER_LOGIN="DynoDB_CheckUserAuthentication";
    private String METHOD_UPADATE_COUNTRY_CHANNELS="DynoDB_UpdateCountry_Channels";
    private String METHOD_ADD_SOUNDS="DynoDB_Add_Sounds";
    private String METHOD_RETRIEVE_LATEST_SOUNDS = "getlatestsounds";
    private String METHOD_RETRIEVE_POPULAR_SOUNDS ="getpopularsounds";
    private String METHOD_RETRIEVE_SEARCH_SOUNDS="DynoDB_SearchByName";
    private String METHOD_RETRIEVE_SOUNDBOARDS="DynoDB_Retrieve_SoundBoards";
    private String METHOD_HITSCOUNT_INCREMENT="DynoDB_HitsCountIncrement";

    private String METHOD_UPADATE_ACMSENDERID="DynoDB_Update_acmSenderID";

    /**
     * Namespace of every request element and prefix of every SOAP action, so an operation M is
     * invoked with the action NAMESPACE + M.
     */
    private String NAMESPACE = "http://tempuri.org/";
    /**
     * Base address that ends in the op query parameter, so appending an operation name such as
     * METHOD_USER_LOGIN selects that operation on the same service.
     */
    private String URL = "https://soap-service.example/DynoDB_Service.asmx?op=";
    private SharedPreferences preferences;

    /**
     * The pattern yields 24-hour local time in the default zone with no offset suffix; a clock
     * reading of 14:05:09, for example, gives a value ending in T14:05:09.
     */
    public RequestService(Context context) {
        this.context = context;
        Date date= new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        currentDate=simpleDateFormat.format(date);
        System.out.println("DATE FORMAT  >> " +currentDate);
    }

    /**
     * Registers this device through the SOAP new-installation operation. It returns the reply
     * text, the exception text on an I/O failure, or null when the reply XML can't be parsed.
     */
    public String installation(String device_id, String country) {
        String result = null;
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NEW_INSTALLATION);
        request.addProperty("objectId",device_id);
        // acmsenderID, Channels, DeviceToken and InstallationID each go out as a single space
        // instead of being omitted, so the request always carries the same set of properties.
        request.addProperty("acmsenderID"," ");
        // getAppVersion runs here, outside the try, so a failure in it other than a missing
        // package reaches the caller as an exception.
        request.addProperty("AppVersion",getAppVersion());
        request.addProperty("Channels"," ");
        request.addProperty("DeviceToken"," ");
        request.addProperty("InstallationID"," ");
        // getID gives the zone identifier form; the log line after the call prints getDisplayName,
        // which is a different, human-readable form of the same zone.
        request.addProperty("Timezone", TimeZone.getDefault().getID());
        request.addProperty("UserSelectedCountry",country);
        request.addProperty("manufacturer",Build.MANUFACTURER);
        request.addProperty("DeviceModel",android.os.Build.MODEL);
        request.addProperty("OSVersion", Build.VERSION.RELEASE);
        request.addProperty("CreatedAt", currentDate);
        request.addProperty("OSType", "android");

        try {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Sets ksoap2 to the serialization that .NET web services accept; the target is an
            // .asmx endpoint.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Appending the operation name fills the op query parameter at the end of URL.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL + METHOD_NEW_INSTALLATION);
            // With debug on, the transport keeps the raw request and response text in requestDump
            // and responseDump for inspection.
            androidHttpTransport.debug = true;
            // Blocks until the reply arrives; ksoap2 parses the reply into the same envelope
            // object passed here.
            androidHttpTransport.call(NAMESPACE + METHOD_NEW_INSTALLATION, envelope);
            // getResponse returns the value of the first element of the reply body, which toString
            // turns into the text returned to the caller.
            Object response = envelope.getResponse();
            result = response.toString();

            System.out.println("objectId >> "+device_id +"  AppVersion >> " +getAppVersion()+"  Timezone  >> "+TimeZone.getDefault().getDisplayName()+"  manufacturer  >> "+Build.MANUFACTURER+"  DeviceModel  >> "+android.os.Build.MODEL+"  OSVersion  >> "+Build.VERSION.RELEASE+"  CreatedAt  >> " +currentDate);
            System.out.println(" new installation response...." + result);

        } catch (IOException e) {
            System.out.println("IOEXception " + e.getMessage());
            // In ksoap2 a SOAP fault is also an IOException, so faults and network errors alike
            // come back as exception text that callers must tell apart from a real reply.
            result = e.toString();
        } catch (XmlPullParserException e) {
            // On a parse failure result keeps its initial null, so this method's three outcomes
            // are reply text, exception text or null.
            System.out.println("XMLEXception " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the manifest versionName for this app, or "na" when the package lookup fails;
     * versionName itself can be null when the manifest declares none.
     */
    private String getAppVersion() {
        String version = "na";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Same SOAP pattern as installation: the chosen language is sent under the Channels property,
     * with the device id as ObjectID.
     */
    public String updateCountryAndLanguage(String deviceID, String country, String language) {
        System.out.println("ObjectID   > " +deviceID+" Country   > "+country+" Channels   > "+language);
        String result = null;
        SoapObject request = new SoapObject(NAMESPACE, METHOD_UPADATE_COUNTRY_CHANNELS);
        request.addProperty("ObjectID",deviceID);
        request.addProperty("Country",country);
        request.addProperty("Channels",language);

        try {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope. VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL + METHOD_UPADATE_COUNTRY_CHANNELS);
            androidHttpTransport.debug = true;
            androidHttpTransport.call(NAMESPACE + METHOD_UPADATE_COUNTRY_CHANNELS, envelope);
            Object response = envelope.getResponse();
            result = response.toString();

            System.out.println(" update channel response...." + result);

        } catch (IOException e) {
            System.out.println("IOEXception " + e.getMessage());
            result = e.toString();
        } catch (XmlPullParserException e) {
            System.out.println("XMLEXception " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Stores the push endpoint value under the acmSenderID property for the given ObjectID, using
     * the same SOAP call and error handling as the other SOAP methods.
     */
    public String updatePushEndpointARN(String deviceID, String pushEndpointARN) {
        System.out.println("ObjectID   > " +deviceID+" PushEndpointARN   > "+pushEndpointARN);
        String result = null;
        SoapObject request = new SoapObject(NAMESPACE, METHOD_UPADATE_ACMSENDERID);
        request.addProperty("ObjectID",deviceID);
        request.addProperty("acmSenderID",pushEndpointARN);

        try {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope. VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL + METHOD_UPADATE_ACMSENDERID);
            androidHttpTransport.debug = true;
            androidHttpTransport.call(NAMESPACE + METHOD_UPADATE_ACMSENDERID, envelope);
            Object response = envelope.getResponse();
            result = response.toString();

            System.out.println(" update push endpointarn...." + result);

        } catch (IOException e) {
            System.out.println("IOEXception " + e.getMessage());
            result = e.toString();
        } catch (XmlPullParserException e) {
            System.out.println("XMLEXception " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts the whole user profile as JSON to the sign-up endpoint. It returns the full body on
     * HTTP 200, "false : " plus the status otherwise, and null after an IOException.
     */
    public String loginOrSignUpServiceCall(UserModel userModel) {

        String response = null;

        try {

            JSONObject postDataParams = new JSONObject();
            // org.json removes a key when it is put with a null value, so null model fields are
            // left out of the body rather than sent as JSON null. A JSONException, such as one
            // from a NaN or infinite number, is ignored, and the fields added before it are still
            // posted.
            try {
                postDataParams.put("userName",userModel.getUserName());
                postDataParams.put("password",userModel.getPassword());
                postDataParams.put("objectId",userModel.getDeviceId());
                postDataParams.put("FirstName", userModel.getFirstName());
                postDataParams.put("LastName", userModel.getLastName());
                postDataParams.put("eMail", userModel.getEmailAddress());
                postDataParams.put("validEmail", userModel.getValidEmail());
                postDataParams.put("DeviceModel", userModel.getDeviceModel());
                postDataParams.put("Manufacturer",userModel.getDeviceManufacturer());
                postDataParams.put("State", userModel.getState());
                postDataParams.put("OSType", userModel.getDeviceOStype());
                postDataParams.put("Longitude", userModel.getLongitude());
                postDataParams.put("Latitude", userModel.getLatitude());
                postDataParams.put("City", userModel.getCity());
                postDataParams.put("Age", userModel.getAge());
                postDataParams.put("FBFriends", userModel.getFbFriends());
                postDataParams.put("PhoneNo", userModel.getPhoneNo());
                postDataParams.put("ID", userModel.getGoogleOrFbId());
                postDataParams.put("PhotoURL", userModel.getPhotoUrl());
                postDataParams.put("Appversion", userModel.getAppVersion());
                postDataParams.put("Country", userModel.getCountry());
                postDataParams.put("Pincode", userModel.getPincode());
                postDataParams.put("Loginwith", userModel.getLoginWith());

            } catch (JSONException exp) {}

            URL urlLink = new URL(LOGIN_WITH_GOOGLE_OR_FACEBOOK_OR_SIGNUP_URL);
            HttpURLConnection urlConnection = (HttpURLConnection) urlLink.openConnection();
            // 180000 ms is three minutes and bounds only the connect phase; reading the reply is
            // not limited by this setting.
            urlConnection.setConnectTimeout(180000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            // The body must be written before getResponseCode is called, because asking for the
            // code sends the request, and after that the output stream can no longer be opened.
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream()));
            out.write(postDataParams.toString());
            out.close();

            // This is the point where the request is actually sent and the thread waits for the
            // status line.
            int responseCode = urlConnection.getResponseCode();

            System.out.println("ResponseCode : @@@" + responseCode);

            // Only 200 counts as success; any other status, such as 201, goes to the else branch
            // and returns "false : 201".
            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                // Every line is read and joined with no separator, so a pretty-printed JSON body
                // stays parseable but loses its newlines.
                String line = in.readLine();

                while (line != null) {
                    sb.append(line);
                    line = in.readLine();
                }
                in.close();

                response = sb.toString();
                System.out.println("Response signUp  >>>" + response);

            } else {

                // Returns at once with the status text; a server error of 500, for example, yields
                // "false : 500".
                response = (new String("false : " + responseCode));
                return response;
            }

        } catch (IOException ioExp) {
            // After an IOException, response is still null; that null is what the method returns.
            System.out.println("IOException ServiceHandler HttpGet >>>" + ioExp.getMessage());
        }

        System.out.println("Audio response  >>>" + response);


        return response;
    }

    /**
     * Checks an email and password through the SOAP authentication operation and returns the reply
     * as text, with the same error outcomes as installation.
     */
    public String userLogin(String email, String password) {
        String result = null;
        SoapObject request = new SoapObject(NAMESPACE, METHOD_USER_LOGIN);
        request.addProperty("eMail", email);
        request.addProperty("password", password);

        try {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL + METHOD_USER_LOGIN);
            androidHttpTransport.debug = true;
            androidHttpTransport.call(NAMESPACE + METHOD_USER_LOGIN, envelope);
            Object response = envelope.getResponse();
            result = response.toString();

            System.out.println("response...." + result);

        } catch (IOException e) {
            System.out.println("IOEXception " + e.getMessage());
            result = e.toString();
        } catch (XmlPullParserException e) {
            System.out.println("XMLEXception " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Records a sound's metadata through the SOAP add-sounds operation; songUrl points to audio
     * already stored elsewhere, and no audio bytes are sent here.
     */
    public String uploadAudio(String language, String audioName, String songUrl, String userName, String eMail, double duration, String uploadType) {
        String result = null;
        SoapObject request = new SoapObject(NAMESPACE, METHOD_ADD_SOUNDS);
        // A new random UUID is made on every call, so retrying the same upload creates a second
        // record with a different SongID.
        request.addProperty("SongID", String.valueOf(UUID.randomUUID()));
        // trim runs before the try, so a null language throws NullPointerException to the caller
        // instead of being returned as text.
        request.addProperty("Language", language.trim());
        request.addProperty("SongURL", songUrl);
        request.addProperty("SoundName", audioName);
        request.addProperty("UploadedBy",userName);
        request.addProperty("CreatedAt",currentDate);
        request.addProperty("Email",eMail);
        // The hit count starts at the text "0", not a number, because every SOAP property here is
        // sent as a string.
        request.addProperty("Hits", "0");
        // String.valueOf on a double always includes a decimal part: 12.5 becomes "12.5" and 30
        // becomes "30.0".
        request.addProperty("Duration",String.valueOf(duration));
        request.addProperty("Source",uploadType);
        request.addProperty("Appversion",getAppVersion());

        System.out.println("IN Upload audio");

        try {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL + METHOD_ADD_SOUNDS);
            androidHttpTransport.debug = true;
            androidHttpTransport.call(NAMESPACE + METHOD_ADD_SOUNDS, envelope);
            Object response = envelope.getResponse();
            result = response.toString();

            System.out.println(" uplod audio response...." + result);

        } catch (IOException e) {
            System.out.println("IOEXception " + e.getMessage());
            result = e.toString();
        } catch (XmlPullParserException e) {
            System.out.println("XMLEXception " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches a page of sounds. With isFirst true only the language and the flag are sent.
     * Otherwise the last item's SongID, SBSID and a paging key are added so the server can
     * continue after that item.
     */
    public String retriveLatestAudio(String language, Boolean isFirst, String songId,String SBSID, String createdAt,String fragment) throws SocketTimeoutException {
        System.out.println("retriveLatestAudio >>> language >>> " + language + "   isFirst >> " + isFirst);

        String responseString = null;

        try {

            JSONObject postDataParams = new JSONObject();
            try {
                postDataParams.put("Language",language.trim());
                postDataParams.put("FreshServiceCall",isFirst);
                // This unboxes the Boolean, so a null isFirst throws NullPointerException; the
                // inner handler catches only JSONException and the outer one only IOException, so
                // the exception reaches the caller.
                if(!isFirst) {
                    postDataParams.put("SongID", songId);
                    postDataParams.put("SBSID",SBSID);
                    // createdAt carries the paging key for both lists: for "Latest" it is sent as
                    // CreatedAt, and for "Popular" the same value is sent as Hits. Any other
                    // fragment sends neither key, and a null fragment throws NullPointerException.
                    if(fragment.equalsIgnoreCase("Latest"))
                        postDataParams.put("CreatedAt",createdAt);
                    else if(fragment.equalsIgnoreCase("Popular"))
                        postDataParams.put("Hits",createdAt);
                }

            }catch (JSONException exp){}

            // Every call to this method, whether for the latest or the popular list, posts to the
            // latest-sounds endpoint.
            URL urlLink = new URL(RETRIEVE_LATEST_SOUND_URL);
            HttpURLConnection urlConnection = (HttpURLConnection) urlLink.openConnection();
            urlConnection.setConnectTimeout(180000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream()));
            out.write(postDataParams.toString());
            out.close();

            int responseCode = urlConnection.getResponseCode();

            System.out.println("ResponseCode : @@@" + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line = in.readLine();

                // Only the first line of the body is kept, unlike loginOrSignUpServiceCall, which
                // joins every line.
                if (line != null) {
                    sb.append(line);
                }
                in.close();
                responseString = sb.toString();
                System.out.println("Audio response  >>>" + responseString);
            } else {

                // A non-200 status returns immediately as "false : " plus the code, skipping the
                // log line below.
                responseString = (new String("false : " + responseCode));
                return responseString;
            }
        } catch (IOException ioExp) {
            // A SocketTimeoutException is an IOException and lands here too, so a timeout returns
            // null rather than reaching the caller despite the throws clause.
            System.out.println("IOException ServiceHandler HttpGet >>>" + ioExp.getMessage());
        }

        System.out.println("Audio response  >>>" + responseString);

        return responseString;
    }

    /**
     * Fetches a page of the latest videos; language is sent as Category only on follow-up pages,
     * together with the VideoID and CreatedAt of the last video shown.
     */
    public String retriveLatestVideo(String videoId,String language, String createdAt, Boolean isFirst) throws SocketTimeoutException {

        System.out.println("retriveLatestFeeds >>> language >>> " + language + "   isFirst >> " + isFirst);

        String responseString;

        try {
            URL url = new URL(LATEST_VIDEO_URL);

            JSONObject postDataParams = new JSONObject();
            // If isFirst is null, put removes the key instead of storing null, and the !isFirst
            // test below then throws NullPointerException, which the catch-all turns into returned
            // text.
            postDataParams.put("FreshServiceCall",isFirst);

            if (!isFirst) {
                postDataParams.put("VideoID", videoId);
                postDataParams.put("Category", language);
                postDataParams.put("CreatedAt", createdAt);
            }

            // No connect or read timeout is set here, so the platform defaults apply, unlike the
            // calls that set 180000 ms.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
            out.write(postDataParams.toString());
            out.close();

            int responseCode= conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line = in.readLine();

                // Only the first line of the reply is read, as in the other single-page JSON
                // calls.
                if (line!= null) {
                    sb.append(line);
                }
                in.close();

                System.out.println("Videos Response >> "+sb.toString());
                responseString = sb.toString();

            } else {
                responseString = (new String("false : " + responseCode));
            }
        }catch(Exception e){
            // Any failure in the try, including JSON building, URL, network and unboxing errors,
            // comes back as "Exception: " plus the message; an exception without a message gives
            // "Exception: null".
            responseString = (new String("Exception: " + e.getMessage()));
        }
        return responseString;
    }

    /**
     * Same paging scheme as retriveLatestVideo but against the per-category endpoint; Category is
     * sent on every page, including the first, so the first page is already filtered.
     */
    public String getLatestVideosByCategory(String videoId,String language, String createdAt, Boolean isFirst) throws SocketTimeoutException {

        System.out.println("retriveLatestFeeds >>> language >>> " + language + "   isFirst >> " + isFirst);

        String responseString;

        try {
            URL url = new URL(LATEST_VIDEOS_BY_CATEGORY_URL);

            JSONObject postDataParams = new JSONObject();
            postDataParams.put("Category", language);
            postDataParams.put("FreshServiceCall",isFirst);

            if (!isFirst) {
                postDataParams.put("VideoID", videoId);
                postDataParams.put("CreatedAt", createdAt);
            }

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
            out.write(postDataParams.toString());
            out.close();

            int responseCode= conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line = in.readLine();

                if (line!= null) {
                    sb.append(line);
                }
                in.close();

                System.out.println("Videos Response >> "+sb.toString());
                responseString = sb.toString();

            } else {
                responseString = (new String("false : " + responseCode));
            }
        }catch(Exception e){
            responseString = (new String("Exception: " + e.getMessage()));
        }
        return responseString;
    }

    /**
     * Fetches a page of popular videos. Note the parameter order: isFirst comes first here, unlike
     * the other video methods.
     */
    public String getPopularVideos(Boolean isFirst,String videoId, String language, String createdAt) throws SocketTimeoutException {

        System.out.println("retrivePopularFeeds >>>  isFirst >> " + isFirst);

        String responseString;

        try {
            URL url = new URL(POPULAR_VIDEO_URL);

            JSONObject postDataParams = new JSONObject();
            // Both branches send FreshServiceCall; only follow-up pages add VideoID, Category and
            // CreatedAt taken from the last video shown.
            if (isFirst) {
                postDataParams.put("FreshServiceCall",isFirst);

            } else {
                System.out.println("retrivePopularFeeds >>>  isFirst >> " + isFirst +" > "+videoId +" > "+language +" > "+createdAt);
                postDataParams.put("FreshServiceCall",isFirst);
                postDataParams.put("VideoID",videoId);
                postDataParams.put("Category", language);
                postDataParams.put("CreatedAt", createdAt);
            }

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
            out.write(postDataParams.toString());
            out.close();

            int responseCode= conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line = in.readLine();

                if (line!= null) {
                    sb.append(line);
                }
                in.close();

                System.out.println(" Popular Videos Response >> "+sb.toString());
                responseString = sb.toString();

            } else {
                responseString = (new String("false : " + responseCode));
            }
        }catch(Exception e){
            responseString = (new String("Exception: " + e.getMessage()));
        }
        return responseString;
    }


    /**
     * Lists the videos uploaded under an email address; only Email and the flag are sent, so no
     * paging key goes out whichever value isFirst has.
     */
    public String getVideosByEmail(String email, Boolean isFirst) throws SocketTimeoutException {

        System.out.println("retriveLatestFeeds >>> EMAIL >>> " + email + "   isFirst >> " + isFirst);

        String responseString;

        try {
            URL url = new URL(GET_VIDEOS_BY_EMAIL);

            JSONObject postDataParams = new JSONObject();
            postDataParams.put("Email", email);
            postDataParams.put("FreshServiceCall",isFirst);


            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
            out.write(postDataParams.toString());
            out.close();

            int responseCode= conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line = in.readLine();

                if (line!= null) {
                    sb.append(line);
                }
                in.close();

                System.out.println("Videos By Email Response >> "+sb.toString());
                responseString = sb.toString();

            } else {
                responseString = (new String("false : " + responseCode));
            }
        }catch(Exception e){
            responseString = (new String("Exception: " + e.getMessage()));
        }
        return responseString;
    }

    /**
     * Sets a flag value on one video, identified by its category and id; flag is sent as a JSON
     * number.
     */
    public String updateVideoFlag(String category, String videoId, int flag) throws SocketTimeoutException {

        System.out.println("retriveLatestFeeds >>> category >>> " + category + " videoId >> " + videoId +"isFirst >> " + flag);

        String responseString;

        try {
            URL url = new URL(UPDATE_VIDEO_FLAG);

            JSONObject postDataParams = new JSONObject();
            postDataParams.put("Category", category);
            postDataParams.put("VideoID", videoId);
            postDataParams.put("Flag", flag);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
            out.write(postDataParams.toString());
            out.close();

            int responseCode= conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line = in.readLine();

                if (line!= null) {
                    sb.append(line);
                }
                in.close();

                System.out.println("Videos By Email Response >> "+sb.toString());
                responseString = sb.toString();

            } else {
                responseString = (new String("false : " + responseCode));
            }

        }catch(Exception e){
            responseString = (new String("Exception: " + e.getMessage()));
        }
        return responseString;
    }

    /**
     * Searches sounds by name through the SOAP search operation; isFirst is a String here and is
     * passed through as the FreshServiceCall property unchanged.
     */
    public String retriveSearchAudio(String audioName, String language, String isFirst) {
        System.out.println("AudioName>>>  "+audioName);
        String result = null;
        SoapObject request = new SoapObject(NAMESPACE, METHOD_RETRIEVE_SEARCH_SOUNDS);
        request.addProperty("SoundName",audioName);
        // After trimming, each single space becomes a plus sign: " two words " becomes
        // "two+words", and two adjacent spaces become "++".
        request.addProperty("Language",language.trim().replaceAll(" ", "+"));
        request.addProperty("FreshServiceCall",isFirst);

        try {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope. VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL + METHOD_RETRIEVE_SEARCH_SOUNDS);
            androidHttpTransport.debug = true;
            androidHttpTransport.call(NAMESPACE + METHOD_RETRIEVE_SEARCH_SOUNDS, envelope);
            Object response = envelope.getResponse();
            result = response.toString();

            System.out.println(" universal search response...." + result);

        } catch (IOException e) {
            System.out.println("IOEXception " + e.getMessage());
            result = e.toString();
        } catch (XmlPullParserException e) {
            System.out.println("XMLEXception " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Lists the sound boards for one language through the JSON endpoint; every path assigns
     * responseString, so the method never returns null.
     */
    public String retriveSoundBoards(String language) {

        String responseString = null;

        try {
            URL url = new URL(RETRIEVE_SOUNDBOARDS_URL);

            JSONObject postDataParams = new JSONObject();
            postDataParams.put("Language",language);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
            out.write(postDataParams.toString());
            out.close();

            int responseCode= conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line = in.readLine();

                if (line!= null) {
                    sb.append(line);
                }
                in.close();

                System.out.println("Retrieve SoundBoards Response >> "+sb.toString());
                responseString = sb.toString();

            } else {
                responseString = (new String("false : " + responseCode));
            }

        }catch(Exception e){
            responseString = (new String("Exception: " + e.getMessage()));
        }
        return responseString;
    }

    /**
     * Reports one play of a sound, identified by SBSID and SongID, along with the device id; song
     * and board ids are sent as strings here.
     */
    public String incrementHitCount(String deviceId, String sbsid,String songID) {
        System.out.println("SBSID >> "+sbsid +" SONG ID >> "+songID);

        String responseString;

        try {
            URL url = new URL(INCREMERNT_SOUNDS_HIT_COUNT);

            JSONObject postDataParams = new JSONObject();
            postDataParams.put("DeviceID",deviceId);
            postDataParams.put("SBSID",sbsid);
            postDataParams.put("SongID",songID);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
            out.write(postDataParams.toString());
            out.close();

            int responseCode= conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line = in.readLine();

                if (line!= null) {
                    sb.append(line);
                }
                in.close();

                System.out.println("Sounds HIt Count Response >> "+sb.toString());
                responseString = sb.toString();

            } else {
                responseString = (new String("false : " + responseCode));
            }

        }catch(Exception e){
            responseString = (new String("Exception: " + e.getMessage()));
        }
        return responseString;
    }

    /**
     * Adds a like to one video. videoID must be decimal text that fits in an int, because it is
     * sent as a JSON number.
     */
    public String incrementLikeCountForVideos(String deviceId, String category, String videoID) {
        System.out.println("deviceid >>>> "+deviceId +"Category >> "+category +" VideoID >> "+videoID);

        String responseString;

        try {
            URL url = new URL(INCREMERNT_VIDEO_LIKES_COUNT);

            JSONObject postDataParams = new JSONObject();
            postDataParams.put("DeviceID",deviceId);
            postDataParams.put("Category",category);
            // parseInt turns "12" into 12; null, "12a" or a value beyond the int range throws
            // NumberFormatException, which the catch-all returns as "Exception: " text before any
            // connection is opened.
            postDataParams.put("VideoID",Integer.parseInt(videoID));

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
            out.write(postDataParams.toString());
            out.close();

            int responseCode= conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line = in.readLine();

                if (line!= null) {
                    sb.append(line);
                }
                in.close();

                System.out.println("Videos HIt Count Response >> "+sb.toString());
                responseString = sb.toString();

            } else {
                responseString = (new String("false : " + responseCode));
            }

        }catch(Exception e){
            responseString = (new String("Exception: " + e.getMessage()));
        }
        return responseString;
    }

    /**
     * Same body and rules as incrementLikeCountForVideos, but posts to the video hit-count
     * endpoint, so it counts a view rather than a like.
     */
    public String incrementHitCountForVideos(String deviceId, String category, String videoID) {
        System.out.println(" NO Of hits Category >> "+category +" VideoID >> "+videoID);

        String responseString;

        try {
            URL url = new URL(INCREMERNT_VIDEO_HIT_COUNT);

            JSONObject postDataParams = new JSONObject();
            postDataParams.put("DeviceID",deviceId);
            postDataParams.put("Category",category);
            postDataParams.put("VideoID",Integer.parseInt(videoID));

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
            out.write(postDataParams.toString());
            out.close();

            int responseCode= conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line = in.readLine();

                if (line!= null) {
                    sb.append(line);
                }
                in.close();

                System.out.println("Videos HIt Count Response >> "+sb.toString());
                responseString = sb.toString();

            } else {
                responseString = (new String("false : " + responseCode));
            }

        }catch(Exception e){
            responseString = (new String("Exception: " + e.getMessage()));
        }
        return responseString;
    }

    /**
     * Records a video's metadata. videoPath and imagePath go out as the VideoURL and VideoThumbURL
     * text fields; no file content is transmitted here. It returns the first reply line on 200,
     * "false : " plus the status otherwise, and null after an IOException.
     */
    public String uploadVideo(String videoPath, String imagePath,String title, String userName, String eMail,String category, String sbsid) throws SocketTimeoutException {
        System.out.println("UPLOADVIDEO >>> " + videoPath+" >> "+imagePath+" >> "+title+" >> "+userName+" >> "+eMail+">>"+sbsid);

        // ANDROID_ID is read from secure settings on every call and sent as DeviceID with the
        // video.
        String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        String responseString = null;

        try {
            JSONObject postDataParams = new JSONObject();
            try {
                postDataParams.put("Category",category);
                postDataParams.put("Email",eMail);
                // The description is always the fixed text "anonymous", whatever the caller knows
                // about the video.
                postDataParams.put("VideoDescription","anonymous");
                postDataParams.put("VideoThumbURL",imagePath);
                postDataParams.put("VideoTitle",title);
                postDataParams.put("VideoURL",videoPath);
                postDataParams.put("CreatedAt",currentDate);
                // Hits and Likes start at 0 as JSON numbers, whereas uploadAudio sends its
                // starting hits as text.
                postDataParams.put("Hits",0);
                postDataParams.put("Likes",0);
                postDataParams.put("UploadedBy",userName);
                // The sound id passed as sbsid is stored under the SoundID key.
                postDataParams.put("SoundID",sbsid);
                postDataParams.put("DeviceID",device_id);
                postDataParams.put("Appversion",getAppVersion());

            }catch (JSONException exp){
                // A JSONException is only logged; the request still goes out with the fields added
                // before the failure.
                System.out.println("Video upload response  >>> JSON EXP" + exp.getMessage());
            }

            URL urlLink = new URL(UPLOAD_VIDEO_URL);
            HttpURLConnection urlConnection = (HttpURLConnection) urlLink.openConnection();
            urlConnection.setConnectTimeout(180000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream()));
            out.write(postDataParams.toString());
            out.close();

            int responseCode = urlConnection.getResponseCode();

            System.out.println("ResponseCode : @@@" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line = in.readLine();

                if (line != null) {
                    sb.append(line);
                }
                in.close();

                responseString = sb.toString();
                System.out.println("Video upload response  >>>" + responseString);
            } else {

                // Returns at once with the status text, skipping the final log line.
                responseString = (new String("false : " + responseCode));
                return responseString;
            }
        } catch (IOException ioExp) {
            // A timeout or other I/O error is swallowed here, leaving responseString null.
            System.out.println("IOException ServiceHandler HttpGet >>>" + ioExp.getMessage());
        }
        System.out.println("Video upload response  >>>" + responseString);

        return responseString;
    }

    /**
     * Issues a GET on the caller's URL, since no request method is set, and returns the whole body
     * joined by readStream.
     */
    public String getTrendings(String serviceUrl) {

        // Starts as the four-letter text "null", not a Java null; it stays that way on a non-200
        // status or any exception, so callers checking for failure must compare against that text.
        String server_response = "null";
        try {

            URL url = new URL(serviceUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // getResponseCode opens the connection and sends the request itself; no explicit
            // connect call is needed.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                server_response = readStream(urlConnection.getInputStream());
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return server_response;
    }

    /**
     * Reads every line and joins them with no separator. If an IOException occurs partway through,
     * the text read so far is returned.
     */
    private String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuffer response = new StringBuffer();

        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";

            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            // Closing the reader also closes the underlying connection stream; reader is null only
            // if building it failed, hence the check.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return response.toString();
    }

    /**
     * Looks up one sound by its SBSID and returns the first line of the reply, "false : " plus the
     * status, or "Exception: " text.
     */
    public String getSongBySBSID(String SBSID) throws SocketTimeoutException {

        System.out.println("getSongBySBSID >>> " + SBSID);

        String responseString;

        try {
            URL url = new URL(GET_SONG_BY_SBSID);

            JSONObject postDataParams = new JSONObject();
            postDataParams.put("SBSID", SBSID);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
            out.write(postDataParams.toString());
            out.close();

            int responseCode= conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line = in.readLine();

                if (line!= null) {
                    sb.append(line);
                }
                in.close();

                System.out.println("getSongBySBSID Response >> "+sb.toString());
                responseString = sb.toString();

            } else {
                responseString = (new String("false : " + responseCode));
            }
        }catch(Exception e){
            responseString = (new String("Exception: " + e.getMessage()));
        }
        return responseString;
    }

    /**
     * Logs a share action for a video against a user id, using the same single-line JSON POST
     * pattern as the other calls.
     */
    public String shareVideoActivity(String deviceId, String videoId) {

        String responseString;

        try {
            URL url = new URL(SHARE_VIDEO_ACTIVITY_URL);

            JSONObject postDataParams = new JSONObject();
            postDataParams.put("UserID", deviceId);
            postDataParams.put("ContentID", videoId);
            // ContentType and ActionType are fixed numeric codes sent as JSON numbers on every
            // call; only UserID and ContentID vary.
            postDataParams.put("ContentType", 1);
            postDataParams.put("ActionType", 3);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
            out.write(postDataParams.toString());
            out.close();

            int responseCode= conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line = in.readLine();

                if (line!= null) {
                    sb.append(line);
                }
                in.close();

                System.out.println("getSongBySBSID Response >> "+sb.toString());
                responseString = sb.toString();

            } else {
                responseString = (new String("false : " + responseCode));
            }
        }catch(Exception e){
            responseString = (new String("Exception: " + e.getMessage()));
        }
        return responseString;
    }
}
