package com.landeza.wholefoodsmarket.application.model;

import java.io.Serializable;

public class WFMTweetOfTheDay implements Serializable {

	/**
	 * Uses the same serialVersionUID as WFMRecipe; the two are different classes, so this causes
	 * no conflict.
	 */
	private static final long serialVersionUID = 6310640779687082782L;
	
	/**
	 * All fields are strings and stay null until their setters are called.
	 */
	private String tweetText;
	
	/**
	 * The date is a raw string, with no format enforced here.
	 */
	private String tweetDate;
	
	private String imageUrl;
	
	private String recipeId;
	
	private String twitterID;
	
	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @return the recipeId
	 */
	public String getRecipeId() {
		return recipeId;
	}

	/**
	 * @return the tweetDate
	 */
	public String getTweetDate() {
		return tweetDate;
	}

	/**
	 * @return the tweetText
	 */
	public String getTweetText() {
		return tweetText;
	}

	/**
	 * @return the twitterID
	 */
	public String getTwitterID() {
		return twitterID;
	}

	/**
	 * @param imageUrl the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @param recipeId the recipeId to set
	 */
	public void setRecipeId(String recipeId) {
		this.recipeId = recipeId;
	}

	/**
	 * @param tweetDate the tweetDate to set
	 */
	public void setTweetDate(String tweetDate) {
		this.tweetDate = tweetDate;
	}

	/**
	 * @param tweetText the tweetText to set
	 */
	public void setTweetText(String tweetText) {
		this.tweetText = tweetText;
	}

	/**
	 * @param twitterID the twitterID to set
	 */
	public void setTwitterID(String twitterID) {
		this.twitterID = twitterID;
	}



}
