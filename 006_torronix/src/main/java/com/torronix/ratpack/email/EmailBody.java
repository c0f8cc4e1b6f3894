package com.torronix.ratpack.email;

/**
 * The content of an email, as HTML and as plain text.
 */
public final class EmailBody {

    public final String html;
    public final String text;

    public EmailBody(String html, String text) {
        this.html = html;
        this.text = text;
    }
}
