/*
 * Stand-in for the WebView's renderer, for the app run under Robolectric (test class path only).
 * It extends Robolectric's ShadowWebView so that the app's own code gets real answers from the page
 * it loaded: a load is kept in the history and ends in the WebViewClient's onPageStarted and
 * onPageFinished, as on a device; the title is the page's <title>; a script that sets
 * window.location.hash only changes the current URL's fragment; findAll counts the matches in the
 * page's text; savePicture and restorePicture keep the page and its scroll position in a file.
 * followLink and longPress do what the renderer does when a link in the page is tapped or pressed.
 */
package com.telladex.lite.pfsrd.host;

import android.os.Bundle;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@Implements(WebView.class)
public class RendererWebView extends ShadowWebView {

	private static final Pattern HASH = Pattern.compile("javascript:window\\.location\\.hash=\"(.*)\";?");
	private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	@RealObject
	private WebView webView;
	private String page = "";

	@Implementation
	@Override
	protected void loadUrl(String url) {
		Matcher hash = HASH.matcher(url);
		if (hash.matches()) {
			String current = getUrl().split("#")[0] + "#" + hash.group(1);
			List<String> history = ReflectionHelpers.getField(this, "history");
			history.set(ReflectionHelpers.getField(this, "historyIndex"), current);
			ReflectionHelpers.setField(ShadowWebView.class, this, "originalUrl", current);
			return;
		}
		// Any other javascript: URL is treated here as a page: it enters history and reads no
		// file, leaving an empty page. A real WebView runs the script and keeps its page.
		pushEntryToHistory(url);
		load(url);
	}

	@Implementation
	@Override
	protected void goBack() {
		if (canGoBack()) {
			super.goBack();
			load(getUrl());
		}
	}

	private void load(String url) {
		page = read(new File(url.replaceFirst("^file://", "").split("#")[0]));
		performSuccessfulPageLoadClientCallbacks();
		super.loadUrl(url);
	}

	@Implementation
	@Override
	protected String getTitle() {
		Matcher title = TITLE.matcher(page);
		return title.find() ? title.group(1).trim() : super.getTitle();
	}

	@Implementation
	protected int findAll(String find) {
		// Markup is cut out, but entities stay as written and script or style text is counted,
		// unlike the renderer's visible text. Matches are counted without overlap.
		String text = page.replaceAll("(?s)<title>.*?</title>|<[^>]*>", " ").toLowerCase(Locale.ROOT);
		String word = find.toLowerCase(Locale.ROOT);
		int count = 0;
		for (int i = text.indexOf(word); i >= 0 && !word.isEmpty(); i = text.indexOf(word, i + word.length()))
			count++;
		return count;
	}

	@Implementation
	protected boolean savePicture(Bundle b, File dest) {
		try {
			Files.write(dest.toPath(), page.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			return false;
		}
		b.putInt("scrollX", webView.getScrollX());
		b.putInt("scrollY", webView.getScrollY());
		b.putFloat("scale", 1f);
		b.putFloat("textwrapScale", 1f);
		b.putBoolean("overview", false);
		return true;
	}

	@Implementation
	protected boolean restorePicture(Bundle b, File src) {
		if (src == null || !src.isFile())
			return false;
		page = read(src);
		webView.scrollTo(b.getInt("scrollX"), b.getInt("scrollY"));
		return true;
	}

	/** A tap on a link in the page: the app's WebViewClient may take it, else the page loads. */
	public void followLink(String url) {
		if (!getWebViewClient().shouldOverrideUrlLoading(webView, url))
			loadUrl(url);
	}

	/** A long press in the page: the renderer reports what is under it, then hands the press to the view. */
	public boolean longPress(int type, String extra) {
		setHitTestResult(createHitTestResult(type, extra));
		return getOnLongClickListener().onLongClick(webView);
	}

	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}
