// Stand-in for the maker's integration framework (com.fendenor.irf), which no registry serves:
// only the members that the Master Data Composer calls.
package com.fendenor.irf.comms.http;

import com.fendenor.irf.comms.http.models.Response;

import java.util.Map;
import java.util.Properties;

/**
 * Calls url with the method, headers and body; properties carry "connectionTimeout" in seconds.
 */
public interface ConnectionUtility {
    Response call(String url, String method, Map<String, Object> headers, String body, Properties properties) throws Exception;
}
