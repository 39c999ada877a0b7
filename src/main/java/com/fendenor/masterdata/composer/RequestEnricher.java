/*
 * Enriches a JSON request with master-data lookups. Enrich reads values from the request at the
 * JSON pointer paths named by each lookup property and groups the resulting parameter lists into
 * Modules per module name and value. Each group's submodules become ComposerRequests whose
 * callbacks write into a shared JSONModule, run through Composer on an executor. Successful
 * results are then merged into the request under their module name, and failed ones are collected
 * as "pathParam:id" pairs in a thread-local read through getIds().
 */
package com.fendenor.masterdata.composer;

import com.fendenor.irf.comms.http.models.ExchangeResponse;
import com.fendenor.masterdata.composer.logging.ErrorCodes;
import com.fendenor.masterdata.composer.logging.Logger;
import com.fendenor.masterdata.composer.logging.LoggerFactory;
import com.fendenor.masterdata.composer.models.JSONModule;
import com.fendenor.masterdata.composer.models.Module;
import com.fendenor.masterdata.composer.models.SubModule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestEnricher {
    public static final  RequestEnricher INSTANCE = new RequestEnricher();
    private static final String ID = "id";
    private static final String PATHPARAMETER = "pathParameter";
    private static final String RESPONSECODE = "responseCode";
    /**
     * Per calling thread, so concurrent Enrich calls do not see each other's failures.
     */
    private static final ThreadLocal<String> ids = new ThreadLocal<String>();
    private final Logger logger = LoggerFactory.getLogger(RequestEnricher.class);

    private RequestEnricher(){}
    
    public static String getIds() {
		// Returns null on a thread that has not yet called Enrich.
		return ids.get();
	}

    /**
     * Registry keys are split on ".", and the second part names the module. Each value is a
     * comma-separated list of entries, each a colon-separated list of JSON pointer paths without
     * the leading "/". Returns the enriched request, or "" when any lookup failed, with the
     * failures in getIds() on the calling thread.
     */
    public String Enrich(String JSONRequest, final Properties lookups, final Map<String,Object> httpHeader,final Properties properties) throws Exception{

        try {
        long time = System.currentTimeMillis();
        logger.debug("Request Enrichment start");
        final JSONObject jsr = new JSONObject(JSONRequest);
        Map<String, Module> modules = new LinkedHashMap<String, Module>();
        // Group by value 
        for (Object oRegKey : lookups.keySet()){
        	// Keys starting "id." or ending ".class" are not lookups and are skipped.
        	if(oRegKey.toString().startsWith("id.") || oRegKey.toString().endsWith(".class"))
        	{
        		continue;
        	}
            String regKey = oRegKey.toString();
            // E.g. "prod.cust.read" gives module "cust"; aKeys becomes the ComposerRequest query,
            // which Composer reads by index 0 to 2.
            String[] aKeys  = regKey.split("\\.");
            String module   = aKeys[1];
            Module mod = modules.get(module);
            if (mod == null) {
                mod = new Module();
                modules.put(module, mod);
            }
            String regJsonPathSet = lookups.getProperty(regKey);
            String[] JsonPathset = regJsonPathSet.split(",");
            for (String Jsonpaths : JsonPathset) {
            	String pathParam = "";
            	String[] JsonPath = Jsonpaths.split(":");
            	List<String> params = new ArrayList<>();
            	List<String> mvPathparams = new ArrayList<>();
            	for (String oneJSonQuery : JsonPath) {
            		int wildCard = oneJSonQuery.indexOf("*");
            		if (wildCard >= 0) {
            			int index = StringUtils.ordinalIndexOf(oneJSonQuery, "/", 2);
            			for (int mvIndex = 0; mvIndex>=0 ; ++mvIndex) {
            				String mvQuery = "/"+ oneJSonQuery.substring(0,index+1) + mvIndex + oneJSonQuery.substring(index).replace("/*", "");
            				pathParam = mvQuery.substring(mvQuery.lastIndexOf("/")+1);
            				Object o = jsr.optQuery(mvQuery);
                			if (o == null) {
                				break;
                			}
                			mvPathparams.add(o.toString());
                			// if one level has wildcard, group by pathParam computed from last index of "/" till end
                			if (JsonPath.length == 1) {
                				params = new ArrayList<>();
                				params.add(o.toString()); 
                				mod.addValue(params.get(0), aKeys, params, pathParam);
                			}
            			}
                	} else {
                		// pathParam is taken from the first path of the entry, after its first
                		// "/", so "body/custId" gives "custId".
                		if (pathParam.isEmpty()) {
                			pathParam = oneJSonQuery.substring(oneJSonQuery.indexOf("/")+1);
                		}
                		Object o = jsr.optQuery("/"+oneJSonQuery);
                		if (o!= null) {
                			if (mvPathparams.size()>0) {
                				// Pairs every wildcard value with this value: ids ["1","2"] and
                				// date "X" give the lookups ["1","X"] and ["2","X"].
                				for (int i=0; i< mvPathparams.size(); i++) {
                					params = new ArrayList<>();
                					params.add(mvPathparams.get(i)); 
                					params.add (o.toString()); 
                					mod.addValue(params.get(0), aKeys, params, pathParam);
                				}
                			} else {
                				// Without a wildcard, params is one list shared by every path in
                				// the entry, so later paths extend it while its first value stays
                				// the grouping key.
                				params.add (o.toString());
                				mod.addValue(params.get(0), aKeys, params, pathParam);
                			}
                    	} else {
                    		//If the value at the JSON path is missing, an empty string is used as the parameter
                    		params.add("");
                    		mod.addValue(params.get(0), aKeys, params, pathParam);
                		}
                	}
            	}
            }
        }
        final List<JSONModule> jsonPerModule = new ArrayList<JSONModule>();
        final ExecutorService executor = Executors.newCachedThreadPool();
        List<FutureTask<Void>> futureTaskList = new ArrayList<FutureTask<Void>>();
        try {
        for (String oneModule : modules.keySet()) {

            Module mod = modules.get(oneModule);
            for (String oneValue : mod.getValues().keySet()) {

                // One JSONModule per module and value, shared by all of that group's submodules,
                // so their callbacks write into the same object.
                JSONModule jsonModule=new JSONModule(oneModule);
                jsonPerModule.add(jsonModule);
                    List<SubModule> subModules = mod.getValues().get(oneValue);
                    for (SubModule subModule : subModules) {
                    String[] oneQuery = subModule.getPath();
                    final ComposerRequest request = new ComposerRequest(jsonModule,
                            oneQuery, oneValue, httpHeader,subModule.getParams(),subModule.getPathParam()) {
                        public void responseReady(Object response,int responseCode,String pathParam) {
                            if (response != null) {
                                // The response is stored under the operation name; responseCode,
                                // pathParameter and id are overwritten by each submodule's
                                // callback.
                                this.getJSONModule().getValue().put(this.getQuery()[2], response);
                                this.getJSONModule().getValue().put(RESPONSECODE, responseCode);
                                this.getJSONModule().getValue().put(PATHPARAMETER, pathParam);
                                if(response instanceof ExchangeResponse) {
                                	this.getJSONModule().getValue().put(ID, ((ExchangeResponse) response).getId());
                                }else {
                                	// id is the value the lookup was grouped under, unless the
                                	// response carries its own id.
                                	this.getJSONModule().getValue().put(ID, this.getValue());
                                }
                            } else {
	                                // A failed lookup still records an empty object, so the module
	                                // is examined by the result loop below.
	                                this.getJSONModule().getValue().put(this.getQuery()[2], new JSONObject());
	                                this.getJSONModule().getValue().put(RESPONSECODE, responseCode);
	                                this.getJSONModule().getValue().put(PATHPARAMETER, pathParam);
	                                if(response instanceof ExchangeResponse) {
	                                	this.getJSONModule().getValue().put(ID, ((ExchangeResponse) response).getId());
	                                }else {
	                                	this.getJSONModule().getValue().put(ID, this.getValue());
	                                }
                            }

                        }
                    };

                        final Callable<Void> task = new Callable<Void>() {
                          public Void call() throws Exception {
                                logger.debug("Query begins for request: "+request.getQuery()[0]+"."+
                                request.getQuery()[1]+"."+request.getQuery()[2]);
                                try {
                                    Composer.INSTANCE.getMasterDataRegistry(request, properties);                  
                                } catch (Exception e) {
                                    // A failed lookup stops the pool and rethrows; get() wraps it
                                    // in ExecutionException, which leaves Enrich.
                                    executor.shutdownNow();
                                    throw e;
                                }
                                logger.debug("Query ends for request: "+request.getQuery()[0]+"."+
                                request.getQuery()[1]+"."+request.getQuery()[2]);
                                return null;
                            }
                      };
                      FutureTask<Void> futureTask = new FutureTask<Void>(task);
                      futureTaskList.add(futureTask);
                      // get() blocks until this task completes, so lookups run one at a time in
                      // submission order.
                      executor.submit(task).get();
                    }
            }
       }
        executor.shutdown();
        executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw e;
        }
        String attributeId="";
        // Decides once per module, since id is the same for all of its keys. Code 300 or below, or
        // 404, is merged, except 404 when mdal.mode is "flattened". Code 0 from an unresolved key
        // counts as success. Otherwise "custId:100," is appended for pathParameter "custId" and id
        // "100".
        for (JSONModule jsonModule: jsonPerModule){
        	List<String> idList=new ArrayList<>();
        	Set<String> keyValues = jsonModule.getValue().keySet();
        	for(String keyValue : keyValues) {
        		Object id=jsonModule.getValue().get(ID);
        		if(!(keyValue.equalsIgnoreCase(ID) || keyValue.equalsIgnoreCase(RESPONSECODE) || keyValue.equalsIgnoreCase(PATHPARAMETER)) && !idList.contains(id))
        		{
        			int responseCode=(int) jsonModule.getValue().get(RESPONSECODE);
        			idList.add(id.toString());
                    if((responseCode <= 300 || responseCode == 404) && !(responseCode == 404 && "flattened".equalsIgnoreCase(properties.getProperty("mdal.mode")))) {
                    	// accumulate turns a repeated module name into an array of results.
                    	jsr.accumulate(jsonModule.getModule(),jsonModule.getValue());
        			}
        			else {
        				Object pathParam=jsonModule.getValue().get(PATHPARAMETER);
        				String attribute=pathParam.toString()+":"+id.toString()+",";
        				attributeId=attributeId.concat(attribute);
        			}
        		}
        	}            
        }
        // ids keeps the failures of the calling thread's latest call. The enriched JSON is returned
        // only when there are none.
        ids.set(attributeId);
        String req ="";
        if(attributeId.isEmpty())
        {
        	logger.debug("Request Enrichment end with time taken: " + (System.currentTimeMillis() - time)+" ms");
        	req = jsr.toString();
        }
        else
        {
        	// Drops the trailing comma: "custId:100,acct:7," becomes "custId:100,acct:7"; Enrich
        	// then returns "".
        	ids.set(attributeId.substring(0, attributeId.length()-1));
        }
        return req;
        } 
        catch (JSONException json){
              // Malformed JSON in the incoming request surfaces as a plain Exception carrying the
              // parser's message.
              logger.error(ErrorCodes.HTTP_INVALID_RESPONSE_ERROR, "JSON response format invalid");
              throw new Exception(json.getLocalizedMessage());
        }
    }
}
