package com.qualcomm.QCAR;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

//Provides a way to retrieve a http response from the web as an asynchronous call
class HttpResponseCallable implements Callable<HttpResponse> {
    private HttpClient httpClient;
    private HttpPost httpPost;
	final QcarHttpClient outerClient;
	
	public HttpResponseCallable(QcarHttpClient outerClient, HttpClient httpClient, HttpPost httpPost){
	    this.outerClient = outerClient;
	    this.httpClient = httpClient;
	    this.httpPost   = httpPost;
	}

	@Override
	public HttpResponse call() throws IOException {
		// Runs on the executor thread. An IOException reaches execute as an ExecutionException
		// from Future.get, so execute returns null.
		return httpClient.execute(httpPost);
	}
}
