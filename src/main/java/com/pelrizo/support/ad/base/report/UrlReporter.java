/*
 * Fire-and-forget reporting: report takes the URL out of a UrlReport and hands it to UrlApi's GET
 * as one asynchronous request.
 */
package com.pelrizo.support.ad.base.report;

import com.pelrizo.support.ad.base.model.UrlReport;
import com.pelrizo.support.ad.base.network.UrlApi;
import com.pelrizo.support.data.ApiClient;

public final class UrlReporter {
    public static final UrlReporter INSTANCE = new UrlReporter();

    private UrlReporter() {
    }

    /**
     * Requests the URL once; the reply is not read and a failure is not retried.
     */
    public final void report(UrlReport report) {
        ApiClient.createService(UrlApi.class).get(report.getUrl()).enqueue(null);
    }
}
