/*
 * Entity subclass used as a form post. The no-argument constructor seeds it with the shared
 * database, device, session and id values held in static Dispatch fields. add puts a value and
 * returns this so calls chain. getPost turns the String, Integer and Double values into name-value
 * pairs.
 */
package com.syberen.app;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PostMessage extends Entity
{
	public PostMessage()
	{
		super();
		add("dbname", Dispatch.dbname);
		add("mobile", Dispatch.mobile);
		add("pin", Dispatch.pin);
		add("device", Dispatch.device);
		add("session_token", Dispatch.sessionToken);
		// The numeric ids are stored as their decimal text.
		add("device_id", String.valueOf(Dispatch.deviceID));
		add("driver_id", String.valueOf(Dispatch.driverID));
		add("vehicle_id", String.valueOf(Dispatch.vehicleID));
	}
	
	public PostMessage(Entity e)
	{
		super(e);
	}
	
	public PostMessage add(String name, String value)
	{
		put(name, value);
		return this;
	}
	
	public List<NameValuePair> getPost()
	{
		List<NameValuePair> post = new ArrayList<NameValuePair>();
		
		Iterator keyIterator = keys();
		while (keyIterator.hasNext())
		{
			String key = (String)keyIterator.next();
			// Only String, Integer and Double values become pairs; a value of any other type is
			// left out of the post.
			if (getObject(key) instanceof String)
			{	
				post.add(new BasicNameValuePair(key, getString(key)));
			}
			else if (getObject(key) instanceof Integer)
				post.add(new BasicNameValuePair(key, String.valueOf(getInt(key))));
			else if (getObject(key) instanceof Double)
				post.add(new BasicNameValuePair(key, String.valueOf(getDouble(key))));
		}
		
		return post;
	}
	
	/**
	 * Same as calling the no-argument constructor, so the result is already seeded with the shared
	 * fields.
	 */
	public static PostMessage factory()
	{
		return new PostMessage();
	}
}
