/*
 * Wraps a JSONObject with chainable put overloads and getters that log JSONException and return a
 * fallback instead of throwing. Parsing a string turns top-level arrays into ArrayList<Entity>,
 * and getList reads back that list, a JSONArray or a JSON-array string. The JSONObject and Entity
 * constructors and get share the wrapped object rather than copy it.
 */
package com.syberen.app;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Entity {
	private JSONObject json;
	
	public Entity() {
		json = new JSONObject();
	}
	
	public Entity(JSONObject json) {
		this.json = json;
	}

	/**
	 * Both entities wrap the same JSONObject, so a put through either shows in the other.
	 */
	public Entity(Entity entity){
		this.json = entity.json();
	}

	
	/**
	 * A null string leaves json null, as does any parse error, including an array element that is
	 * not an object; isNull() reports this, and most other methods then throw
	 * NullPointerException.
	 */
	public Entity(String data) {
		if (data != null) {
			try {
				json = new JSONObject(data);
				Iterator<String> iter = json.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					Object value = json.get(key);
					if (value instanceof JSONArray) {
						JSONArray arr = (JSONArray) value;
						ArrayList<Entity> entities = new ArrayList<Entity>();
						for (int i = 0; i < arr.length(); i++) {
							entities.add(new Entity(arr.getJSONObject(i)));
						}
						// Only top-level arrays are converted: {"items":[{"a":1}]} stores items as
						// a one-element ArrayList<Entity>.
						json.put(key, entities);
					}
				}
			}
			catch (JSONException je) {
				Logger.w("Error json constructor " + je.toString());
				json = null;
			}
		}
	}
	
	public static Entity factory(String data) {
		// Trims surrounding whitespace before parsing; null yields null rather than an Entity.
		return data == null ? null : new Entity(data.trim());
	}
	
	public boolean has(String key) {
		return json.has(key);
	}
	
	public Entity put(String key, int value) {
		try {
			json.put(key, value);
		}
		catch (JSONException je) {
			Logger.w("Error json put " + je.toString());
		}
		return this;
	}
	
	public Entity put(String key, boolean value) {
		try {
			json.put(key, value);
		}
		catch (JSONException je) {
			Logger.w("Error json put " + je.toString());
		}
		return this;
	}

	public Entity put(String key, long value) {
		try {
			json.put(key, value);
		}
		catch (JSONException je) {
			Logger.w("Error json put " + je.toString());
		}
		return this;
	}
	
	public Entity put(String key, double value) {
		try {
			json.put(key, value);
		}
		catch (JSONException je) {
			Logger.w("Error json put " + je.toString());
		}
		return this;
	}
	
	public Entity put(String key, String value) {
		try {
			json.put(key, value);
		}
		catch (JSONException je) {
			Logger.w("Error json put " + je.toString());
		}
		return this;
	}

	public Entity put(String key, Entity value) {
		try {
			// Stores the inner JSONObject itself, so later changes to value show here; a null
			// value throws NullPointerException.
			json.put(key, value.json());
		}
		catch (JSONException je) {
			Logger.w("Error json put " + je.toString());
		}
		return this;
	}

	public Entity put(String key, JSONArray value) {
		try {
			json.put(key, value);
		}
		catch (JSONException je) {
			Logger.w("Error json put " + je.toString());
		}
		return this;
	}

	public Entity put(String key, ArrayList value) {
		try {
			json.put(key, value);
		}
		catch (JSONException je) {
			Logger.w("Error json put " + je.toString());
		}
		return this;
	}


	public boolean getBoolean(String key) {
		boolean b = false;
		try {
			b = json.getBoolean(key);
		}
		catch (JSONException je) {
			Logger.w("Error json getBoolean " + je.toString());
		}
		return b;
	}
	
	public int getInt(String key) {
		// Fallbacks on a missing or unconvertible key: getInt gives -1, getBoolean false,
		// getDouble 0 and getString the key in angle brackets, such as "<fare>".
		int val = -1;
		try {
			val = json.getInt(key);
		}
		catch (JSONException je) {
			Logger.w("Error json getInt " + je.toString());
		}
		return val;
	}
	
	public String getString(String key) {
		String val = "<" + key + ">";
		try {
			val = json.getString(key);
		}
		catch (JSONException je) {
			Logger.w("Error json getString " + je.toString());
		}
		return val;
	}

	public double getDouble(String key) {
		double val = 0;
		try {
			val = json.getDouble(key);
		}
		catch (JSONException je) {
			Logger.w("Error json getInt " + je.toString());
		}
		return val;
	}
	
	public Entity get(String key) {
		Entity entity = null;
		try {
			// A missing key gives an empty Entity; otherwise the result wraps the stored object,
			// not a copy.
			entity = new Entity((JSONObject) json.get(key));
		}
		catch (JSONException je) {
			Logger.w("Error json get <object>" + je.toString());
			entity = new Entity();
		}
		return entity;
	}

	public Object getObject(String key) {
		Object obj = null;
		try {
			obj = json.get(key);
		}
		catch (JSONException je) {
			Logger.w("Error json get <object>" + je.toString());
			// A missing key yields an empty Entity, not null.
			obj = new Entity();
		}
		return obj;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Entity> getList(String key) {
		ArrayList<Entity> list = null;
		try {
			// The JSONArray and string forms are rebuilt into a new list on every call.
			if (json.get(key) instanceof JSONArray) {
				JSONArray arr = (JSONArray) json.get(key);
				list = new ArrayList<Entity>();
				for (int i = 0; i < arr.length(); i++) {
					list.add(new Entity(arr.getJSONObject(i)));
				}
			}
			else if (json.get(key) instanceof String) {
				JSONArray arr = new JSONArray(json.getString(key));
				list = new ArrayList<Entity>();
				for (int i = 0; i < arr.length(); i++) {
					list.add(new Entity(arr.getJSONObject(i)));
				}
			}
			else {
				// Returns the stored list itself, so changes to it alter this entity.
				list = (ArrayList<Entity>) json.get(key);
			}
		}
		catch (JSONException je) {
			Logger.w("Error json getList " + je.toString());
			// A missing key or malformed array gives null.
			list = null;
		}
		return list;
	}

	public void remove(String key){
		json.remove(key);
	}
	
	public boolean isNull() {
		return json == null;
	}
	
	public Iterator keys() {
		return json.keys();
	}
	
	public int length() {
		return json.length();
	}
	
	public String encode() {
		// Unlike toString, throws NullPointerException when json is null.
		return json.toString();
	}
	
	public String toString() {
		return json != null ? json.toString() : null;
	}

	public JSONObject json() {
		return this.json;
	}
	
	public void setJson(JSONObject json) {
		this.json = json;
	}
}
