/*
 * XStream fills description and weather from child elements with those names; AppContent maps its
 * info child to this type.
 */
package com.dorvarix.android.flip.sp.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

public class InfoItem {

	@XStreamAlias("description")
	private String description;
	
	@XStreamAlias("weather")
	private WeatherItem weather;
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public WeatherItem getWeather() {
		return weather;
	}
	public void setWeather(WeatherItem weather) {
		this.weather = weather;
	}
	
	
	
}
