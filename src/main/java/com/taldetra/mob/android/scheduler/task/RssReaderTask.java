package com.taldetra.mob.android.scheduler.task;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.taldetra.mob.android.scheduler.GenericRssParser;
import com.taldetra.mob.android.scheduler.Task;
import com.taldetra.mob.android.scheduler.TaskResult;
import com.taldetra.mob.android.scheduler.analytics.HttpUtils;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Reads an RSS feed and keeps the entries newer than the newest one of its previous run; a
 * subclass turns them into notification messages.
 */
public abstract class RssReaderTask implements Task {
	private static final String RSS_URL_KEY = "RssReaderTask.url";
	private static final String LAST_ID_KEY = ".lastId";

	/** The parser of the last run; its result holds the feed's title and link. */
	protected GenericRssParser myXMLHandler;
	/** The entries newer than the previous run's, newest first; null when the feed had no channel. */
	protected List<GenericRssParser.SingleResult> parsedResults;
	protected TaskResult res;

	/**
	 * Stores the address of the feed that the tasks read.
	 */
	public static void setRssUrl(Context context, String url) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(RSS_URL_KEY, url).commit();
	}

	public String getId() {
		return getClass().getSimpleName();
	}

	public TaskResult doWork(ContextWrapper context) {
		res = new TaskResult();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		HttpUtils.HttpUtilsResponse response = HttpUtils.http(context, pref.getString(RSS_URL_KEY, null), false);
		if (response.response == null) {
			res.status = TaskResult.STATUS_ERROR;
			return res;
		}
		myXMLHandler = new GenericRssParser();
		String lastId = pref.getString(getId() + LAST_ID_KEY, null);
		if (lastId != null) {
			GenericRssParser.SingleResult last = new GenericRssParser.SingleResult();
			last.id = lastId;
			myXMLHandler.setLastResult(last);
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new ByteArrayInputStream(response.response), myXMLHandler);
		} catch (SAXException e) {
			// The parser stops at the newest entry of the previous run; the entries before it are kept.
			Log.d("taldetra-scheduler", "rss parsing stopped: " + e.getMessage());
		} catch (Exception e) {
			Log.e("taldetra-scheduler", "rss parsing failed", e);
			res.status = TaskResult.STATUS_ERROR;
			return res;
		}
		parsedResults = myXMLHandler.getResult().items;
		if (parsedResults != null && !parsedResults.isEmpty()) {
			pref.edit().putString(getId() + LAST_ID_KEY, parsedResults.get(0).id).commit();
		}
		createNotificationMessages(context);
		return res;
	}

	/**
	 * The extras of the activity that a tap on the notification opens.
	 */
	public abstract Bundle getBundle(boolean isWebPage, String link, int entries);

	/**
	 * The activity that a tap on the notification opens.
	 */
	public abstract Class<?> getIntentClass();

	/**
	 * Adds to res the messages for parsedResults.
	 */
	public abstract void createNotificationMessages(ContextWrapper context);
}
