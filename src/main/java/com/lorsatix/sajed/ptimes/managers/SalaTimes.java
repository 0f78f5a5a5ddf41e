package com.lorsatix.sajed.ptimes.managers;

import android.util.Log;

import com.lorsatix.sajed.ptimes.data.AppDataManager;
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import java.util.Calendar;

/**
 * Computes one day's prayer times as decimal hours in local clock time, e.g. 13.5 means 13:30;
 * everything is computed in the constructor.
 */
public class SalaTimes {
	
		/**
		 * Twilight angles indexed by mFajrMethod (0 to 4), so the method value must stay inside
		 * this range or the lookup throws.
		 */
		private float fAngle[] = {(float) -18.0, (float) -15.0, (float) -18.0, (float) -18.5, (float) -19.5};
		/**
		 * Index 3 is unused at 0.0 because method 3 adds fixed hours to maghreb in calculateIshaa.
		 */
		private float iAngle[] = {(float) -18.0, (float) -15.0, (float) -17.0, (float) 0.0, (float) -17.5};

		private float mAngle; // Angle for maghreb..
       
		private int dst; // Day light saving time
       
		private double mLatitude;
		private double mLongitude;
		private int    mAsrMethod;
		private double  mTimeZoneShift;
       
		int mFajrMethod;
		private int mazhb;
		private double mDec, mAlpha, mJulian;
		private Calendar mDate;
		private double fajr, dohr, asr, maghreb, shoruq, ishaa, midnight,third4,third5;
		
	    //*****                    *****
	    //***** Methods set starts *****
	    
		//Horizontal shadow angle
	    // The shadow out of parallel beam
	    private double AR(double angle, double declination){
	    	double ar;
	    	ar = (Math.sin(angle*Math.PI/180.0) - Math.sin(declination*Math.PI/180.0) * Math.sin(mLatitude*Math.PI/180.0))/ (Math.cos(declination*Math.PI/180.0) * Math.cos(mLatitude*Math.PI/180.0));
	    	// acos yields NaN when its argument leaves [-1, 1], as at high latitudes where the sun
	    	// never reaches the angle, and NaN then spreads to that time.
	    	ar = Math.acos(ar)*180.0/Math.PI;
	    	if(ar<=-100.0) ar = Math.abs(ar);
	    	return ar;
	    }
	    
		/**
		 * Must run before calculateTimes, because it fills mJulian, mAlpha, mDec and mazhb that
		 * every formula reads.
		 */
		private void calculateNoon(Calendar calendar) {
		        //Defult...
				mAngle = -0.8333f; // Apparent angle 
		        //Setting Asr method...
				mazhb=mAsrMethod+1;
				
		         //Julian date.
		        int sYr = calendar.get(Calendar.YEAR);
		        int sMon = calendar.get(Calendar.MONTH) + 1;
		        int sDy = calendar.get(Calendar.DAY_OF_MONTH);
		        
		                Log.v("Times",  " Y:"+sYr
		                			  +" M:"+sMon
		                			  +" D:"+sDy);
		         // Days counted from the J2000 epoch as a fractional day number; the .5 offset
		         // places it at midnight.
		         mJulian=367 * sYr - Math.floor((sYr + Math.floor((sMon + 9) / 12.0)) * 1.75) + Math.floor(sMon / 9.0 * 275) + sDy - 730531.5;
		         //Sun mean position and longitude and anomaly...
		        double L = (280.461 + 0.9856474 * mJulian) % 360;
		        double g = (357.528 + 0.9856003 * mJulian) % 360;
		        double lamda = L + 1.915 * Math.sin(g * Math.PI / 180) + 0.020 * Math.sin(2 * g * Math.PI / 180);
		        double   ep = 23.439 - 0.0000004 * mJulian;
		        mAlpha = Math.atan(Math.cos(ep * Math.PI / 180) * Math.tan(lamda * Math.PI / 180)) * 180 / Math.PI;
		        // atan returns -90 to 90, so negatives are moved into 0 to 360 before the quadrant
		        // fix below.
		        if (mAlpha < 0) mAlpha+= 360;

		        //Declination(degree)
		        mDec=Math.asin(Math.sin(ep*Math.PI/180)*Math.sin(lamda*Math.PI/180))*180.0/Math.PI;
		       //Alignment due to the sun enters a new quadrant...
		        mAlpha = mAlpha + Math.floor(lamda/90.0) * 90.0 - Math.floor(mAlpha/90.0) * 90.0;
		     }
		    //===============================================
		 
