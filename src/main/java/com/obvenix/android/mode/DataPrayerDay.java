/*
 * Holds the texts for one novena day: intercession, reflection, article title, share text and
 * three act-of-reparation options.
 */
package com.obvenix.android.mode;

public class DataPrayerDay
{
	private String date="";
	private String intercession="";
	private String reflection="";
	/**
	 * Three slots, null until filled. AppData replaces this array with one of its own.
	 */
	private String[] actofreparation=new String[3];
	/**
	 * Null until set, unlike the empty-string defaults above.
	 */
	private String shareText;
	private String articleTitle;
	
	
	public String getDate()
	{
		return this.date;
	}
	public void setDate(String d)
	{
		this.date=d;
	}
	public String getIntercession() {
		return intercession;
	}
	public void setIntercession(String intercession) {
		this.intercession = intercession;
	}
	public String getReflection() {
		return reflection;
	}
	public void setReflection(String reflection) {
		this.reflection = reflection;
	}
	public String[] getActofreparation() {
		return actofreparation;
	}
	/**
	 * Keeps the array it is given, not a copy. AppData sets the array before filling it, and the
	 * strings still show up here because the reference is kept.
	 */
	public void setActofreparation(String[] actofreparation) {
		this.actofreparation = actofreparation;
	}
	public String getShareText() {
		return shareText;
	}
	public void setShareText(String shareText) {
		this.shareText = shareText;
	}
	public String getArticleTitle() {
		return articleTitle;
	}
	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}
	
}
