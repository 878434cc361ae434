/*
 * Three string values read from the imageurl, humidity and temperature elements. Nothing here
 * parses them, so any numeric readings stay as text.
 */
package com.dorvarix.android.flip.sp.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

public class WeatherItem {

	@XStreamAlias("imageurl")
	private String imageurl;
	
	@XStreamAlias("humidity")
	private String humidity;
	
	@XStreamAlias("temperature")
	private String temperature;
	
	public String getImageurl() {
		return imageurl;
	}

	public String getHumidity() {
		return humidity;
	}

	public String getTemperature() {
		return temperature;
	}

}