		    //===========calculate the times=================
		    //Calculate Prayer Times..
		    private void calculateTimes()
		    {
		    	// The Hijri month is taken from the date passed to the constructor.
		    	UmmalquraCalendar hijriCalendar = new UmmalquraCalendar();
		    	hijriCalendar.setTime(mDate.getTime());
		    	
		        //Dohr
		    	dohr=calculateDohr();
		        //Asr
		    	asr=calculateAsr(); 
		        //Fajr
		    	fajr=calculateFajr();
		        //Maghreb
		    	maghreb=calculateMaghreb();
		        //Shoruq
		    	shoruq = calculateShorouq();
		        //Ishaa
		    	ishaa = calculateIshaa(maghreb,hijriCalendar.get(UmmalquraCalendar.MONTH)==8);
		        
		    	// Cal midnight, third 4, and 5... 
		    	double halfNight = (fajr+(24-ishaa))/2;
		    	midnight = ishaa + halfNight;
		    	
		    	// roll the half night to 12 O'Clock
		    	if (midnight>24) 
		    		midnight=midnight-24;
		    	
		    	// A third of the half night, so a sixth of the night, added once and twice after midnight.
		    	double sixthOfNight = halfNight/3;
		    	
		    	third4 = midnight + sixthOfNight;
		    	// roll the half night to 12 O'Clock
		    	if (third4>24) 
		    		third4=third4-24;

		    	third5 = midnight + (sixthOfNight*2);
		    	// roll the half night to 12 O'Clock
		    	if (third5>24) 
		    		third5=third5-24;

		     }
		     //===============================================    


		     
		    //**** Methods set ends ******
		    //****                 *****

		     
		    //**** Prayer times formula %%%%
		    //****                   %%%%
		     
		     //=======calculate Dohr(Noon)======
		     private double calculateDohr()
		     {    
		        //Time zone....
		    	double tz = mTimeZoneShift + dst;
		        
		        Log.v(">>SalaTimes<<",  ">> >> >>TimeZone="+ tz);
		         
		        double L = (100.460 + 0.985647352 * mJulian) % 360;
		        
		        double eq;
		        
		        
		        // The shadow decreases gradually until it reaches the shortest length for 
		        // the day (at the shadow angle 0), then the shadow length begins to increase again.
		        eq=mAlpha-L;
		        // Brings the difference into 0 to 360; the modulo trims values that reach 360.
		        if (eq<0) eq=eq+360;
		        eq = eq%360;
		        
		        // calculate total time according to time zone (timezone*hour)
		        double retTime = tz + ((eq - mLongitude)/15);
		         
		        return retTime;
		     }
		     //=================================
		       
		     //*******calculate Asr************
		     private double calculateAsr()
		     {
		        // Shadow length equals mazhb plus the noon shadow ratio; the resulting altitude is
		        // 90 minus this angle.
		        double Asrfun=Math.atan(mazhb+ Math.tan(Math.abs(mLatitude - mDec) * Math.PI / 180.0));
		       
		    	
		        return (calculateDohr() + AR(90-Asrfun*180.0/Math.PI, mDec) / 15.0);
		     }
		     //====================================
		       
