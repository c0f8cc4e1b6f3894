/*
 * Closes a build's scan file and publishes it to the scan server over HttpURLConnection. publish
 * decides whether to upload the file, keep it as the previous scan, or delete it. upload gzips the
 * file, asks TokenConnector for a token that carries the payload size, and hands the bytes to
 * ScanUploader. Both HTTP calls go through Http.post, which turns any answer other than 200 into
 * an IOException, and upload turns IOExceptions into a Left message.
 */
package com.torronix.scan.plugin.internal.events.store

import java.io.{ByteArrayOutputStream, File, IOException}
import java.net.{HttpURLConnection, URI, URL}
import java.nio.charset.StandardCharsets
import java.nio.file.{Files, StandardCopyOption}
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.zip.GZIPOutputStream

import com.torronix.develocity.agent.sbt.internal.AgentEnvironment
import com.torronix.develocity.agent.sbt.internal.buildscan.PublishListeners
import com.torronix.develocity.agent.sbt.internal.logging.UserLogger
import com.torronix.develocity.agent.sbt.internal.settings.BuildMetadata
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion
import com.torronix.scan.plugin.internal.agent.BuildAgent
import com.torronix.scan.plugin.internal.logging.InternalLogger
import com.torronix.scan.plugin.internal.publish.decision.{PublishDecision, PublishOptions, PublishRequest}
import com.torronix.scan.plugin.internal.server.connection.ConnectionSettings
import com.torronix.scan.plugin.internal.transport.BufferPool

/** Finishing a build's scan file, and publishing it to the scan server. */
object Scans {

  /** Waits for the worker to write every event it was given, then closes the scan file. */
  def finish(worker: ExecutorService, store: ScanFileStore): File = {
    // On a single-threaded executor, this empty task runs after everything queued before it.
    // Waiting for it means every earlier event has reached the store before the store closes.
    worker.submit(new Runnable { def run(): Unit = () }).get()
    store.close()
  }

  /** Where a scan that was not published is kept, for publishing later. */
  def previousScanFile(environment: AgentEnvironment): File = new File(environment.scanDataDirectory, "previous/scan.scan")

  /**
   * There are four endings: a suppressed scan is deleted; an unrequested scan, or one with no
   * server, is kept; an uploaded scan is deleted after success; and a failed upload is kept and
   * reported to the listeners.
   */
  def publish(
    agentVersion: BuildAgentToolVersion,
    handler: UserLogger,
    buildSession: String,
    scanFile: File,
    connection: ConnectionSettings,
    connector: TokenConnector,
    buildAgent: BuildAgent,
    bufferPool: BufferPool,
    uploader: ScanUploader,
    serverUrl: Option[URL],
    decision: PublishDecision,
    logger: InternalLogger,
    environment: AgentEnvironment,
    metadata: BuildMetadata,
    request: PublishRequest,
    options: PublishOptions,
    listeners: PublishListeners,
    failures: java.util.List[Throwable]
  ): Unit = {
    if (!decision.shouldPublish(request)) {
      // A scan that was only not asked for is kept for a later publish; a suppressed one is not.
      if (decision.isSuppressed) Files.deleteIfExists(scanFile.toPath) else keep(scanFile, environment)
    } else if (serverUrl.isEmpty) {
      // The file is kept so that a later publish of the previous scan can send it.
      handler.warn("The build scan was not published: no server is configured.")
      keep(scanFile, environment)
    } else {
      handler.lifecycle("Publishing build scan...")
      // buildSession travels in the token request as providedBuildId.
      upload(scanFile, agentVersion, buildSession, connection, connector, uploader, options) match {
        case Right(url) =>
          // The link is logged and passed to the listeners only after the local file is deleted.
          Files.deleteIfExists(scanFile.toPath)
          handler.lifecycle(url)
          listeners.published(url)
        case Left(message) =>
          // The file is moved to the previous-scan path before the listeners hear of the failure.
          keep(scanFile, environment)
          listeners.failed(message)
      }
    }
  }

  private def keep(scanFile: File, environment: AgentEnvironment): Unit = {
    val previous = previousScanFile(environment)
    Files.createDirectories(previous.toPath.getParent)
    // REPLACE_EXISTING keeps only the latest unpublished scan; any older kept scan is overwritten.
    Files.move(scanFile.toPath, previous.toPath, StandardCopyOption.REPLACE_EXISTING)
  }

  /** Asks the server for an upload token, then sends the scan; gives the scan's link or an error. */
  def upload(
    scanFile: File,
    agentVersion: BuildAgentToolVersion,
    buildSession: String,
    connection: ConnectionSettings,
    connector: TokenConnector,
    uploader: ScanUploader,
    options: PublishOptions
  ): Either[String, String] =
    try {
      // The whole file is read into memory and compressed before the token request, because the
      // server is told the compressed size.
      val payload = gzip(Files.readAllBytes(scanFile.toPath))
      val token = connector.requestToken(connection, agentVersion, buildSession, payload.length, options)
      uploader.upload(token, payload, options)
      Right(token.url)
    } catch {
      // Only IOExceptions become a Left, using the exception's toString when it has no message;
      // other exceptions propagate.
      case e: IOException => Left(Option(e.getMessage).getOrElse(e.toString))
    }

  private def gzip(bytes: Array[Byte]): Array[Byte] = {
    val out = new ByteArrayOutputStream()
    val gz = new GZIPOutputStream(out)
    gz.write(bytes)
    // Closing the gzip stream writes its trailer, so this must happen before the bytes are taken.
    gz.close()
    out.toByteArray
  }
}

