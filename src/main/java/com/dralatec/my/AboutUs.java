/*
 * Shows the about screen: the title bar gets its back button and title, and the version label
 * shows the app's version name, read once when the screen is created.
 */
package com.dralatec.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralatec.itravel.R;
import com.dralatec.tools.FunctionSource;

public class AboutUs extends Activity{
	
	/**
	 * 关于我们
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.aboutus);
    	findViewById(R.id.back).setVisibility(View.VISIBLE);
    	((TextView)findViewById(R.id.toptitle)).setText("关于我们");
    	
    	TextView version=(TextView)findViewById(R.id.version);
    	
    	version.setText("版本:"+FunctionSource.getversionName(getApplicationContext()));
  
    }
    
    /**
     * Closing this activity returns to whichever screen opened it.
     */
    public void back(View v){
    	finish();
    }
}
