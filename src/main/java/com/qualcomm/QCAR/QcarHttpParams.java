package com.qualcomm.QCAR;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Holds the request parameters and converts them into HttpParams.
 */
public class QcarHttpParams
{
	private static final String TAG = "QCAR";
	
	int requestTimeout_ms;

	/**
	 * Sets all the application specific QcarHttpParams for an httpParams object. 
	 * 
	 * @param qcarHttpParams The request params for a Http request.
	 * @return               The QCAR effective httpParams
	 */
	public static HttpParams createHttpParams(QcarHttpParams qcarHttpParams)
	{
		HttpParams httpParams = new BasicHttpParams();
		
		// One value bounds both connecting and each socket read. For HttpClient, 0 means waiting
		// without limit.
		HttpConnectionParams.setConnectionTimeout(httpParams, qcarHttpParams.requestTimeout_ms);
		HttpConnectionParams.setSoTimeout(httpParams, qcarHttpParams.requestTimeout_ms);

	    return httpParams;
	}
}
