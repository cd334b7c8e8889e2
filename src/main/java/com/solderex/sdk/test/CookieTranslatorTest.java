/*
 * Tests that CookieTranslator turns a CookieStore into one JavaScript `document.cookie = '...'`
 * assignment per line, using an in-test Cookie implementation. Each step adds a cookie to one
 * shared BasicCookieStore, translates the whole store again and checks the line count and exact
 * text. Together the steps check ordering, the secure flag, replacement of a matching cookie and
 * value encoding.
 */
package com.solderex.sdk.test;

import testsupport.base.SdkTestBase;
import com.solderex.sdk.util.DateParser;
import com.solderex.sdk.cookie.CookieTranslator;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

public class CookieTranslatorTest extends SdkTestBase {

	/**
	 * Cookie with only name, value, path, domain, expiry and secure set from the constructor;
	 * comment, ports, version and persistence are fixed.
	 */
	public class TestCookie implements Cookie {
		private String _name;
		private String _value;
		private String _path;
		private String _domain;
		private Date _expiration;
		private boolean _secure;

		public TestCookie(String name, String value, String path, String domain, Date expiration, boolean secure) {
			_name = name;
			_value = value;
			_path = path;
			_domain = domain;
			_expiration = expiration;
			_secure = secure;
		}

		@Override
		public String getComment() {
			return null;
		}

		@Override
		public String getCommentURL() {
			return null;
		}

		@Override
		public String getDomain() {
			return _domain;
		}

		@Override
		public Date getExpiryDate() {
			return _expiration;
		}

		@Override
		public String getName() {
			return _name;
		}

		@Override
		public String getPath() {
			return _path;
		}

		@Override
		public int[] getPorts() {
			return new int[0];
		}

		@Override
		public String getValue() {
			return _value;
		}

		@Override
		public int getVersion() {
			return 0;
		}

		@Override
		public boolean isExpired(Date d) {
			// A cookie counts as expired only strictly after its expiry instant, so a date equal
			// to the expiry is still live.
			return d.after(_expiration);
		}

		@Override
		public boolean isPersistent() {
			return false;
		}

		@Override
		public boolean isSecure() {
			return _secure;
		}
	}

	private static String[] splitLines(String s) {
		// CRLF is tried before the single characters so a Windows break is one separator, not two
		// with an empty line between; split also drops trailing empty strings, so a final newline
		// adds no element.
		return s.split("\r\n|\r|\n"); 
	}

	public void testCookieTranslator() {
		CookieStore cookieStore = new BasicCookieStore();
		try {
			// These dates lie far in the future, so none of the cookies counts as expired against
			// the current time.
			Date d1 = DateParser.parse("@datetime|Sun, 31 Oct 2094 19:20:00 GMT");
			Date d2 = DateParser.parse("@datetime|Tue, 30 Aug 2095 13:30:42 GMT");
			Date d3 = DateParser.parse("@datetime|Sun, 31 Oct 2094 19:25:00 GMT");

			cookieStore.addCookie(new TestCookie("foo", "v1", "/fooPath", "cookiehost.example", d1, false));
			String[] cookieLines = splitLines(CookieTranslator.translate(cookieStore));
			assertEquals(1, cookieLines.length);
			assertEquals("document.cookie = 'foo=v1; expires=31 Oct 2094 19:20:00 GMT; " +
					"path=/fooPath; domain=cookiehost.example'", cookieLines[0]);

			cookieStore.addCookie(new TestCookie("bar", "v2", "/", "bar.cookiehost.example", d2, true));
			cookieLines = splitLines(CookieTranslator.translate(cookieStore));
			assertEquals(2, cookieLines.length);
			assertEquals("document.cookie = 'foo=v1; expires=31 Oct 2094 19:20:00 GMT; " +
					"path=/fooPath; domain=cookiehost.example'", cookieLines[0]);
			assertEquals("document.cookie = 'bar=v2; expires=30 Aug 2095 13:30:42 GMT; " +
					"path=/; domain=bar.cookiehost.example; secure'", cookieLines[1]);

			// Same name, domain and path as the first cookie, so the count stays 2 and the
			// expected order puts the new foo after bar; the expected value v+3 shows the space is
			// encoded as a plus.
			cookieStore.addCookie(new TestCookie("foo", "v 3", "/fooPath", "cookiehost.example", d3, true));
			cookieLines = splitLines(CookieTranslator.translate(cookieStore));
			assertEquals(2, cookieLines.length);
			assertEquals("document.cookie = 'bar=v2; expires=30 Aug 2095 13:30:42 GMT; " +
					"path=/; domain=bar.cookiehost.example; secure'", cookieLines[0]);
			assertEquals("document.cookie = 'foo=v+3; expires=31 Oct 2094 19:25:00 GMT; " +
					"path=/fooPath; domain=cookiehost.example; secure'", cookieLines[1]);

		} catch (ParseException pe) {
			fail(pe.getMessage());

		} catch (UnsupportedEncodingException e) {
			fail(e.getMessage());
		}
	}
}
