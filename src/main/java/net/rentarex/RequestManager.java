/*
 * Shares one Volley request queue across the app. getInstance creates the manager on its first
 * call, and later calls return that manager and ignore their context. addToRequestQueue hands
 * requests to the queue, which is built lazily.
 */
package net.rentarex;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The needed RequestManager to handle Network Requests
 */

public class RequestManager {
    private static RequestManager instance;
    private RequestQueue requestQueue;
    private static Context context;

    public RequestManager(Context context){
        // Set before getRequestQueue runs on the next line, which needs this context to build the
        // queue.
        RequestManager.context = context;
        requestQueue = getRequestQueue();
    }

    public static synchronized RequestManager getInstance(Context context){
        if (instance == null) {
            instance = new RequestManager(context);
        }

        return instance;
    }

    public RequestQueue getRequestQueue(){
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req){
        getRequestQueue().add(req);
    }
}
