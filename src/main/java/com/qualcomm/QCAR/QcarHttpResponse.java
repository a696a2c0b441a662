/*
 * Plain holder of a status code and a body, filled from an Apache HttpResponse by
 * createQcarResponse.
 */
package com.qualcomm.QCAR;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Holds the status code and the body of a response.
 */
public class QcarHttpResponse
{
	int statusCode;
	/**
	 * Null when the response carried no entity at all.
	 */
	byte[] content;

	/**
	 * Reads the whole body, which also frees the connection.
	 * 
	 * @param httpResponse The response received.
	 * @return             Its status code and body; the body is null when the response has none.
	 */
	public static QcarHttpResponse createQcarResponse(HttpResponse httpResponse) throws IOException
	{
		QcarHttpResponse response = new QcarHttpResponse();
		response.statusCode = httpResponse.getStatusLine().getStatusCode();

		HttpEntity entity = httpResponse.getEntity();
		if (entity != null)
		{
			// toByteArray may throw IOException, which createQcarResponse passes on to its caller
			// with no response built.
			response.content = EntityUtils.toByteArray(entity);
		}

		return response;
	}
}
