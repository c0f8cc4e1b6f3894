package com.torronix.ratpack.template;

import com.fizzed.rocker.RockerModel;
import com.fizzed.rocker.runtime.DefaultRockerTemplate;
import com.fizzed.rocker.runtime.Raw;
import com.google.common.escape.Escaper;
import com.google.common.escape.Escapers;

import java.io.IOException;
import java.util.Locale;

import ratpack.exec.Execution;

import com.torronix.ratpack.apppath.AppPath;
import com.torronix.ratpack.asset.AssetManifest;
import com.torronix.ratpack.binding.CsrfMitigation;

/**
 * Base for templates in which unchecked raw output is disabled, so unescaped text can enter a page
 * only through rawHtml or jsLiteral.
 */
public abstract class HtmlTemplate extends DefaultRockerTemplate {
    public HtmlTemplate(RockerModel model) {
        super(model);
    }

    // Escapes the characters that are unsafe inside a JavaScript literal embedded into HTML
    private static final Escaper JS_ESCAPER = Escapers.builder()
        .addEscape('&', "\\u0026")
        .addEscape('<', "\\u003c")
        .addEscape('>', "\\u003e")
        .addEscape('"', "\\u0022")
        .addEscape('\'', "\\u0027")
        .addEscape('\\', "\\u005c")
        .build();

    /**
     * Escapes the given argument as if it were a string literal, then indicates it is safe to render to HTML.
     *
     * This method does not add quotes around the argument.
     *
     * It is analogous to "data-thingy" = "${jsLiteral(foo)}"
     *
     * @param javascriptLiteral some object to embed into an HTML document for use by Javascript.
     * @return a safe-to-emit-to-HTML representation of the object.
     * @throws IOException
     */
    public Raw jsLiteral(Object javascriptLiteral) throws IOException {
        return super.raw(JS_ESCAPER.escape(javascriptLiteral.toString()));
    }

    /**
     * Labels the given EncodedHtml as HTML-safe by our usual means.
     * This is roughly drop-in for raw, except it asserts that the argument has been encoded appropriately.
     */
    public Raw rawHtml(EncodedHtml encodedHtml) throws IOException {
        // Calls super.raw directly because the overridden raw methods throw.
        return super.raw(encodedHtml.value);
    }

    /**
     * A convenience wrapper around {@link EncodedHtml#unsafeOf(String)}
     */
    public EncodedHtml markSafe(String encodedHtml) {
        return EncodedHtml.unsafeOf(encodedHtml);
    }

    /**
     * Turns an asset path (without an asset revision arg) into a URL to that asset as of the current request.
     *
     * In other words, this is the path to the asset that would be used if a UI link to the desired asset were to be
     * returned as this request.
     *
     * @param path the path of some unhashed asset
     * @return a safe path to the current version of the asset
     */
    public String assetUrl(String path) {
        return AssetManifest.currentRequestPath(path);
    }

    /**
     * Renders the given string, treating it as a path to some resource on the application's mount point.
     *
     * @param path the path to some resource on the application's mount point
     * @return a URI to the given resource
     */
    public String appPath(String path) {
        // Must run inside a Ratpack execution that has an AppPath in its registry;
        // Execution.current() fails on other threads.
        return Execution.current().get(AppPath.class).resolvePath(path);
    }

    /**
     * Converts the current CSRF mitigation token into a form element that can be added on-page
     *
     * @return a CSRF-safe representation of the current stateless CSRF mitigation token
     */
    public EncodedHtml csrfTokenHtml() {
        return CsrfMitigation.csrfHiddenInput();
    }

    /**
     * @return the current CSRF token for the request that spawned this page
     */
    public String csrfToken() {
        return CsrfMitigation.csrfToken();
    }

    /**
     * @return the name of the CSRF param the server is expecting
     */
    public String csrfParamName() {
        // This name is hard-coded here, so it must stay in step with the parameter name under
        // which the token is checked.
        return "_csrf_mitigation";
    }

    /**
     * Lowercases the given string per Java String.toLowerCase and {@link Locale#ROOT}.
     *
     * @param string a pretty normal string
     * @return a lowercased value
     */
    public String lowerCase(String string) {
        // Locale.ROOT keeps the result independent of the default locale, which avoids
        // locale-specific mappings such as the Turkish dotless i.
        return string.toLowerCase(Locale.ROOT);
    }

    // Unchecked raw output is not supported; use rawHtml or jsLiteral instead
    @Deprecated
    @Override
    public Raw raw(Object obj) {
        throw new UnsupportedOperationException();
    }

    // Unchecked raw output is not supported; use rawHtml or jsLiteral instead
    @Deprecated
    @Override
    public Raw raw(String s) {
        throw new UnsupportedOperationException();
    }
}
