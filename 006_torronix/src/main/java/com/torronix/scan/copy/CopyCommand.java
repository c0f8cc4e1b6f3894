/*
 * Defines the copy subcommand. picocli fills the option fields, execute checks and resolves them,
 * and runCopy hands them to a BuildScanCopier and waits on its copyBuildScans operation. Each
 * access key comes from a file named on the command line or, failing that, from an environment
 * variable, and replaces the path in the same field. Invalid input ends the command through
 * ExitException before any client is created. createRpcClient builds the RPC client the copier
 * uses alongside the plain HTTP client.
 */
package com.torronix.scan.copy;

import com.torronix.enterprise.app.rpc.client.RpcHttpClient;
import com.torronix.enterprise.app.rpc.metrics.RpcListener;
import com.torronix.enterprise.app.rpc.serialization.RpcSerializer;
import com.torronix.enterprise.cli.BaseCommand;
import com.torronix.enterprise.cli.ExitException;
import com.torronix.ratpack.concurrency.Concurrency;
import com.torronix.ratpack.support2.LongId;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.File;
import java.net.URI;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Optional;
import java.util.function.Function;

import javax.net.ssl.SSLException;

import picocli.CommandLine;

import ratpack.exec.Operation;
import ratpack.http.client.HttpClient;

@CommandLine.Command(name = "copy", description = "Triggers copy process.", footer = {
  "",
  "Source system access key can be also specified using SOURCE_ACCESS_KEY environment variable.",
  "Destination system access key can be also specified using DESTINATION_ACCESS_KEY environment variable." })
final class CopyCommand extends BaseCommand {

  @CommandLine.Option(names = "--sourceUrl", paramLabel = "<url>", description = "URL of the source system", required = true)
  private String sourceUrl;

  // After execute runs, this field holds the key text itself, not the file path.
  @CommandLine.Option(names = "--sourceAccessKeyFile", paramLabel = "<access-key-file>", description = "Path to the file containing access key to the source system, if required to view scans")
  private String sourceAccessKeyFile;

  @CommandLine.Option(names = "--destinationUrl", paramLabel = "<url>", description = "URL of the destination system", required = true)
  private String destinationUrl;

  @CommandLine.Option(names = "--destinationAccessKeyFile", paramLabel = "<access-key-file>", description = "Path to the file containing access key to the destination system, if required to publish scans")
  private String destinationAccessKeyFile;

  @CommandLine.Option(names = "--parallelUploads", paramLabel = "<number>", description = "Max number of concurrent uploads to the destination system", defaultValue = "5")
  private int parallelUploads;

  // Must be at least destinationQueueSizeResumeThreshold; execute rejects a smaller value.
  @CommandLine.Option(names = "--destinationQueueSizeBackoffThreshold", paramLabel = "<number>", description = "Max number of pending ingests on the destination server before pausing copying", defaultValue = "100", hidden = true)
  private int destinationQueueSizeBackoffThreshold;

  @CommandLine.Option(names = "--destinationQueueSizeResumeThreshold", paramLabel = "<number>", description = "Max number of pending ingests on the destination server before resuming copying", defaultValue = "50", hidden = true)
  private int destinationQueueSizeResumeThreshold;

  @CommandLine.Option(names = "--destinationQueuePollSeconds", paramLabel = "<seconds>", defaultValue = "10", hidden = true)
  private int destinationQueuePollSeconds;

  // runCopy converts this to midnight UTC of the given day before it reaches the copier.
  @CommandLine.Option(names = "--copyScanDataSince",
    paramLabel = "<2021-05-12>",
    description = "All scans received earlier than this date are copied as deleted scans only, with the current date supplied to the target system as the deletion timestamp.")
  private LocalDate copyScanDataSince;

  @CommandLine.Option(names = "--startWithBuildId",
    paramLabel = "<build scan id, e.g. a6cuc7elowjmq>",
    description = "Starts copying backwards since the build scan before provided build scan id (excluding it), " +
      "all later build scans are skipped. If not provided starts with latest available build scan. Useful to " +
      "restart the copying from last copied build scan.")
  private String startWithBuildId;

