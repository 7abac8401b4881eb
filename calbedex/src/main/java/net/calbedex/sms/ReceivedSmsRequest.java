/*
 * Wraps a list of ReceivedSms and posts it as JSON. sendNewReceivedMessage builds the wrapper,
 * serializes it with Gson and sends it with a new HttpClient made for each call; the getter and
 * setter expose the one field that Gson writes.
 */
package net.calbedex.sms;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import net.calbedex.utils.log.CalbedexLogger;
import net.calbedex.utils.log.CalbedexLoggerImpl;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;

public class ReceivedSmsRequest {

	private static CalbedexLogger logger = CalbedexLoggerImpl.getLogger(ReceivedSmsRequest.class);
	
	private List<ReceivedSms> receivedSmsList;


	public ReceivedSmsRequest(List<ReceivedSms> receivedSmsList) {
		this.receivedSmsList = receivedSmsList;
	}

	public List<ReceivedSms> getReceivedSmsList() {
		return receivedSmsList;
	}

	public void setReceivedSmsList(List<ReceivedSms> receivedSmsList) {
		this.receivedSmsList = receivedSmsList;
	}

	/**
	 * Posts to url plus "/concordia/sms/receiveMessage", so "base" becomes
	 * "base/concordia/sms/receiveMessage". An IOException is only logged and null is returned, so
	 * callers must check for null.
	 */
	public static HttpResponse sendNewReceivedMessage(String url, List<ReceivedSms> receivedSmsList) {
		ReceivedSmsRequest receivedSmsRequest = new ReceivedSmsRequest(receivedSmsList);
		HttpClient httpClient = HttpClientBuilder.create().build();
		String urlPost = String.format("%s/concordia/sms/receiveMessage",url);
		HttpPost httpPost = new HttpPost(urlPost);
		Gson gson = new Gson();
		HttpResponse response = null;
		try {
			// Gson skips the static logger and writes the instance field, so the body has the form
			// {"receivedSmsList":[...]}.
			StringEntity postingString = new StringEntity(gson.toJson(receivedSmsRequest), "UTF-8");
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setEntity(postingString);
			response = httpClient.execute(httpPost);
		} catch (IOException e) {
			logger.error(e);
		}
		return response;
	}
}
