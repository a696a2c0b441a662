/*
 * Plain holder of a URL, a content type and a body, filled in field by field, which createHttpPost
 * turns into an Apache HttpPost.
 */
package com.qualcomm.QCAR;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Holds a request to post and converts it into an HttpPost.
 */
public class QcarHttpPost
{
	String url;
	String contentType;
	byte[] content;

	/**
	 * @param qcarHttpPost The request to send.
	 * @return             A post of the content to the url, with the content type when one is set.
	 */
	public static HttpPost createHttpPost(QcarHttpPost qcarHttpPost)
	{
		HttpPost httpPost = new HttpPost(qcarHttpPost.url);

		// Without content no entity is attached, so the content type is dropped as well.
		if (qcarHttpPost.content != null)
		{
			ByteArrayEntity entity = new ByteArrayEntity(qcarHttpPost.content);
			entity.setContentType(qcarHttpPost.contentType);
			httpPost.setEntity(entity);
		}

		return httpPost;
	}
}
