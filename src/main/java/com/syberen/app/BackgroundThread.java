package com.syberen.app;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.http.NameValuePair;

/**
 * Posts queued requests to the dispatch server one at a time. Each request is form-encoded from
 * PostMessage.getPost() plus api_version; the JSON reply goes to the request's handler as a
 * Message whose what is the request's code and whose obj is the reply Entity. A failed post of a
 * request that has a handler sends NETWORK_ERROR to Dispatch.handler, then the request's code
 * with a null obj to that handler.
 */
public class BackgroundThread extends Thread
{
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 5000;
	
	private final LinkedBlockingDeque<Request> requests = new LinkedBlockingDeque<Request>();
	/**
	 * Set by a failed post; the next post that succeeds sends NETWORK_UP and clears it.
	 */
	private boolean failed = false;
	
	/**
	 * One queued post. A null handler means nobody reads the reply.
	 */
	private static class Request
	{
		int what;
		PostMessage message;
		Handler handler;
		boolean session;
		
		Request(int what, PostMessage message, Handler handler, boolean session)
		{
			this.what = what;
			this.message = message;
			this.handler = handler;
			this.session = session;
		}
	}
	
	public BackgroundThread()
	{
		super("BackgroundThread");
		setDaemon(true);
	}
	
	/**
	 * Posts without a reply.
	 */
	public void queue(PostMessage message)
	{
		requests.addLast(new Request(0, message, null, false));
	}
	
	/**
	 * Posts and sends the reply to handler as message what. first puts the request ahead of those
	 * waiting.
	 */
	public void queue(int what, PostMessage message, Handler handler, boolean first)
	{
		Request request = new Request(what, message, handler, false);
		if (first)
			requests.addFirst(request);
		else
			requests.addLast(request);
	}
	
	/**
	 * Asks the server for a session; the reply's session_token becomes Dispatch.sessionToken.
	 */
	public void getSession()
	{
		PostMessage message = new PostMessage();
		message.add("method", "session");
		requests.addLast(new Request(Dispatch.GET_SESSION, message, null, true));
	}
	
	@Override
	public void run()
	{
		while (true)
		{
			Request request;
			try {
				request = requests.takeFirst();
			} catch (InterruptedException ie) {
				return;
			}
			
			String body = null;
			try {
				body = post(request.message);
			} catch (IOException ioe) {
				Logger.w("post failed... " + ioe.toString());
			}
			
			if (body == null) {
				failed = true;
				if (request.handler != null)
					send(Dispatch.handler, Dispatch.NETWORK_ERROR, null);
				send(request.handler, request.what, null);
				continue;
			}
			
			if (failed) {
				failed = false;
				send(Dispatch.handler, Dispatch.NETWORK_UP, null);
			}
			
			Entity reply = Entity.factory(body);
			if (request.session) {
				if (reply != null && !reply.isNull() && reply.has("session_token"))
					Dispatch.sessionToken = reply.getString("session_token");
			} else {
				send(request.handler, request.what, reply);
			}
		}
	}
	
	private void send(Handler handler, int what, Object obj)
	{
		if (handler != null)
			handler.sendMessage(Message.obtain(handler, what, obj));
	}
	
	/**
	 * Returns the reply body, or null when the server answers other than 2xx.
	 */
	private String post(PostMessage message) throws IOException
	{
		StringBuilder form = new StringBuilder();
		List<NameValuePair> fields = message.getPost();
		for (NameValuePair field : fields)
			append(form, field.getName(), field.getValue());
		if (Dispatch.apiVersion != null)
			append(form, "api_version", Dispatch.apiVersion);
		byte[] data = form.toString().getBytes("UTF-8");
		
		HttpURLConnection connection = (HttpURLConnection) new URL(Dispatch.baseURL).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setFixedLengthStreamingMode(data.length);
			
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();
			
			int code = connection.getResponseCode();
			if (code < 200 || code > 299) {
				Logger.w("post " + code + "...");
				return null;
			}
			
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1)
				bytes.write(buffer, 0, count);
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
	
	private static void append(StringBuilder form, String name, String value) throws IOException
	{
		if (form.length() > 0)
			form.append('&');
		form.append(URLEncoder.encode(name, "UTF-8")).append('=')
			.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
	}
}
