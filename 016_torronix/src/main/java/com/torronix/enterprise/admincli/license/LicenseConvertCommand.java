/*
 * Converts license text from any readable format into the format named by --format. The format
 * name is resolved first, so an unknown name fails before any input is read. The license is then
 * read from a file or standard input, decoded, parsed into details, re-encoded by LicenseConverter
 * and written to a file or standard output. Argument errors raised by the license classes become
 * error exits that carry their message.
 */
package com.torronix.enterprise.admincli.license;

import com.torronix.enterprise.admincli.ExampleProvider;
import com.torronix.enterprise.cli.BaseEnterpriseCliCommand;
import com.torronix.enterprise.cli.ExitException;
import com.torronix.enterprise.license.file.LicenseConverter;
import com.torronix.enterprise.license.file.LicenseFormat;
import com.torronix.enterprise.license.file.LicenseReader;
import com.torronix.enterprise.license.model.LicenseFileDetails;

import java.util.Arrays;
import java.util.stream.Collectors;

import picocli.CommandLine;

@CommandLine.Command(name = "convert",
    description = "Reads a Develocity license in any format and writes back out it in a specified format",
    footer = {
        "",
        "@|bold JAR Examples:|@",
        "      ${COMMAND-FULL-NAME} ge.license -o ge_compact.license @|fg(yellow) -f|@ compact"
    },
    modelTransformer = LicenseConvertCommand.DockerExamples.class)
final class LicenseConvertCommand extends BaseEnterpriseCliCommand {

    // Built by the no-argument factory and used here only to read the license details, never to
    // verify them.
    private final LicenseReader licenseCodec = LicenseReader.create();

    @CommandLine.Parameters(index = "0", arity = "1", paramLabel = "<license-file>", description = "The license file to convert (use - to read from STDIN)")
    String licenseFile;

    @CommandLine.Option(names = {"-o", "--output"}, paramLabel = "<output-file>", defaultValue = "-", description = "Where to write the converted license file (use - to write to STDOUT). Defaults to STDOUT.")
    String outputFile;

    @CommandLine.Option(names = {"-f", "--format"}, paramLabel = "<format>", required = true, description = "Format to convert license to (formats: standard, compact).")
    String format;

    @Override
    protected void execute() throws Exception {
        // fromName gives an empty Optional for an unrecognised name. The error then lists every
        // LicenseFormat displayName joined with ", ", so with two formats a and b it ends with
        // "Supported formats are: a, b.".
        LicenseFormat newFormat = LicenseFormat.fromName(format)
            .orElseThrow(() -> {
                String supportedFormatsStr = Arrays.stream(LicenseFormat.values())
                    .map(f -> f.displayName).collect(Collectors.joining(", "));
                return ExitException.error("Unknown format '" + format + "'. Supported formats are: " + supportedFormatsStr + ".");
            });

        String originalLicenseStr = io.readInput(licenseFile);
        // A null result from readInput means no license text was obtained, and it is reported as
        // an error instead of reaching the decoder.
        if (originalLicenseStr == null) {
            throw ExitException.error("No license provided.");
        }

        // Only IllegalArgumentException is turned into an error exit; other exceptions from
        // decoding, conversion or writing propagate out of execute.
        try {
            var decodedLicense = LicenseReader.decode(originalLicenseStr);
            // The same text goes to both decode and read: the decoded form is what convert
            // re-encodes, and the parsed details are passed alongside it.
            LicenseFileDetails details = licenseCodec.read(originalLicenseStr);
            String newLicense = LicenseConverter.convert(decodedLicense, newFormat, details);
            io.writeOutput(outputFile, newLicense);
        } catch (IllegalArgumentException e) {
            throw ExitException.error(e.getMessage());
        }
    }

    // Supplies extra help-footer lines for running the command from a container image. It is
    // attached through the modelTransformer attribute, while the JAR example stays in the footer
    // attribute.
    static class DockerExamples extends ExampleProvider {

        @Override
        public String[] getExamples() {
            return new String[] {
                "",
                "@|bold Docker Examples:|@",
                "      docker run --rm -it \\",
                "        -v \"/somewhere:/home:rw\" \\",
                "        gradle/develocityctl \\",
                "        license convert develocity.license \\",
                "        @|fg(yellow) --format=|@compact \\",
                "        @|fg(yellow) --output=|@compact.license"
            };
        }
    }
}
