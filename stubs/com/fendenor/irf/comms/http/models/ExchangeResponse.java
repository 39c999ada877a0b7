// Stand-in for the maker's integration framework (com.fendenor.irf), which no registry serves:
// only the members that the Master Data Composer calls.
package com.fendenor.irf.comms.http.models;

/**
 * A Response from a Camel exchange, with the exchange id.
 */
public class ExchangeResponse extends Response {
    private final String id;

    public ExchangeResponse(String id, int returnCode, String response) {
        super(returnCode, response);
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
