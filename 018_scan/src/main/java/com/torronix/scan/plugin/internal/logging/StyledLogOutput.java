/*
 * Writes plugin messages to Gradle's styled text output, reached entirely by reflection over
 * classes found through LoggingClasses. create looks up the StyledTextOutputFactory service from
 * the Gradle object and asks it for an output with BuildScanPlugin as the category. It also
 * prepares invokers for println and withStyle. log prints straight to that output. logStyled first
 * obtains a styled output through withStyle and then prints on it.
 */
package com.torronix.scan.plugin.internal.logging;

import com.torronix.scan.plugin.BuildScanPlugin;
import com.torronix.scan.plugin.internal.reflect.MethodInvoker;
import com.torronix.scan.plugin.internal.reflect.Reflect;
import com.torronix.scan.transport.serial.TypeFieldSpec;

import org.gradle.api.invocation.Gradle;
import org.gradle.api.logging.LogLevel;

/**
 * Log output that writes styled logging messages to Gradle's text output.
 */
public final class StyledLogOutput implements LogOutput {

    private final Class<?> styleType;
    private final Object output;
    private final MethodInvoker<?> printlnMethod;
    private final MethodInvoker<?> withStyleMethod;

    private StyledLogOutput(Class<?> styleType, Object output, MethodInvoker<?> printlnMethod, MethodInvoker<?> withStyleMethod) {
        this.styleType = styleType;
        this.output = output;
        this.printlnMethod = printlnMethod;
        this.withStyleMethod = withStyleMethod;
    }

    public static LogOutput create(LoggingClasses loggingClasses, Gradle gradle) {
        Class<?> styledTextType = loggingClasses.textClass("StyledTextOutput");
        // The nested enum is given in binary form with '$' because ClassLoader.loadClass expects
        // binary class names.
        Class<?> styleType = loggingClasses.textClass("StyledTextOutput$Style");
        Class<?> factoryType = loggingClasses.textClass("StyledTextOutputFactory");
        Object factory = TypeFieldSpec.requireService(gradle, factoryType);
        // Messages go out at LogLevel.QUIET, Gradle's level that still shows when the build runs
        // with --quiet.
        Object output = Reflect.methodInvoker(factoryType, "create", Object.class, Class.class, LogLevel.class).invoke(factory, BuildScanPlugin.class, LogLevel.QUIET);
        MethodInvoker<?> printlnMethod = Reflect.methodInvoker(styledTextType, "println", styledTextType, Object.class);
        MethodInvoker<?> withStyleMethod = Reflect.methodInvoker(styledTextType, "withStyle", styledTextType, styleType);
        return new StyledLogOutput(styleType, output, printlnMethod, withStyleMethod);
    }

    @Override
    public final void log(String message) {
        printlnMethod.invoke(output, message);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void logStyled(MessageType type, String message) {
        // MessageType is mapped to Gradle's Style enum by constant name, so each MessageType
        // constant needs a Style constant of the same name, or Enum.valueOf throws
        // IllegalArgumentException. The raw Class cast is needed because styleType is only known
        // as Class<?>.
        Object styledOutput = withStyleMethod.invoke(output, Enum.valueOf((Class) styleType, type.name()));
        printlnMethod.invoke(styledOutput, message);
    }

}