/** The server's answer to a token request. */
final case class UploadToken(id: String, url: String, uploadUrl: String, uploadToken: String)

/** Requests the token for one upload: POST <server>/scans/publish/<tool>/<agentVersion>/token. */
final class TokenConnector(buildAgent: BuildAgent) {

  def requestToken(connection: ConnectionSettings, version: BuildAgentToolVersion, buildSession: String, payloadSize: Long, options: PublishOptions): UploadToken = {
    // A missing server becomes an IOException, which upload reports as a Left.
    val server = connection.getServerUri.getOrElse(throw new IOException("No server is configured"))
    val tool = version.toolType.displayName().toLowerCase
    // Resolved against the server address, which ServerAddress.parse ends with a slash. For
    // example, a display name of Sbt and agent version 1.2 give the relative path
    // scans/publish/sbt/1.2/token.
    val url = server.resolve(s"scans/publish/$tool/${version.agentVersion.asString()}/token").toURL
    // The access key and project id are added only when present.
    val fields = Seq(
      "buildToolType" -> tool,
      "buildToolVersion" -> version.toolVersion.asString(),
      "buildAgentVersion" -> version.agentVersion.asString(),
      "providedBuildId" -> buildSession
    ) ++ connection.getAccessKey.map("accessKey" -> _) ++ connection.getProjectIdentifier.id.map("projectId" -> _)
    // The JSON is assembled by hand: every value is escaped, and payloadSize is appended last as a
    // bare number. For example, fields a=x and b=y with size 10 give
    // {"a":"x","b":"y","payloadSize":10}.
    val body = fields.map { case (k, v) => s""""$k":"${Http.escape(v)}"""" }.mkString("{", ",", s""","payloadSize":$payloadSize}""")
    val response = Http.post(url, "application/json", Map.empty, body.getBytes(StandardCharsets.UTF_8), buildAgent, options)
    // If any of the four fields is missing from the response, the whole request fails with an
    // IOException.
    def field(name: String) = Http.jsonField(response, name).getOrElse(throw new IOException(s"Token response without $name"))
    UploadToken(field("id"), field("url"), field("uploadUrl"), field("uploadToken"))
  }
}

/** Sends the gzipped scan to the upload address the token named. */
final class ScanUploader(buildAgent: BuildAgent, bufferPool: BufferPool) {

  def upload(token: UploadToken, gzippedPayload: Array[Byte], options: PublishOptions): Unit = {
    // Both headers use unpadded Base64, and the token is encoded from its UTF-8 bytes.
    val encoder = Base64.getEncoder.withoutPadding()
    // The digest covers the gzipped bytes, the same bytes that are sent as the body.
    val sha512 = MessageDigest.getInstance("SHA-512").digest(gzippedPayload)
    Http.post(URI.create(token.uploadUrl).toURL, "application/octet-stream", Map(
      "Content-Encoding" -> "gzip",
      "X-Upload-Token" -> encoder.encodeToString(token.uploadToken.getBytes(StandardCharsets.UTF_8)),
      "X-Payload-Sha512" -> encoder.encodeToString(sha512)
    ), gzippedPayload, buildAgent, options)
  }
}

private[store] object Http {

  def post(url: URL, contentType: String, headers: Map[String, String], body: Array[Byte], agent: BuildAgent, options: PublishOptions): String = {
    val c = url.openConnection().asInstanceOf[HttpURLConnection]
    // The connect and read timeouts come from the publish options, for both the token call and the
    // upload.
    c.setConnectTimeout(options.connectTimeoutMillis)
    c.setReadTimeout(options.readTimeoutMillis)
    c.setRequestMethod("POST")
    c.setDoOutput(true)
    c.setRequestProperty("Content-Type", contentType)
    c.setRequestProperty("User-Agent", agent.userAgent)
    headers.foreach { case (k, v) => c.setRequestProperty(k, v) }
    // Fixed-length mode sends the Content-Length up front instead of buffering or chunking the
    // body.
    c.setFixedLengthStreamingMode(body.length)
    val out = c.getOutputStream
    try out.write(body) finally out.close()
    val status = c.getResponseCode
    // For status 400 and above, the error stream carries the body. It can be null, which gives
    // empty text.
    val stream = if (status >= 400) c.getErrorStream else c.getInputStream
    val text = if (stream == null) "" else try new String(readAll(stream), StandardCharsets.UTF_8) finally stream.close()
    // Any status other than 200, including other 2xx codes, is an error. The server's message
    // field is preferred over the raw body.
    if (status != 200) throw new IOException(s"$url answered $status ${jsonField(text, "message").getOrElse(text)}".trim)
    text
  }

  private def readAll(in: java.io.InputStream): Array[Byte] = {
    val out = new ByteArrayOutputStream()
    val buf = new Array[Byte](8192)
    // read returns -1 at the end of the stream, which ends the loop.
    var n = in.read(buf)
    while (n >= 0) { out.write(buf, 0, n); n = in.read(buf) }
    out.toByteArray
  }

  /**
   * A regex lookup rather than a parser. It takes the first occurrence of the quoted name followed
   * by a colon and a string value that may contain backslash escapes, wherever it appears. It then
   * unescapes only the escaped slash, quote and backslash. A number or nested value under that
   * name does not match and gives None.
   */
  def jsonField(json: String, name: String): Option[String] =
    ("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").r.findFirstMatchIn(json).map(_.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\"))

  def escape(s: String): String = s.flatMap {
    case '"'  => "\\\""
    case '\\' => "\\\\"
    case c if c < ' ' => f"\\u${c.toInt}%04x"
    case c => c.toString
  }
}
