/*
 * Measures elapsed time once, at construction, against the wall clock. It then offers a
 * zero-padded day count capped at 99 and an "hh h : mm min" text of the leftover hours and
 * minutes.
 */
package com.lanleria.fullcallersinfo;

/**
 * Splits the time elapsed since a past timestamp in milliseconds into days, hours and minutes.
 */
public class TimeTextOptimaizer {
		private Long hoursInLong;
    	private Long minutesInLong;
    	private String days;

    	public TimeTextOptimaizer(long timestamp){
    		measureTimeSince(timestamp);
    	}

    	public String getDays() {
			return days;
		}
		
		private void measureTimeSince(long timestamp){    	
    	    // Integer division drops the seconds. For example, 90,061,000 ms gives 1501 minutes,
    	    // which yields 1 minute, 25 hours, then 1 hour and the day string "01".
    	    long diff = (System.currentTimeMillis() - timestamp)/1000;
    	    diff /= 60; // Minute
    	    if(diff >= 60){
    	    	minutesInLong =  diff % 60;
    	    } else {
    	    	minutesInLong = diff;
    	    }
    	    diff /= 60; // Hour
    	    if(diff >= 24){
    	    	hoursInLong = diff % 24;
    	    } else {
    	    	hoursInLong = diff;
    	    }
    	    Long daysInLong = diff / 24;
    	    if(daysInLong >= 99){
    	    	daysInLong = 99L;
    	    }
    	    days = formatWithZero(daysInLong);
    	}

    	private String formatWithZero(Long l){
    		StringBuffer s = new StringBuffer();
    		// Only 0 to 9 get a leading zero, so a future timestamp gives negative parts printed
    		// without padding.
    		if(l >= 0 && l<10){
    			s.append("0").append(l);
    		} else {
    			s.append(l);
    		}
    		return s.toString();
    	}
    	
    	public String getTimeAgo(){
    		return new StringBuffer()
    		.append(formatWithZero(hoursInLong)).append(" h")
	    	.append(" : ")
	    	.append(formatWithZero(minutesInLong)).append(" min")
    		.toString();
    	}

}
