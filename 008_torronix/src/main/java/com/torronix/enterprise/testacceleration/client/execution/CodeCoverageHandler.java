/*
 * Execution-chain step that downloads coverage through the downloader into the output handler when
 * the context carries a coverage request, then always passes the unchanged context to the next
 * handler.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.output.CoverageOutputHandler;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CoverageDownloader;

public class CodeCoverageHandler implements ExecutionHandler {

    private final CoverageDownloader coverageService;
    private final CoverageOutputHandler outputHandler;
    private final ExecutionHandler next;

    public CodeCoverageHandler(
            CoverageDownloader codeCoverageService,
            CoverageOutputHandler outputHandler,
            ExecutionHandler next
    ) {
        this.coverageService = codeCoverageService;
        this.outputHandler = outputHandler;
        this.next = next;
    }

    @Override
    public void handle(ExecutionContext context) throws InterruptedException {
        // The download call returns before the next handler runs, and an exception from it stops
        // the chain.
        context.getCoverageRequest().ifPresent(request -> coverageService.download(request, outputHandler));
        next.handle(context);
    }

}
