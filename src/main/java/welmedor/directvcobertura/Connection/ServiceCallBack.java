/*
 * Receives a string request's outcome: the response body or the Volley error.
 */
package welmedor.directvcobertura.Connection;

import com.android.volley.VolleyError;

public interface ServiceCallBack {
    void onSuccess(String response);

    void onFailure(VolleyError error);
}
