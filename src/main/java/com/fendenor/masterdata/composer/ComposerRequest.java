/*
 * Carries one master-data lookup: the three-part key, the value it was grouped under, the target
 * JSONModule, the incoming headers, the query parameters and the path parameter. Composer reads
 * these and reports the outcome through responseReady, which a subclass implements to decide where
 * the result goes.
 */
package com.fendenor.masterdata.composer;

import com.fendenor.masterdata.composer.models.JSONModule;

import java.util.List;
import java.util.Map;

public abstract  class ComposerRequest {
    /**
     * Read by index 0 to 2 as product, component and operation, so it needs at least three
     * elements.
     */
    private final String[] query;
    private final String value;
    private JSONModule jsonModule;
    private Map<String,Object> headers;
    private List<String> params;
    private final String pathParam;
    
    public ComposerRequest(JSONModule jsonModule,String[] query, String value, Map<String, Object> headers,List<String> params,String pathParam){
        this.query=query;
        this.value=value;
        this.jsonModule=jsonModule;
        this.headers=headers;
        this.params=params;
        this.pathParam=pathParam;
    }

    public String getPathParam() {
		return pathParam;
	}

	public List<String> getParams() {
		return params;
	}

	public JSONModule getJSONModule(){
        return jsonModule;
    }

    public String[] getQuery() {
        return query;
    }
    protected String getValue() {
        return value;
    }
    public Map<String, Object>getHeaders() {
        return headers;
	}

    /**
     * response is null when no query was found or the call failed; returnCode is then 0 or the
     * HTTP status.
     */
    public abstract void responseReady(Object response,int returnCode,String pathParam);
}
