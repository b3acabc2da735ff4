/*
 * Activity that shows capture.jpeg from external storage and sets up an upload area with a click
 * listener of type g. onCreate builds the n client from an app id and wraps it in a_2. It hands
 * the client and this activity to z.a, registers h and i through w.a, and calls facebookHelper.a
 * with the "publish_stream" and "email" permissions. onActivityResult passes every activity result
 * to the n client.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brametra.AST.R;

import java.io.File;

public class Example extends Activity {
	SharedPreferences prefs;
	a_2 clientHelper;
	/**
	 * Both fields are static, so each onCreate replaces the helper that every instance shares.
	 */
	static facebook facebookHelper;
	static ProgressDialog progressDialog;
	private LinearLayout uploadLayout;	
	EditText contentEditText;
	
	private n facebookClient;
	
	String textD = "";
	String textE = "";
	String textF = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

  	  	facebookHelper = new facebook(this);
		
		setContentView(R.layout.example);
		
		uploadLayout=(LinearLayout)findViewById(R.id.upload);
		
		
		contentEditText = (EditText)findViewById(R.id.etContent);
		
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
 
  	  	ImageView image2 = (ImageView)findViewById(R.id.capimage);
        // The image is enlarged to 420x600 pixels only on screens above 240 dpi that are wider
        // than 480 and taller than 800 pixels. For example, a 320 dpi 720x1280 screen gets the
        // larger size, while a 240 dpi screen keeps the layout's size.
        if (dm.densityDpi > 240 && dm.widthPixels > 480 && dm.heightPixels > 800)
        {
        	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(420, 600);
  	  		image2.setLayoutParams(layoutParams);
        }
        
  	  	BitmapFactory.Options options = new BitmapFactory.Options();
  	  	// A sample size of 1 decodes the picture at full resolution.
  	  	options.inSampleSize = 1;
  	  	String path=Environment.getExternalStorageDirectory().getAbsolutePath();
  	  	File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"capture.jpeg");
  	  	// decodeFile returns null when the file is missing or can't be decoded, and
  	  	// setImageBitmap(null) then shows no image.
  	  	Bitmap bitmap = BitmapFactory.decodeFile(path+File.separator+"capture.jpeg", options);
  	  	image2.setImageBitmap(bitmap);
		
		facebookClient = new n("YOUR_FACEBOOK_APP_ID");

		clientHelper = new a_2(facebookClient);
		
        z.a(facebookClient, this);

        w.a(new h(this));
        w.a(new i(this));

        String[] temp = new String[2];
        temp[0] = "publish_stream";
        temp[1] = "email";
		facebookHelper.a(Example.this, facebookClient, temp);
		
		uploadLayout.setOnClickListener(new g(Example.this));
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request and result codes go to the client unchanged, whichever activity produced them.
		facebookClient.a(requestCode, resultCode, data);
    }
	
	
}
