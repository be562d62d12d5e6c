/*
 * Supplies list widgets a RemoteEventFactory built from the application context and the intent
 * carrying widget id and day.
 */
package com.valtaren.weeky;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
	
	 @Override
	    public RemoteEventFactory onGetViewFactory(Intent intent) {
	        return new RemoteEventFactory(this.getApplicationContext(), intent);
	    }

}
