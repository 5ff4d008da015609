/*
 * Holds one item of a query reply as plain text. Every field starts null and is set only when
 * FfQuery's parser finds that field in the item. Values such as a start time "09:00" or a latitude
 * "24.1" stay strings exactly as sent, so any caller that needs a number or a time must parse it
 * itself and handle null.
 */
package com.meldaria.freshfields;

/**
 * One item of a fresh_fields_web reply, as FfQuery fills it. A field the reply leaves out stays null.
 */
public class TextContent {
	private String id;
	private String name;
	/**
	 * startTime and endTime hold the reply's text unparsed.
	 */
	private String startTime;
	private String endTime;
	/**
	 * thumbnail, thumbnail_2 and thumbnail_3 are set independently, so any of them can be null
	 * while the others are set; a reply may give only thumbnail_2, for example.
	 */
	private String thumbnail;
	private String thumbnail_2;
	private String thumbnail_3;
	private String description;
	private String title;
	private String result;
	/**
	 * media, media_2 and media_3 are likewise separate fields, each null when its element is
	 * absent.
	 */
	private String media;
	private String media_2;
	private String media_3;
	/**
	 * longitude and latitude are kept as text, for example "121.2" and "24.1".
	 */
	private String longitude;
	private String latitude;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getThumbnail_2() {
		return thumbnail_2;
	}

	public void setThumbnail_2(String thumbnail_2) {
		this.thumbnail_2 = thumbnail_2;
	}

	public String getThumbnail_3() {
		return thumbnail_3;
	}

	public void setThumbnail_3(String thumbnail_3) {
		this.thumbnail_3 = thumbnail_3;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public String getMedia_2() {
		return media_2;
	}

	public void setMedia_2(String media_2) {
		this.media_2 = media_2;
	}

	public String getMedia_3() {
		return media_3;
	}

	public void setMedia_3(String media_3) {
		this.media_3 = media_3;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
