package com.solderex.sdk.b.r;

import java.io.Serializable;
import java.util.Date;

/**
 * Stand-in for the solderex SiteLife SDK's comment model (the SDK is not served; its class and
 * member names are the ones the older app's code uses): the comment's key, its own reference,
 * its author, date, text, the abuse report state and the comment it replies to. Serializable, as
 * screens hand a comment to each other in their arguments.
 */
public class a_2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Key key;
    private final b_2 reference;
    private final Author author;
    private final Date createdAt;
    private final String text;
    private final com.solderex.sdk.b.m.a_2 abuse;
    private final b_2 inReplyTo;

    public a_2(String id, String authorName, Date createdAt, String text,
               com.solderex.sdk.b.m.a_2 abuse, b_2 inReplyTo) {
        this.key = new Key(id);
        this.reference = new b_2(id);
        this.author = new Author(authorName);
        this.createdAt = createdAt;
        this.text = text;
        this.abuse = abuse;
        this.inReplyTo = inReplyTo;
    }

    /** The comment's key. */
    public Key a() {
        return key;
    }

    /** The reference other comments use to reply to this one. */
    public b_2 b() {
        return reference;
    }

    /** The author. */
    public Author c() {
        return author;
    }

    /** When the comment was posted. */
    public Date d() {
        return createdAt;
    }

    /** The comment's text. */
    public String e() {
        return text;
    }

    /** The abuse report state of the comment for the signed-in user. */
    public com.solderex.sdk.b.m.a_2 n() {
        return abuse;
    }

    /** The comment this one replies to, or null. */
    public b_2 s() {
        return inReplyTo;
    }

    /** A comment key: travels in intents. */
    public static class Key implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String id;

        public Key(String id) {
            this.id = id;
        }

        /** The key's text. */
        public String a() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    /** The author of a comment. */
    public static class Author implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String displayName;

        public Author(String displayName) {
            this.displayName = displayName;
        }

        /** The author's display name. */
        public String E() {
            return displayName;
        }
    }
}
