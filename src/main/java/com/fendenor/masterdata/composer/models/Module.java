/*
 * Groups SubModule entries by an id value, each entry holding a path array, a params list and a
 * path parameter.
 */
package com.fendenor.masterdata.composer.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Module 
{
	private HashMap<String, List<SubModule>> values = new HashMap<String, List<SubModule>> ();

	/*
	 * Path is sent as a String array.
	 */
	public void addValue (String idValue, String[] path, List<String> params, String pathParam) 
	{
		// The list is created on the first use of an id; later calls with the same id append, so
		// duplicates are kept in call order.
		List<SubModule> subModules = getValues ().get(idValue);
		
		if(subModules == null)
		{
			subModules = new ArrayList <SubModule> ();
			getValues().put (idValue, subModules);
		}
		
		SubModule subModule = new SubModule () ;
		subModule.setPath(path);
		subModule.setParams(params);
		subModule.setPathParam(pathParam);
		subModules.add (subModule);
	}

	public HashMap<String, List<SubModule>> getValues() 
	{
		return values;
	}

	public void setValues(HashMap<String, List<SubModule>> values) 
	{
		this.values = values;
	}
}