  @CommandLine.Option(names = "--failuresFile",
    paramLabel = "<failures.txt>",
    description = "File path to store ids of build scans which failed to be copied.",
    defaultValue = "failures.txt")
  private File failuresFile;

  @Override
  protected void execute() throws Exception {

    // A named file must contain non-blank text. Without the option, the key falls back to
    // SOURCE_ACCESS_KEY, which may be unset and then becomes an empty Optional in runCopy.
    if (sourceAccessKeyFile != null) {
      sourceAccessKeyFile = requireNotBlank(readText(sourceAccessKeyFile), "Access key file cannot be empty.");
    } else {
      sourceAccessKeyFile = System.getenv("SOURCE_ACCESS_KEY");
    }

    // The same rule applies to the destination key, with DESTINATION_ACCESS_KEY as the fallback.
    if (destinationAccessKeyFile != null) {
      destinationAccessKeyFile = requireNotBlank(readText(destinationAccessKeyFile), "Access key file cannot be empty.");
    } else {
      destinationAccessKeyFile = System.getenv("DESTINATION_ACCESS_KEY");
    }

    // An id that LongId.decode cannot decode ends the command here, before any client is created.
    if (startWithBuildId != null && LongId.decode(startWithBuildId, Function.identity()).isEmpty()) {
      throw ExitException.error(startWithBuildId + " is not a valid build scan identifier. Please check the provided id.");
    }

    // Equal thresholds pass. The defaults of 50 and 100 pass, while a resume value of 120 against
    // a backoff of 100 exits. The queue watcher repeats this rule, but this check reports it as a
    // command error.
    if (destinationQueueSizeResumeThreshold > destinationQueueSizeBackoffThreshold) {
      throw ExitException.error("Resume queue size cannot be larger than pause queue size");
    }

    runCopy();
  }

  private void runCopy() {
    // Operation.flatten defers this factory, so the clients and the copier are created only when
    // the operation runs through Concurrency.runBlocking.
    Concurrency.runBlocking(Operation.flatten(() -> {
      // A single HTTP client, with a 30-second read timeout, a 5-second connect timeout and 32
      // pooled connections, is passed to both the copier and the RPC client.
      HttpClient httpClient = HttpClient.of(spec -> spec
        .readTimeout(Duration.ofSeconds(30))
        .connectTimeout(Duration.ofSeconds(5))
        .poolSize(32));

      BuildScanCopier copyManager = new BuildScanCopier(
        httpClient,
        createRpcClient(httpClient),
        URI.create(sourceUrl),
        Optional.ofNullable(sourceAccessKeyFile),
        URI.create(destinationUrl),
        Optional.ofNullable(destinationAccessKeyFile),
        parallelUploads,
        destinationQueueSizeBackoffThreshold,
        destinationQueueSizeResumeThreshold,
        destinationQueuePollSeconds,
        terminal,
        failuresFile
      );

      return copyManager.copyBuildScans(
        Optional.ofNullable(startWithBuildId),
        Optional.ofNullable(copyScanDataSince).map(date -> date.atStartOfDay(ZoneId.of("UTC")).toInstant())
      );
    }));
  }

  static RpcHttpClient createRpcClient(HttpClient httpClient) throws Exception {
    return new RpcHttpClient(
      httpClient,
      RpcSerializer.INSTANCE,
      RpcListener.NOOP,
      UnpooledByteBufAllocator.DEFAULT,
      Duration.ofSeconds(30),
      Duration.ZERO,
      1024 * 1024 * 100,
      () -> {
        // build throws the checked SSLException, which cannot leave this lambda, so it is wrapped
        // in a RuntimeException.
        try {
          return SslContextBuilder.forClient().build();
        } catch (SSLException e) {
          throw new RuntimeException(e);
        }
      },
      "X-Rpc-Session-Token",
      Clock.systemDefaultZone()
    );
  }
}
