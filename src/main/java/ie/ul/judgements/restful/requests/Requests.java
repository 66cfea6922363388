/*
 * Sends HTTP POST requests with the Apache HttpClient and wraps the outcome in a Response, or in
 * one overload a bare StatusLine. Each overload builds its own DefaultHttpClient and sets the body
 * as JSON text, a raw string or form parameters. It then executes the request and shuts the
 * client's connection manager down in a finally block, so no connection is kept between calls. Any
 * status code the server returns counts as success: the message becomes the reason phrase and the
 * body goes to Response.setPayload. Exceptions set one of the failure constants instead.
 */
package ie.ul.judgements.restful.requests;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Requests {
    public static final String RESULT_ACCOUNTLOCKED = "Account locked";
    /**
     * Set as the Response message when execute or reading the body throws an IOException, such as
     * having no network.
     */
    public static final String RESPONSE_NOCONNECTION = "no connection";
    /**
     * Set as the Response message when execute throws ClientProtocolException. That catch comes
     * before the IOException one because ClientProtocolException is a subclass of IOException.
     */
    public static final String RESPONSE_PROTOCOLERROR = "protocol error";

    /**
     * The server address is read from the system property judgement.server, and defaults to the
     * study server.
     */
    public static String buildJudgementUrl(String resource) {
        // The path and resource are appended as they are: resource "ratings" gives the server
        // value followed by /JudgementServer/webresources/restfulexptime/ratings, and a resource
        // starting with a slash yields a double slash.
        return System.getProperty("judgement.server", "https://203.0.113.85:443") + "/JudgementServer/webresources/restfulexptime/" + resource;
    }

    /**
     * Posts JSON with Basic authentication and with JSON Content-Type and Accept headers. The
     * payload stays null when the request fails, so callers need the message to tell a failure
     * apart.
     */
    public static Response post (String url, String username, String password, JSONObject json) {
        HttpClient httpClient = new DefaultHttpClient();
        Log.e(Requests.class.getSimpleName(), "POST: " + url);
        HttpPost request = new HttpPost(url);

        request.setHeader("Authorization", getB64Auth(username, password));
        request.setHeader("Content-Type","application/json");
        request.setHeader("Accept", "application/json");

        try {
            // If the entity cannot be built, the stack trace is printed and the request is sent
            // with no body.
            StringEntity params = new StringEntity(json.toString(), "UTF-8");
            request.setEntity(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Response response = new Response();
        try {

            HttpResponse httpResponse = httpClient.execute(request);
            // The body is read in full before the finally block shuts the connection manager down,
            // since the entity stream cannot be read afterwards.
            String jsonPayload = EntityUtils.toString(httpResponse.getEntity());
            response.setMessage(httpResponse.getStatusLine().getReasonPhrase());
            response.setPayload(jsonPayload);

        } catch (ClientProtocolException e) {
            Log.e(Requests.class.getSimpleName(), e.getMessage());
            response.setMessage(RESPONSE_PROTOCOLERROR);
        } catch (IOException e) {
            response.setMessage(RESPONSE_NOCONNECTION);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return response;
    }


    /**
     * Returns the server's status line, or null when execute or reading the body throws. No
     * Authorization header is set in this overload.
     */
    public static StatusLine post (String cause, String url, String username, String password, JSONObject json) {
        HttpClient httpClient = new DefaultHttpClient();
        Log.e(Requests.class.getSimpleName(), "POST: " + url);
        HttpPost request = new HttpPost(url);

        request.setHeader("content-type", "application/x-www-form-urlencoded");

        try {
            StringEntity params = new StringEntity(json.toString(), "UTF-8");
            request.setEntity(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Response response = new Response();
        StatusLine statusLine = null;
        try {

            HttpResponse httpResponse = httpClient.execute(request);
            String jsonPayload = EntityUtils.toString(httpResponse.getEntity());
            String reasonPhrase = httpResponse.getStatusLine().getReasonPhrase();
            statusLine = httpResponse.getStatusLine();
            response.setMessage(reasonPhrase);
            response.setPayload(jsonPayload);

        } catch (ClientProtocolException e) {
            Log.e(Requests.class.getSimpleName(), e.getMessage());
            response.setMessage(RESPONSE_PROTOCOLERROR);
        } catch (IOException e) {
            response.setMessage(RESPONSE_NOCONNECTION);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return statusLine;
    }
    /**
     * Posts requestBody as UTF-8 text with a form-urlencoded content type and no authentication.
     * Results follow the JSON overload.
     */
    public static Response post(String url, String requestBody) {
        HttpClient httpClient = new DefaultHttpClient();
        Log.e(Requests.class.getSimpleName(), "POST: " + url);
        HttpPost request = new HttpPost(url);
        request.setHeader("content-type", "application/x-www-form-urlencoded");

        try {
            StringEntity entity = new StringEntity(requestBody, "UTF-8");
            request.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Response response = new Response();
        try {

            HttpResponse httpResponse = httpClient.execute(request);
            String itemResponse = EntityUtils.toString(httpResponse.getEntity());

            response.setMessage(httpResponse.getStatusLine().getReasonPhrase());
            response.setPayload(itemResponse);

        } catch (ClientProtocolException e) {
            Log.e(Requests.class.getSimpleName(), e.getMessage());
            response.setMessage(RESPONSE_PROTOCOLERROR);
        } catch (IOException e) {
            response.setMessage(RESPONSE_NOCONNECTION);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return response;
    }

    /**
     * Encodes the name-value pairs as a form body. If encoding fails, the request goes without a
     * body; results follow the other Response overloads.
     */
    public static Response post(String url, List<NameValuePair> parameters) {
        HttpClient httpClient = new DefaultHttpClient();

        HttpPost request = new HttpPost(url);
        request.setHeader("content-type", "application/x-www-form-urlencoded");

        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
            request.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Response response = new Response();
        try {

            HttpResponse httpResponse = httpClient.execute(request);
            String itemResponse = EntityUtils.toString(httpResponse.getEntity());

            response.setMessage(httpResponse.getStatusLine().getReasonPhrase());
            response.setPayload(itemResponse);

        } catch (ClientProtocolException e) {
            Log.e(Requests.class.getSimpleName(), e.getMessage());
            response.setMessage(RESPONSE_PROTOCOLERROR);
        } catch (IOException e) {
            response.setMessage(RESPONSE_NOCONNECTION);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return response;
    }

    public static String getB64Auth (String login, String pass) {
        String source= login + ":" + pass;
        // NO_WRAP keeps the Base64 text on one line so the header holds no line break. For
        // example, login u and pass p give u:p and then Basic dTpw.
        String ret = "Basic " + Base64.encodeToString(source.getBytes(), Base64.NO_WRAP);
        return ret;
    }
}
