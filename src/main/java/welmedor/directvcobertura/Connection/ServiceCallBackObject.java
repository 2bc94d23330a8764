/*
 * Receives a JSON request's outcome: the parsed response object or the Volley error.
 */
package welmedor.directvcobertura.Connection;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface ServiceCallBackObject {
    void onSuccess(JSONObject result);

    void onFailure(VolleyError error);
}
