package com.syberen.app.devices;

import android.os.Handler;
import android.os.Message;

import com.syberen.app.Dispatch;
import com.syberen.app.Entity;

/**
 * Base for devices that report back through an Android Handler: subclasses implement start and the
 * enable calls, then post results with sendMessage, which wraps a what code and an optional String
 * or Entity payload in a pooled Message.
 */
public abstract class DispatchDevice {

	protected Handler handler = null;
	protected int status = -1;
	protected Dispatch dispatch = null;
	protected Entity params = null;
	
	public void setDispatch(Dispatch d) { dispatch = d; }
	public int status() { return status; }
	public Entity params() { return params; }
	public void setParams(Entity p) { params = p; }	
	public void setHandler(Handler h) { handler = h; }
	
	public abstract void start();
	public abstract void enable();
	public abstract void disable();
	public abstract boolean isEnabled();
	
	/**
	 * setHandler must be called first; with a null handler every sendMessage throws
	 * NullPointerException.
	 */
	protected void sendMessage(int what) {
		Message msg=Message.obtain();
		msg.what=what;
		handler.sendMessage(msg);		
	}
	
	protected void sendMessage(int what, String data) {
		Message msg=Message.obtain();
		msg.what=what;
		msg.obj = data;
		handler.sendMessage(msg);		
	}

	protected void sendMessage(int what, Entity data) {
		Message msg=Message.obtain();
		msg.what=what;
		msg.obj = data;
		handler.sendMessage(msg);		
	}
}
