// Stand-in for the maker's integration framework (com.fendenor.irf), which no registry serves:
// only the members that the Master Data Composer calls. It hands on to Apache Camel.
package com.fendenor.irf.comms.http;

import com.fendenor.irf.comms.http.models.ExchangeResponse;
import com.fendenor.irf.comms.http.models.Response;

import java.util.Map;
import java.util.Properties;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.impl.DefaultCamelContext;

/**
 * Requests the URL as a Camel endpoint URI through one CamelContext for the JVM, started on first
 * use.
 */
public class CamelConnectionUtility implements ConnectionUtility {

    private static ProducerTemplate template;

    private static synchronized ProducerTemplate template() {
        if (template == null) {
            CamelContext context = new DefaultCamelContext();
            context.start();
            template = context.createProducerTemplate();
        }
        return template;
    }

    public Response call(String url, String method, Map<String, Object> headers, String body, Properties properties) throws Exception {
        Exchange exchange = template().request(url, e -> {
            e.getMessage().setHeaders(headers);
            e.getMessage().setHeader(Exchange.HTTP_METHOD, method);
            e.getMessage().setBody(body);
        });
        if (exchange.getException() != null) {
            throw exchange.getException();
        }
        return new ExchangeResponse(exchange.getExchangeId(),
                exchange.getMessage().getHeader(Exchange.HTTP_RESPONSE_CODE, 200, Integer.class),
                exchange.getMessage().getBody(String.class));
    }
}
