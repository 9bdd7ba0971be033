package ru.alleno.httpClient;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * Cookie store that keeps nothing: added cookies are dropped, getCookies always returns a new
 * empty list, and clearExpired always reports true.
 */
class DisabledCookieStorage implements CookieStore {

	@Override
	public void addCookie(Cookie cookie) {

	}

	@Override
	public List<Cookie> getCookies() {
		return new LinkedList<Cookie>();
	}

	@Override
	public boolean clearExpired(Date date) {
		return true;
	}

	@Override
	public void clear() {

	}
}