		     //******calculate Maghreb************
		     private double calculateMaghreb()
		     {    
		    	 // Maghreb and shoruq are symmetric around dohr at the apparent horizon angle
		    	 // mAngle.
		    	 return calculateDohr()+AR(mAngle,mDec)/15.0+0.0;
		     }    
		     //====================================
		       
		     
		     //******calculate Shoruq**************
		      private double calculateShorouq(){return (calculateDohr() - AR(mAngle,mDec)/15.0);}
		     //====================================
		       
		    
		     //******calculate Fajr**************
		     public double calculateFajr() {
		    	 return (calculateDohr() - AR(fAngle[mFajrMethod],mDec)/15.0);
		     }
		     //==================================     
		     
		     //******calculate Isha'a**************
		     // Um-Al-qura method adds a fixed time to maghreb, longer in the 9th hijri month
		     private double calculateIshaa(double maghrib, boolean ummalqura){
		    	 double ishaa;
		     	  // Method 3 ignores the angle and adds 1.5 hours, or 2 hours when the flag is
		     	  // set.
		     	  if (mFajrMethod==3)
		        { 
		        	double ummqra =1.5;
		        	// hours to be added to maghreb
		        	 if ( ummalqura )
		        		 ummqra=2.0;
		        	 ishaa = maghrib + ummqra;
		        }
		        else 
		       	 ishaa = (calculateDohr()  + AR(iAngle[mFajrMethod],mDec)/15.0);
		     	
		    	
		     	return   ishaa;
		     }     
		     //==============================================
		     
		     
		     
		    	public double getFajr(){
		    		return fajr;
		    		}
		    	
		    	public double getDohr(){
		    		return dohr;
		    		}
		    	
		    	public double getAsr(){
		    		return asr;
		    		}
		    	
		    	public double getMaghreb(){
		    		return maghreb;
		    		}
		    	
		    	public double getIshaa(){
		    		return ishaa;
		    		}
		    	
		    	public double getShoruq(){
					return shoruq;
		    		}

		    	public double getMidnight(){
					return midnight;
		    		}
		    	
		    	public double getThird4(){
					return third4;
		    		}
		    	
		    	public double getThird5(){
					return third5;
		    		}
		    	
		    	public String getDate(){
				
					Calendar cal = Calendar.getInstance();
					
					// Calendar.MONTH is zero based, so 1 is added; fields carry no zero padding.
					String str = Integer.toString(cal.get(Calendar.YEAR))+
							     "-"+Integer.toString(cal.get(Calendar.MONTH) + 1)+
							     "-"+Integer.toString(cal.get(Calendar.DAY_OF_MONTH));

					return str;
				}
				

				/**
				 * Uses today's date with hd's time; milliseconds are kept from now.
				 */
				public Calendar hourDoubleToCalendar(double hd) {
					Calendar calendar = Calendar.getInstance();
					int hour = (int)hd;
					double minutesTmp = (hd - hour) * 60.0;
					// Minutes are rounded, not truncated, so seconds can come out negative; e.g.
					// 5.99 gives 59.4 minutes, rounded to 59 minutes and 24 seconds.
					int minutes = (int)Math.round(minutesTmp);
					// A result of 60 is left for Calendar to roll into the next unit, since
					// Calendar is lenient by default.
					int seconds = (int)Math.round((minutesTmp - minutes) * 60.0);
					calendar.set(Calendar.HOUR_OF_DAY, hour);
					calendar.set(Calendar.MINUTE, minutes);
					calendar.set(Calendar.SECOND, seconds);
					return calendar;
				} 
				
			
			
			public SalaTimes(AppDataManager appMngr, Calendar calendar) {
		    	
		    	mLatitude       = appMngr.getLatitude();
		    	mLongitude      = appMngr.getLongitude();
		    	mAsrMethod      = appMngr.getAsrMethod();
		    	mTimeZoneShift  = appMngr.getTimezone();
		    	// Feeds a whole hour of DST into the dohr time zone sum.
		    	dst             = appMngr.isDST()?1:0;
		    	mFajrMethod     = appMngr.getFajrAndIshaaMethod();
				
		    	mDate           = calendar;
		    	this.calculateNoon(calendar);
		    	this.calculateTimes();

				
			}
			
}
