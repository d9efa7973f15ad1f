package com.brilerex.revivechurch;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;

/**
 * Per-build feature flags that choose the tab bar, plus the server setting every fetch goes
 * through. MainActivity makes one instance per activity.
 */
public class Variables
{
	/**
	 * These are instance fields, so a change on one Variables is not seen by another.
	 */
	public boolean hasYouVersion = true;
	public boolean hasTwitter = true;
	public boolean hasFacebook = true;
	public boolean hasPodcastFeed = true;
	public boolean hasVimeo = true;
	public boolean hasPhotos = true;
	public boolean hasGiving = true;
	public boolean loggedIntoFacebook = false;
	public boolean loggingIntoFacebook = false;

	/**
	 * Points every host the app fetches at a stand-in server (for the host and the tests).
	 * When the system property {@code revivechurch.server} is set, e.g. "http://127.0.0.1:5123",
	 * returns that base + "/" + the address without its scheme, so
	 * "https://spreadsheets.google.com/feeds/x?y=1" becomes
	 * "http://127.0.0.1:5123/spreadsheets.google.com/feeds/x?y=1". Otherwise returns the address
	 * unchanged.
	 */
	public static String url(String address)
	{
		String server = System.getProperty("revivechurch.server");
		// An empty property counts as unset, and a null address is returned as it is.
		if (server == null || server.length() == 0 || address == null)
		{
			return address;
		}
		while (server.endsWith("/"))
		{
			server = server.substring(0, server.length() - 1);
		}
		String rest = address;
		// Without "://" the whole address is kept, e.g. "api.twitter.com/x" becomes server +
		// "/api.twitter.com/x".
		int scheme = rest.indexOf("://");
		if (scheme >= 0)
		{
			rest = rest.substring(scheme + 3);
		}
		while (rest.startsWith("/"))
		{
			rest = rest.substring(1);
		}
		return server + "/" + rest;
	}

	/**
	 * The DynamoDB client the prayer wall uses. When the system property {@code revivechurch.dynamodb}
	 * is set, e.g. "http://127.0.0.1:8000", a client of that endpoint with static credentials (for the
	 * host and the tests); otherwise the given client (AWS through Cognito).
	 */
	public static AmazonDynamoDBClient dynamoDb(AmazonDynamoDBClient client)
	{
		String server = System.getProperty("revivechurch.dynamodb");
		if (server == null || server.length() == 0)
		{
			return client;
		}
		// A new client is made on each call, and the given client is ignored while the property is
		// set.
		AmazonDynamoDBClient local = new AmazonDynamoDBClient(new BasicAWSCredentials("local", "local"));
		local.setEndpoint(server);
		return local;
	}
}
