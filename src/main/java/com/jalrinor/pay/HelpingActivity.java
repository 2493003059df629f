/*
 * Shows a swipeable gallery of help images and chooses the pos set or the verify set from the
 * "help" value. That value is saved in the instance state, so a recreated activity keeps showing
 * the same set.
 */
package com.jalrinor.pay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Gallery;

/**
 * 帮助页面
 */
public class HelpingActivity extends Activity 
{
	private Gallery tipGallery;

	private Integer[] posImages = {
	        R.drawable.pos001,
	        R.drawable.pos002,
			R.drawable.pos003,
			R.drawable.pos004,
			R.drawable.pos005,
			R.drawable.pos006
	};

	private Integer[] verifyImages = {
	        R.drawable.verify0001,
	        R.drawable.verify0002,
			R.drawable.verify0003
	};

	String helpType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helping);
        // A restored state takes priority over the launching intent.
        if (savedInstanceState != null)
        	helpType = savedInstanceState.getString("help");
        else
        	helpType = getIntent().getStringExtra("help");

        tipGallery=(Gallery) findViewById(R.id.tips);
        
        Integer[] images = null;
        // The constant is on the left, so a null helpType matches neither set. Any other value
        // leaves images null, and null is passed to the adapter.
        if ("pos".equalsIgnoreCase(helpType))
        	images = posImages;
        else if ("verify".equalsIgnoreCase(helpType))
        	images = verifyImages;
        
        ImageGalleryAdapter imageAdapter = new ImageGalleryAdapter(this, this, images);
        tipGallery.setAdapter(imageAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, recreation after a configuration change would fall back to the intent
        // extra.
        outState.putString("help", helpType);
    }
}
