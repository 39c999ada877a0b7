// Stand-in for the maker's integration framework (com.fendenor.irf), which no registry serves:
// only the members that the Master Data Composer calls.
package com.fendenor.irf.comms.http.models;

/**
 * The status code and the body as text.
 */
public class Response {
    private final int returnCode;
    private final String response;

    public Response(int returnCode, String response) {
        this.returnCode = returnCode;
        this.response = response;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getResponse() {
        return response;
    }
}
