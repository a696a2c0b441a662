package com.qualcomm.QCAR;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * This is a simple class with a singular purpose of making a web
 * request.
 */
public class QcarHttpClient
{
    private static final String LOGTAG = "QCAR";
    
    /**
     * c-tor
     */
	public QcarHttpClient()
	{
	}
	
	/**
	 * Executes the http post on a separate thread and waits for the
	 * response until the request timeout expires.
	 * 
	 * @param postData      The http post being submitted.
	 * @param requestParams Request parameters.
	 * @return              null if postData is null or an exception occured.
	 */
	public QcarHttpResponse execute(QcarHttpPost postData, QcarHttpParams requestParams)
	{
	    QcarHttpResponse returnValue = null;

	    if ( postData == null )
	    {
	    	return returnValue;
	    }
		
	    // A null requestParams, any exception or a timeout all return null.
	    try
	    {
    		HttpParams httpParams = QcarHttpParams.createHttpParams(requestParams);
    		
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            
            HttpPost httpPost = QcarHttpPost.createHttpPost(postData);
            
            // A new single-thread executor per call lets the blocking request be abandoned once
            // the wait below times out.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            
            Future<HttpResponse> future = executorService.submit(new HttpResponseCallable(this, httpClient, httpPost));
            // The one task is all it runs, so its thread ends with the request
            executorService.shutdown();
            
            // The caller waits at most requestTimeout_ms in total. With 0, get() times out at once
            // unless the response is already done.
            try
            {
                returnValue = QcarHttpResponse.createQcarResponse(future.get(requestParams.requestTimeout_ms, TimeUnit.MILLISECONDS));
            }
            finally
            {
                // A request still running when the wait ends is given up
                httpPost.abort();
            }
            
            
		}
	    catch (Exception e)
	    {
	    	returnValue = null;
	    }
	    
	    return returnValue; 
	}	
}
