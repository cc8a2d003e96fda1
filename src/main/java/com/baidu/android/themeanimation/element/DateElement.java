/*
 * Text element whose text is the current date and time, rendered with its format pattern. Each
 * setFormat call formats the current moment with SimpleDateFormat and sets the result as the text.
 * updateTime reapplies the stored format this way and does not read its Time argument.
 */
package com.baidu.android.themeanimation.element;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateElement extends TextElement {
	String value = "";

	@Override
	public void updateTime(Time time) {
		setFormat(getFormat());
	}

	@Override
	public boolean accepts(String name) {
		if ("DateTime".equals(name) || "DateElement".equals(name)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public AbstractElement createChild(String tagName) {
		return new DateElement();
	}
	
	@Override
	public void setFormat(String format) {
	    super.setFormat(format);
	    if (format != null) {
    		String formatString = format;
    		// "NNNN" is replaced by a calendar-specific date text before formatting
    		if (format.contains("NNNN")) {
    			CalendarFormatter formatter = new CalendarFormatter(Calendar.getInstance());
    			formatString = format.replaceAll("NNNN", formatter.toString());
    		}
    
    		// The pattern uses the default locale. Illegal pattern letters make SimpleDateFormat
    		// throw IllegalArgumentException.
    		SimpleDateFormat sdf = new SimpleDateFormat(formatString);
    		String formatted = sdf.format(new Date());
    		setText(formatted);
	    }
	}
	
	public void setValue(String value) {
		this.value = value;
	}

}
