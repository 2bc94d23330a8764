/*
 * Sends the app's HTTP requests through one shared Volley queue and hands each outcome to a
 * caller-supplied callback. The string calls report through ServiceCallBack, and the JSON calls
 * through ServiceCallBackObject. getQueue builds the queue lazily and rebuilds it whenever a
 * different application context is passed in. Every request then passes through a URL rewriter
 * that can redirect it to another base. The string overloads send form parameters and headers,
 * while the JSON overloads send a JSONObject body with headers.
 */
package welmedor.directvcobertura.Connection;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the app's requests through one Volley queue. When the system property "services.url" is
 * set (for example "http://127.0.0.1:8080"), every request goes to that base with its path kept.
 */
public class Connection {

    /**
     * Shared by every Connection instance, so all callers feed the same queue.
     */
    private static RequestQueue requestQueue;
    /**
     * The application context the current queue was built with, compared on each call to decide
     * whether to rebuild.
     */
    private static Context queueContext;

    private static synchronized RequestQueue getQueue(Context context) {
        // Compares application contexts, not the passed activity, so calls from different
        // activities of one app reuse a single queue.
        if (requestQueue == null || queueContext != context.getApplicationContext()) {
            queueContext = context.getApplicationContext();
            // The HurlStack rewriter runs on each request before it is sent, which is where the
            // base swap happens.
            requestQueue = Volley.newRequestQueue(queueContext, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    // Read per request rather than when the queue is built, so setting the
                    // property after the queue exists still takes effect.
                    String servicesUrl = System.getProperty("services.url");
                    if (servicesUrl == null) {
                        return originalUrl;
                    }
                    URI uri = URI.create(originalUrl);
                    return servicesUrl + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
                }
            }));
        }
        return requestQueue;
    }

    /**
     * Sends no form parameters (null) and an empty header map.
     */
    public void GeneralServiceCall(Context context, int method, String url, ServiceCallBack callBack) {
        GeneralServiceCall(context, method, url, null, new HashMap<String, String>(), callBack);
    }

    public void GeneralServiceCall(Context context, int method, String url, final HashMap<String, String> parameters,
                                   final HashMap<String, String> headers, final ServiceCallBack callBack) {
        // Volley delivers the listener callbacks on the main thread, so callbacks may touch views.
        getQueue(context).add(new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callBack.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFailure(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes this map as the form body for methods that carry one; null means
                // no body.
                return parameters;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Returned as given, so the caller's map is the exact header set sent.
                return headers;
            }
        });
    }

    /**
     * Sends the JSON body with an empty header map.
     */
    public void GeneralServiceCall(Context context, int method, String url, JSONObject body, ServiceCallBackObject callBack) {
        GetCallJsonObject(context, method, url, null, new HashMap<String, String>(), body, callBack);
    }

    public void GeneralServiceCall(Context context, int method, String url, HashMap<String, String> headers,
                                   JSONObject body, ServiceCallBackObject callBack) {
        GetCallJsonObject(context, method, url, null, headers, body, callBack);
    }

    /**
     * The body becomes the request's JSON payload, and a null body sends none; the reply must
     * parse as a JSON object or onFailure is called.
     */
    public void GetCallJsonObject(Context context, int method, String url, HashMap<String, String> parameters,
                                  final HashMap<String, String> headers, JSONObject body, final ServiceCallBackObject callBack) {
        getQueue(context).add(new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callBack.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFailure(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returned as given, so the caller's map is the exact header set sent.
                return headers;
            }
        });
    }
}
