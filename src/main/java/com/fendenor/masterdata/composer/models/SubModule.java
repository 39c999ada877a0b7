/*
 * Holds one lookup's path, its params and its path parameter name behind plain getters and
 * setters. The setters keep the caller's own array and list, so later changes by the caller show
 * here.
 */
package com.fendenor.masterdata.composer.models;

import java.util.List;

public class SubModule 
{
	/*
	 * Path is product, component and operation, as a String array.
	 */
	private String[] path;

	private List<String> params;

	private String pathParam;

	public String[] getPath() 
	{
		return path;
	}

	public void setPath(String[] path) 
	{
		this.path = path;
	}

	public List<String> getParams() 
	{
		return params;
	}

	public void setParams(List<String> params) 
	{
		this.params = params;
	}

	public String getPathParam() 
	{
		return pathParam;
	}

	public void setPathParam(String pathParam) 
	{
		this.pathParam = pathParam;
	}
}
