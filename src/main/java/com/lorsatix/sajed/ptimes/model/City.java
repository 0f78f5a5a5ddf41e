/*
 * Holds a city's location, time zone and prayer-calculation settings. It turns the method enums
 * and the DST flag into plain numbers through its getters and setters.
 */
package com.lorsatix.sajed.ptimes.model;

public class City {

	private String Name;
	private float Longitude;
	private float Latitude;
	/**
	 * The constructor does not set the elevation, so it stays 0 until setElivation is called.
	 */
	private float Elivation;
	private float TimeZoneShift;
	private float DST;
	private AsrMthd AsrMethod;
	private FajrMthd FajrMethod;
	
	public enum AsrMthd{STANDARD(0),
		                HANAFI  (1);
		
		private int value;
		
		private AsrMthd(int val) {
			value = val;
		}
		
		int getValue(){
			return this.value; 
		}
	}

	public enum FajrMthd{UOIS,
		                 NA,
		                 MWL,   // Muslim World League
		                 UQC,   // Um-Al-qura calendar   
		                 EGAS;  // Egyption Authority	
	}
	
	public City(String city, 
			float longitude, 
			float latitude, 
			float timeZoneShift,
			boolean isDST,
			AsrMthd asrMthd,
			FajrMthd fajrMthd) {
		setName(city);
		setLongitude(longitude);
		setLatitude(latitude);
		setTimeZoneShift(timeZoneShift);
		setDST(isDST);
		setAsrMethod(asrMthd);
		setFajrMethod(fajrMthd);
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public float getLongitude() {
		return Longitude;
	}

	public void setLongitude(float longitude) {
		Longitude = longitude;
	}

	public float getLatitude() {
		return Latitude;
	}

	public void setLatitude(float latitude) {
		Latitude = latitude;
	}

	public float getElivation() {
		return Elivation;
	}

	public void setElivation(float elivation) {
		Elivation = elivation;
	}

	public float getTimeZoneShift() {
		return TimeZoneShift;
	}

	public void setTimeZoneShift(float timeZoneShift) {
		TimeZoneShift = timeZoneShift;
	}

	public float getDST() {
		return DST;
	}

	/**
	 * The flag is stored as 1 for true and 0 for false.
	 */
	public void setDST(boolean dST) {
		DST = 0;
		
		if (dST) 
			DST = 1;
	}

	/**
	 * A null AsrMethod makes the switch throw NullPointerException; otherwise STANDARD gives 0 and
	 * HANAFI gives 1.
	 */
	public int getAsrMethod() {
		
		
		int mth = 0;
		
		
		switch (AsrMethod){
			case STANDARD: mth = 0;
				           break;
			case HANAFI  : mth = 1;
						   break;
		}         
		
		return mth;
	}

	public void setAsrMethod(AsrMthd asrMethod) {
		AsrMethod = asrMethod;
	}

	/**
	 * UOIS falls to the starting 0, so the codes run from 0 to 4 in declaration order; a null
	 * method throws NullPointerException in the switch.
	 */
	public int getFajrMethod() {
		
		int mth = 0; 
		
		switch (FajrMethod){
			case NA  : mth=1;
			           break;
			case MWL : mth=2;
			           break;
			case UQC : mth=3;
			           break;
			case EGAS: mth=4;
	                   break;
		}         

		return mth;
	}

	public void setFajrMethod(FajrMthd fajrMethod) {
		FajrMethod = fajrMethod;
	}
}
