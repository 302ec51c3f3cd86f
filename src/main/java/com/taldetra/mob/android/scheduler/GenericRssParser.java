/*
 * Collects an RSS feed from SAX callbacks into a Result holding the channel title and first
 * channel link, plus one SingleResult per item. startElement opens the channel or item context and
 * clears the text buffer for the tracked element names; characters fills that buffer only while a
 * context is open; endElement copies the buffer into the current item or channel and appends each
 * finished item to the shared list. If setLastResult was called, parsing stops with a SAXException
 * at the first item whose id matches, so the caller must catch it and still read getResult for the
 * items gathered before it.
 */
package com.taldetra.mob.android.scheduler;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GenericRssParser extends DefaultHandler  {

	
	/**
	 * Shared by all instances; every constructor call sets its zone to GMT before any pubDate is
	 * parsed.
	 */
	public static final SimpleDateFormat httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
	
	static HashSet<String> textElement = new HashSet<String>();
	static {
		textElement.add("id");
		textElement.add("guid");
		textElement.add("title");
		textElement.add("description");
		textElement.add("link");
		textElement.add("pubDate");
	}
	
	public static class SingleResult {
		public String title;
		public String link;
		public String id;
		public long pubDate;
		public String description;
	}
	
	public static class Result {
		public List<SingleResult> items;
		public String link;
		public String title;
	}

	boolean itemContext = false;
	boolean channelContext = false;
	
	
	public GenericRssParser(){
		httpDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
    StringBuilder currentValue = new StringBuilder(200);
    List<SingleResult> results = new ArrayList<SingleResult>();
    SingleResult currentItem;
    Result result = new Result();

	public void startElement(String uri,String localName, String name, Attributes attributes) {
		if(localName.equalsIgnoreCase("channel")){
			// Result.items points at the same list that endElement fills, so items added later
			// show up in the returned Result.
			result = new Result();
			itemContext = false;
			channelContext = true;
			result.items = results;
		} else if(localName.equals("item")) {
			itemContext = true;
			channelContext = false;
			currentItem = new SingleResult();
		} else if(textElement.contains(localName)) {
			currentValue = new StringBuilder();
		}
	}
	
	
	SingleResult lastResult;

	
    public void endElement(String uri, String localName, String name) throws SAXException {
    	if (itemContext) {
    		if (localName.equals("guid")) {
    			currentItem.id = currentValue.toString().trim();
    		}else if (localName.equals("title")) {
    			currentItem.title = currentValue.toString();
    		}else if (localName.equals("description")) {
    			currentItem.description = currentValue.toString();
    		}else if (localName.equals("link")) {
    			currentItem.link = currentValue.toString();
    		}else if (localName.equals("pubDate")) {
    			try {
				currentItem.pubDate = httpDateFormat.parse(currentValue.toString().trim()).getTime();
				} catch (ParseException e) {
					//nothing to do here... date is already set to 0!!!
				} 
    		}else if (localName.equals("item")) {
    			// Without a usable guid, the id becomes pubDate followed by link as text, so
    			// pubDate 1000 and link "a" give "1000a". The id is set here, before the stop
    			// check compares it.
    			if (currentItem.id==null || "".equals(currentItem.id.trim()))
    				currentItem.id=currentItem.pubDate+currentItem.link;//fall back in case guid is missing
    			stopParsingIfItIsNeeded();
    			Log.d("", "== adding item : "+currentItem.id+"@"+currentItem.pubDate+" - "+currentItem.link);
    			results.add(currentItem);
    			itemContext = false;
    		}
    	} else if (channelContext){
			if (localName.equals("title")) {
    			result.title = currentValue.toString();
    		} else if(localName.equals("link")) {
    			if (result.link==null)
    				result.link=currentValue.toString();
    		} else if (localName.equals("channel")) {
    			channelContext = false;
    		}
    	}
    }
	
	public void characters(char ch[], int start, int length) {
        if (itemContext || channelContext){
            for (int i = start; i < start + length; i++) {
                currentValue.append(ch[i]);
            }
        }
    }
	
	public void setLastResult(SingleResult r){
		lastResult = r;
	}
	
	public void stopParsingIfItIsNeeded() throws SAXException{
		if (lastResult!=null) {
			// The matching item itself is not added, because the throw happens before results.add.
			if (currentItem.id.equals(lastResult.id)) {
				throw new SAXException("\nFrom now on we already have all the items...");
			}
		}
	}
	
	public Result getResult() {
		return result;
	}
}
