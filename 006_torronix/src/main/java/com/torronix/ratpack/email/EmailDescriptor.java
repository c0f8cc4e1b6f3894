package com.torronix.ratpack.email;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Description of one email. Instances come only from the static factories, and every factory sets
 * Reply-To equal to the sender address.
 */
public final class EmailDescriptor {

    /**
     * createWithStatus uses this display name; every other factory uses INC_FROM_NAME.
     */
    private static final String ENTERPRISE_FROM_NAME = "Gradle Enterprise";
    private static final String INC_FROM_NAME = "Example Company";
    private static final String NO_REPLY_EMAIL = "no-reply@mailer.example";

    public final String fromName;
    public final String fromEmail;
    public final String replyToEmail;
    public final List<String> toEmails;
    /**
     * Null except when built by createWithBcc.
     */
    public final String bccEmail;
    public final String subject;
    public final EmailBody body;

    private EmailDescriptor(String fromName,
                            String fromEmail,
                            String replyToEmail,
                            List<String> toEmail,
                            String bccEmail,
                            String subject,
                            EmailBody body) {
        this.fromName = fromName;
        this.fromEmail = fromEmail;
        this.replyToEmail = replyToEmail;
        this.toEmails = toEmail;
        this.bccEmail = bccEmail;
        this.subject = subject;
        this.body = body;
    }

    /**
     * Create a new email descriptor for a Gradle Enterprise user email.
     * <p>
     * {@code status} is added to the subject prefix.
     *
     * @param toEmail   "to" email address
     * @param fromEmail "from" email address
     * @param status    email status
     * @param subject   email subject
     * @param body      email body
     * @return new {@link EmailDescriptor} instance
     */
    public static EmailDescriptor createWithStatus(String status, String subject, String fromEmail, String toEmail, EmailBody body) {
        // The status sits inside the bracketed prefix, followed by "] " and then the subject, e.g.
        // status "OK" and subject "Hi" end as ", OK] Hi".
        String subjectPrefix = "[Gradle Enterprise, " + status + "] ";
        return new EmailDescriptor(ENTERPRISE_FROM_NAME, fromEmail, fromEmail, ImmutableList.of(toEmail), null, subjectPrefix + subject, body);
    }

    /**
     * Create a new email descriptor with an html and a text body.
     * Sent from (and replies go to) NO_REPLY_EMAIL.
     *
     * @param toEmail  "to" email
     * @param subject  email subject
     * @param htmlBody html email body
     * @param textBody text email body
     * @return new {@link EmailDescriptor} instance
     */
    public static EmailDescriptor createWithHtmlAndText(String subject, String toEmail, String htmlBody, String textBody) {
        EmailBody body = new EmailBody(htmlBody, textBody);
        return createForRecipient(subject, toEmail, body);
    }

    /**
     * Create a new email descriptor for a single recipient.
     * Sent from (and replies go to) NO_REPLY_EMAIL.
     *
     * @param toEmail "to" email
     * @param subject email subject
     * @param body    email body
     * @return new {@link EmailDescriptor} instance
     */
    public static EmailDescriptor createForRecipient(String subject, String toEmail, EmailBody body) {
        // ImmutableList.of rejects a null address with a NullPointerException.
        return createWithRecipients(subject, NO_REPLY_EMAIL, ImmutableList.of(toEmail), body);
    }

    /**
     * Create a new email descriptor with an html and a text body.
     *
     * @param toEmail   "to" email
     * @param fromEmail "from" email
     * @param subject   email subject
     * @param htmlBody  html email body
     * @param textBody  text email body
     * @return new {@link EmailDescriptor} instance
     */
    public static EmailDescriptor createFromWithHtmlAndText(String subject, String fromEmail, String toEmail, String htmlBody, String textBody) {
        return createWithRecipients(subject, fromEmail, ImmutableList.of(toEmail), new EmailBody(htmlBody, textBody));
    }

    /**
     * Create a new email descriptor for the given recipients.
     *
     * @param toEmail   "to" email
     * @param fromEmail from email
     * @param subject   email subject
     * @param body      email body
     * @return new {@link EmailDescriptor} instance
     */
    public static EmailDescriptor createWithRecipients(String subject, String fromEmail, List<String> toEmail, EmailBody body) {
        // toEmail is stored as given; a null or empty list is not checked here.
        return new EmailDescriptor(INC_FROM_NAME, fromEmail, fromEmail, toEmail, null, subject, body);
    }

    /**
     * Create a new email descriptor with a bcc recipient.
     * Sent from (and replies go to) NO_REPLY_EMAIL.
     *
     * @param toEmail   "to" email
     * @param htmlBody  html email body
     * @param textBody  text email body
     * @param bccEmail  "bcc" email
     * @param subject   email subject
     * @return new {@link EmailDescriptor} instance
     */
    public static EmailDescriptor createWithBcc(String subject, String toEmail, String htmlBody, String textBody, String bccEmail) {
        // The only factory that sets a bcc address.
        return new EmailDescriptor(INC_FROM_NAME, NO_REPLY_EMAIL, NO_REPLY_EMAIL, ImmutableList.of(toEmail), bccEmail, subject, new EmailBody(htmlBody, textBody));
    }

    /**
     * Delegates so %s formatting of a descriptor, as in Mandrill failure messages, also leaves the
     * body out.
     */
    @Override
    public String toString() {
        return describe();
    }

    /**
     * Used by the send log line and by Mandrill error messages.
     */
    String describe() {
        // The body is not included
        return "EmailDescriptor{" +
            "fromName='" + fromName + '\'' +
            ", fromEmail='" + fromEmail + '\'' +
            ", replyToEmail='" + replyToEmail + '\'' +
            ", toEmail='" + toEmails + '\'' +
            ", bccEmail='" + bccEmail + '\'' +
            ", subject='" + subject + '\'' +
            '}';
    }
}
