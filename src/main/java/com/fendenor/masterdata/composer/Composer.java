/*
 * Resolves a three-part lookup key to a query and a list of header names, runs that query and
 * passes the parsed JSON back through the request's responseReady callback. In internal mode the
 * key is read from a key=value registry file under mdc.home, or a bundled classpath copy, which a
 * daemon timer reloads whenever the file's modification time changes. In external mode the whole
 * group's entries are fetched from a configuration service, Base64-decoded and cached, both as a
 * group array and as the single matched entry. The registry map is shared between the timer thread
 * and lookups and guarded by mutex. The constructor loads the registry and then the properties, so
 * the timer's period comes from masterdata.properties.
 */
package com.fendenor.masterdata.composer;

import com.fendenor.irf.cache.Cache;
import com.fendenor.irf.comms.http.CamelConnectionUtility;
import com.fendenor.irf.comms.http.ConnectionUtility;
import com.fendenor.irf.comms.http.HTTPConnectionUtility;
import com.fendenor.irf.comms.http.MDComposerException;
import com.fendenor.irf.comms.http.models.Response;
import com.fendenor.masterdata.composer.logging.ErrorCodes;
import com.fendenor.masterdata.composer.logging.Logger;
import com.fendenor.masterdata.composer.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Composer {
    /**
     * Eager singleton, so the registry and properties files are read when the class is first
     * loaded.
     */
    public static final Composer INSTANCE = new Composer();
    /**
     * One cache region holds both group arrays, keyed like "prod.cust", and single entries, keyed
     * like "prod.cust.read".
     */
    private static String CACHE_NAME = "MDALCACHE";
    /**
     * Maps "prod.comp.op" to a query, and "Header.prod.comp.op" to a comma-separated list of
     * header names; guarded by mutex because the reload timer rewrites it.
     */
    private HashMap<String, String> registry = new HashMap<String, String>();
    /**
     * Modification time of registryFile at the last disk load; 0 means it has not been read from
     * disk, which forces a read.
     */
    private long fileTimeStamp = 0;
    private Object mutex = new Object();
    /**
     * If mdc.home is unset, string concatenation yields the path "null/masterdata.registry", which
     * will not exist, so the bundled copy is used.
     */
    private final File registryFile = new File(System.getProperty("mdc.home")+ "/masterdata.registry");
    private final File mdcProperties = new File(System.getProperty("mdc.home")+ "/masterdata.properties");
    private final Logger logger = LoggerFactory.getLogger(Composer.class);
    /**
     * Seconds; used as both the initial delay and the period of the reload timer.
     */
    private long REGISTRY_RELOAD_TIME = 30;
    /**
     * Fallback timeout, used only when neither request property "ConnectionTimeout" nor
     * "connection_timeout" is set.
     */
    private int HTTP_CONNECTION_TIMEOUT = 15;
    private final String REGISTRY_RELOAD_TIMER_PROP = "registry.reload.time";
    private final String HTTP_CONNECTION_TIMEOUT_PROP = "http.connection.timeout";
    private static JSONObject classNames= new JSONObject();
   
    public static JSONObject getClassNames() {
		return classNames;
	}

	public static void setClassNames(JSONObject classNames) {
		Composer.classNames = classNames;
	}

	private Composer(){
        
    	loadRegistry();
        loadProperties();
        logger.debug("MasterData registry loaded");

        if (registryFile.exists()) {
            // Daemon timer, so the reload thread does not keep the JVM alive; it is only scheduled
            // if the file existed at construction.
            Timer fileReloader = new Timer(true);
            fileReloader.schedule(new TimerTask() {
                @Override
                public void run() {
                    // loadRegistry takes the same lock itself; Java monitors are reentrant, so the
                    // nested lock does not block.
                    synchronized (mutex) {
                        loadRegistry();
                    }
                }
            }, REGISTRY_RELOAD_TIME*1000,REGISTRY_RELOAD_TIME*1000);
        }
    }
    
    private void loadProperties() {
        FileReader reader = null;
        try {
            reader = new FileReader(mdcProperties);    
            Properties p = new Properties();
            p.load(reader);
            // A missing property makes parseLong/parseInt throw on null, which the generic catch
            // logs; an earlier assignment still stands, e.g. with only registry.reload.time=60
            // set, the reload time becomes 60 and the timeout stays 15.
            REGISTRY_RELOAD_TIME=Long.parseLong(p.getProperty(REGISTRY_RELOAD_TIMER_PROP));
            HTTP_CONNECTION_TIMEOUT=Integer.parseInt(p.getProperty(HTTP_CONNECTION_TIMEOUT_PROP));
            logger.debug("masterdata.properties loaded");
        }catch (FileNotFoundException e) {
            logger.error("Path to correct mdc.home not specified. Defaulting values");
        } catch (IOException e) {
        	logger.error("Path to correct mdc.home not specified/Corrupted file. Defaulting values");
		} catch (Exception e) {
        	logger.error("Path to correct mdc.home not specified. Defaulting values");
        } finally {
            if (reader != null){
            	try{
            		reader.close();
            		}catch (IOException e) {
            		logger.debug("T24 Request Response logging resource not closed", e);
            		}
            }
        }
    }

    /**
     * Rereads only when the recorded timestamp differs from the file's, and clears the map first,
     * so keys dropped from the file disappear. A deleted file reports lastModified 0, which
     * differs from the stored time, so each tick then reads the bundled copy.
     */
    private void loadRegistry() {
        synchronized (mutex) {
            InputStream is = null;
            if (fileTimeStamp == 0 || fileTimeStamp != registryFile.lastModified()) {
                registry.clear();
                if (!registryFile.exists()) {
                	logger.warn("Path to correct mdc.home not specified. Defaulting to test masterdata.registry");
                	is = getClass().getResourceAsStream("/masterdata.registry");
                } else {
                    // The timestamp is stored before reading, so a read that fails partway is not
                    // retried until the file changes again.
                    fileTimeStamp = registryFile.lastModified();
                    try {
                        is = new FileInputStream(registryFile);
                    } catch (FileNotFoundException e) {
                        logger.warn(ErrorCodes.PATH_NOT_FOUND,"Path to correct mdc.home not specified. Defaulting to test masterdata.registry",e);
                        is = getClass().getResourceAsStream("/masterdata.registry");
                    }
                }
                BufferedReader reader = null;
                try {
                    // If neither the file nor the bundled resource is found, is is null, the
                    // reader construction throws, and the catch below logs it, leaving the
                    // registry empty.
                    reader = new BufferedReader(new InputStreamReader(is));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // Splits at the first '=', so values may contain '='; "a.b.c = /x?p=1"
                        // gives key "a.b.c" and value "/x?p=1". A repeated key keeps its last
                        // value.
                        int pos = line.indexOf('=');
                        // lines without a key=value pair are skipped
                        if (pos < 0) {
                            continue;
                        }
                        registry.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
                    }
                } catch (Exception e) {
                    logger.error(ErrorCodes.GENERIC_SYSTEM_ERROR, "Unexpected error occured while reading file stream", e);
                } finally {
                    try {
                        if(reader != null) reader.close();
                    } catch (IOException e) {
                        logger.error(ErrorCodes.GENERIC_SYSTEM_ERROR, "Unexpected error occured while closing file stream", e);
                    }
                }
            }
        }
    }

    /**
     * Resolves the query for request.getQuery() parts 0 to 2, fills in the request's params, calls
     * the endpoint and always ends in responseReady, except when external lookup fails, which
     * throws.
     */
    public void getMasterDataRegistry(ComposerRequest request, Properties properties) throws Exception{

    	// "ConnectionTimeout" wins over "connection_timeout", and either over
    	// http.connection.timeout from masterdata.properties.
    	String connectionTimeout = properties.getProperty("ConnectionTimeout");
	  	// Stays 0 when no query is found or the call returns null, and is passed to the callback
	  	// as such.
	  	int returnCode=0;
	  	 if (connectionTimeout == null)
		       {
	  		connectionTimeout = properties.getProperty("connection_timeout", String.valueOf(HTTP_CONNECTION_TIMEOUT));
		  	}
	    
    	String registryMode = properties.getProperty("mdal-registry.mode");
    	if(StringUtils.isBlank(registryMode)) {
    		// Any mode other than "external", compared case-insensitively, uses the in-memory
    		// registry.
    		registryMode = "internal";
    	}
    	Map<String, Object> headers = new LinkedHashMap<String, Object>();        
    	String headerData = null;      
    	String query=null;
        String productKey=request.getQuery()[0];
        String componentKey=request.getQuery()[1];
        String operationKey=request.getQuery()[2];
        String pathParam=request.getPathParam();
        // E.g. query {"prod","cust","read"} gives key "prod.cust.read"; the external branch
        // derives group "prod.cust" from it.
        String key = productKey + "." + componentKey + "." + operationKey;
        
        JSONObject masterDataRegistry = new JSONObject();
        JSONArray registryArray = new JSONArray();
        
    	if(registryMode.equalsIgnoreCase("external")) {
    		String baseURL = properties.getProperty("mdal-registry.baseURL");
    		String uri = properties.getProperty("mdal-registry.URI");
    		String groupId = key.substring(0,key.lastIndexOf("."));
    		Cache cache = Cache.getInstance();
    		Object cachedEntry = cache.get(CACHE_NAME, key);
    		// Lookup order: the single cached entry, then the cached group array, then the
    		// configuration service.
    		if(cachedEntry == null) {
    			Object cachedGroup = cache.get(CACHE_NAME, groupId);
    			if(cachedGroup!=null){
    				logger.debug("Getting " + groupId +" from "+ CACHE_NAME);
    				registryArray = new JSONArray(cachedGroup.toString());		
    				for(int i=0; i<registryArray.length(); i++) {	    					
    					Object obj = registryArray.get(i);
    					JSONObject jsonObject = new JSONObject(obj.toString());
    					// operationId matches the operation part ignoring case; with no match
    					// masterDataRegistry stays {} and query stays null.
    					if(jsonObject.optString("operationId").equalsIgnoreCase(operationKey)) {
    						masterDataRegistry = jsonObject;	
    						cache.put(CACHE_NAME, key, masterDataRegistry.toString());
    						break;	    							
    					}	    					
    				}
    			}else {
    				String msConfigurationURL = baseURL + uri;
    				// The first {...} placeholder in baseURL+URI is replaced with the group id.
    				msConfigurationURL = msConfigurationURL.replaceFirst("\\{.*?\\}", groupId);
    				Response msResponse = doQuery(msConfigurationURL, new LinkedHashMap<String, Object>(), connectionTimeout);
    				if(msResponse!=null && msResponse.getReturnCode()<=300 ){
    					registryArray = getMDRfromMicroServiceApi(msResponse);
    					// The whole group is cached even when no entry matches, so later
    					// operations of the same group skip the service call.
    					cache.put(CACHE_NAME, groupId, registryArray.toString());
    					for(int i=0; i<registryArray.length(); i++) {
    						Object obj = registryArray.get(i);
    						JSONObject jsonObject = new JSONObject(obj.toString());
    						if(jsonObject.optString("operationId").equalsIgnoreCase(operationKey)) {
    							masterDataRegistry = jsonObject;	
    							cache.put(CACHE_NAME, key, masterDataRegistry.toString());
    							break;	    							
    						}
    					}
    				}else {
    					logger.error(ErrorCodes.HTTP_INVALID_RESPONSE_ERROR, "Invalid response received for master data registry");
    	 	    			// A null or above-300 response from the configuration service aborts
    	 	    			// the lookup with an exception rather than a null callback.
    	 	    			throw new Exception();	    					
    				}
    			}
    		}else {
    			logger.debug("Getting " + key +" from "+ CACHE_NAME);
    			masterDataRegistry = new JSONObject (cachedEntry.toString());			
    		}
    		if(!masterDataRegistry.toString().equalsIgnoreCase("{}")) {
    			// Entries built by getMDRfromMicroServiceApi leave out "query" when basePath or
    			// uri is empty, so query stays null here.
    			query = masterDataRegistry.optString("query", null);
    			// optString returns "" when "header" is absent, which splits to a single empty
    			// name.
    			headerData = masterDataRegistry.optString("header");
    			
    		}
    	}else {
    	// The timer reloads the registry under the same lock, so a lookup never sees it half read.
    	synchronized (mutex) {
    	query = registry.get(key);
        if(registry.containsKey("Header."+key))
        {
        	headerData = registry.get("Header."+key);
        }}}
        if(headerData !=null)
        {
        	// Names are not trimmed, so "A, B" looks up " B"; only headers present on the incoming
        	// request are forwarded, in registry order.
        	String[] headerlist = headerData.split(",");
        	for(String header:headerlist) {
        		if(request.getHeaders().containsKey(header))
        		{
        			headers.put(header, request.getHeaders().get(header));
        		}
        	}
        }
        if(query == null){
            request.responseReady(null,returnCode,pathParam);
            return;
        }
        Object jsonArrayOrObject=null;
        for (String param: request.getParams())
          query = query.replaceFirst("\\{.*?\\}", Matcher.quoteReplacement(encodeParam(param)));
        logger.debug("Query: " + query);
        Response masterDataResponse = doQuery(query,headers,connectionTimeout);
        if (masterDataResponse != null)
            returnCode = masterDataResponse.getReturnCode();
        // A null response or a status above 300 yields a null payload, with status 0 or the
        // server's code.
        if (masterDataResponse==null || masterDataResponse.getReturnCode()>300) {
            request.responseReady(null,returnCode,pathParam);
            return;
        }
        try{
        	// An object with an object "body" yields the body; an array "body" makes getJSONObject
        	// throw, so the array is used; otherwise the whole object.
        	JSONObject jsonResponse = new JSONObject(masterDataResponse.getResponse());
        	try{
        	  if(jsonResponse.opt("body")!=null)
        	    jsonArrayOrObject = jsonResponse.getJSONObject("body");
        	  else
        		jsonArrayOrObject = jsonResponse;
        	} catch(JSONException jse){
        		if(jsonResponse.optJSONArray("body")!=null)
        		  jsonArrayOrObject = jsonResponse.getJSONArray("body");
        		else
            	   jsonArrayOrObject = jsonResponse;
        	}
        	}catch(JSONException jse){
               try{
                 // A top-level array is parsed here; text that is neither object nor array is
                 // logged and a null payload is passed with the success code.
                 jsonArrayOrObject = new JSONArray(masterDataResponse.getResponse());
               }catch(JSONException jre){
            	   logger.error(ErrorCodes.HTTP_INVALID_RESPONSE_ERROR, "Invalid response received from configured server");
               }

        }
        request.responseReady(jsonArrayOrObject,returnCode,pathParam);
   }

    private static String encodeParam(String param) throws UnsupportedEncodingException {
        // URLEncoder does form encoding, turning spaces into "+"; a literal "+" is already "%2B",
        // so the replace only affects spaces: "a b+c" becomes "a%20b%2Bc".
        return URLEncoder.encode(param, "UTF-8").replace("+", "%20");
    }

    /**
     * Turns the service's "items" array into entries of {header, query, operationId}; each item's
     * configData.data is Base64 JSON whose "endpoint" supplies basePath, uri and header. Items
     * with no data or an empty endpoint are skipped. Invalid Base64 or JSON throws out to the
     * caller.
     */
    private JSONArray getMDRfromMicroServiceApi(Response msResponse) {
    	JSONArray cacheArray = new JSONArray();
    	JSONObject mdrObject = new JSONObject(msResponse.getResponse());
		JSONArray items = mdrObject.optJSONArray("items");
		if(items!=null && items.length() > 0) {
			for(int i = 0; i< items.length(); i++) {
				JSONObject mdr = new JSONObject();
				JSONObject mdrObj = items.optJSONObject(i);
				String mdrData = mdrObj.optJSONObject("configData")!=null?mdrObj.optJSONObject("configData").optString("data"):null;
				if(!StringUtils.isBlank(mdrData))
				{
					try {
						byte[] base64decodedBytes = Base64.getDecoder().decode(mdrData);
						String mdrEpDetails = new String(base64decodedBytes, "utf-8");
						JSONObject mdrEpDetailsObject = new JSONObject(mdrEpDetails);
						JSONObject endPoint = mdrEpDetailsObject.optJSONObject("endpoint");
						if( endPoint != null && endPoint.length() > 0 ){
							String basePath = endPoint.optString("basePath","");
							String uri = endPoint.optString("uri","");
							String query = null;
							if(!basePath.isEmpty() && !uri.isEmpty())
							{
								query = basePath + uri;
							}
							mdr.put("header", endPoint.optString("header"));
							// put with a null value leaves the key out, which is why the lookup
							// side reads "query" with a null default.
							mdr.put("query", query);
							mdr.put("operationId", mdrObj.optString("id"));
							cacheArray.put(mdr);
						}
					}  catch (UnsupportedEncodingException e) {
						logger.error("Error :" + e.getMessage());
					}
				}
			}
		}
		return cacheArray;
	}

	private Response doQuery(String query,Map<String,Object> headers,String connectionTimeout) {

     try {

    	ConnectionUtility connection = null;
    	// Plain http(s) URLs go through the HTTP utility; any other string is handed to the Camel
    	// utility as an endpoint.
    	if( query.startsWith("http://") || query.startsWith("https://") )
    	{
    		connection = new HTTPConnectionUtility();
    	} else {
    		connection = new CamelConnectionUtility();
    	}

        Properties properties = new Properties();
    	properties.setProperty("connectionTimeout", connectionTimeout);
    	return connection.call(query, "GET", headers, null, properties);

     }
     catch (MDComposerException e){
          // MDComposerException propagates to the caller; any other failure is logged and returns
          // null, which callers treat as a failed call.
          throw e;
     }
     catch (Exception e){
    	 logger.error(ErrorCodes.HTTP_INVALID_RESPONSE_ERROR, "Request was unsuccessful", e);
    	 return null;
     }
    }
}
