/*
 * ImageButton that, when inflated from XML, attaches a ButtonTouchListener built around itself to
 * handle its touches.
 */
package kr.co.brametra.speedtestlibrary.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class CustomButton extends ImageButton{
	
	public CustomButton (Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(new ButtonTouchListener(this));
          
    }
}
