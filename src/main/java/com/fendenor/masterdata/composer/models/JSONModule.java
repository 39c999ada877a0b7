/*
 * Pairs a module name, fixed at construction, with a JSONObject that callers fill in through
 * getValue.
 */
package com.fendenor.masterdata.composer.models;

import org.json.JSONObject;

public class JSONModule 
{
	final JSONObject value = new JSONObject ();

	public JSONObject getValue() 
	{
		return value;
	}

	final String module;

	public String getModule() 
	{
		return module;
	}

	public JSONModule(String module) 
	{
		this.module = module;
	}
}
